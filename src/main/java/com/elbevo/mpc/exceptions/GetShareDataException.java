package com.elbevo.mpc.exceptions;

public class GetShareDataException extends MPCException{
    public GetShareDataException(String message) {
        super(message, 1002);
    }
    public GetShareDataException(Throwable cause) {
        super(cause, 1002);
    }
}
