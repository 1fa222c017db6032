package com.elbevo.mpc.exceptions;

public class GetStatusException extends MPCException {

    public GetStatusException(String message) {
        super(message, 1009);
    }
    public GetStatusException(Throwable cause) {
        super(cause, 1009);
    }
    
}
