package com.elbevo.mpc.exceptions;

public class SetShareDataException extends MPCException {

    public SetShareDataException(String message) {
        super(message, 1001);
    }
    public SetShareDataException(Throwable cause) {
        super(cause, 1001);
    }
    
}
