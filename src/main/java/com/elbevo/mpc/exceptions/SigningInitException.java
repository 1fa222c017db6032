package com.elbevo.mpc.exceptions;

public class SigningInitException extends MPCException {
    public SigningInitException(String message) {
        super(message, 1011);
    }

    public SigningInitException(Throwable cause) {
        super(cause, 1011);
    }

}
