package com.elbevo.mpc.exceptions;

public class KeyGenInitException extends MPCException {

    public KeyGenInitException(String message) {
        super(message, 1005);
    }
    public KeyGenInitException(Throwable cause) {
        super(cause, 1005);
    }
    
}
