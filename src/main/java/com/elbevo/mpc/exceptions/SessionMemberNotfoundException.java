/*
 * Thrown by PentaMPCProc.Step on server code 1011, tagged ErrorCode.E_NOTFOUND_SESSION_MEMBER
 * whether built from a message or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class SessionMemberNotfoundException extends MPCException {
    public SessionMemberNotfoundException(String message) {
        super(message, ErrorCode.E_NOTFOUND_SESSION_MEMBER);
    }
    public SessionMemberNotfoundException(Throwable cause) {
        super(cause, ErrorCode.E_NOTFOUND_SESSION_MEMBER);
    }
    
}
