package com.elbevo.mpc.exceptions;

public class UnInitMPCException extends MPCException {
    
    public UnInitMPCException(String message) {
        super(message, 1008);
    }
    public UnInitMPCException(Throwable cause) {
        super(cause, 1008);
    }
    

}
