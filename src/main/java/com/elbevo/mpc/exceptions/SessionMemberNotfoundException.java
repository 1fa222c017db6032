package com.elbevo.mpc.exceptions;

public class SessionMemberNotfoundException extends MPCException {
    public SessionMemberNotfoundException(String message) {
        super(message, 1006);
    }
    public SessionMemberNotfoundException(Throwable cause) {
        super(cause, 1006);
    }
    
}
