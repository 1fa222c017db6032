package com.elbevo.mpc.exceptions;

public class JsonProcessingException extends MPCException {

    public JsonProcessingException(Throwable cause) {
        super(cause, 1004);
    }
    public JsonProcessingException(String message) {
        super(message, 1004);
    }
    
}
