package com.elbevo.mpc.exceptions;

public class InitMPCException extends MPCException {

    public InitMPCException(String message) {
        super(message, 1007);
    }
    public InitMPCException(Throwable cause) {
        super(cause, 1007);
    }
    
}
