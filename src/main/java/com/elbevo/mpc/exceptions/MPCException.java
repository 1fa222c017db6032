package com.elbevo.mpc.exceptions;

public class MPCException extends Exception {
    protected int code = 1000;
    public MPCException(String message) {
        super(message);
    }
    public MPCException(Throwable cause) {
        super(cause);
    }
    public MPCException(String message, int code) {
        super(message);
        this.code = code;
    }
    public MPCException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
