package com.elbevo.mpc.exceptions;

public class InvalidAddressException extends MPCException {

    public InvalidAddressException(Throwable cause) {
        super(cause, 1003);
    }
    public InvalidAddressException(String message) {
        super(message, 1003);
    }
    
}
