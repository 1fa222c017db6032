/*
 * MPCException for MPC teardown failures, tagged ErrorCode.E_UNINITMPC whether built from a
 * message or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class UnInitMPCException extends MPCException {
    
    public UnInitMPCException(String message) {
        super(message, ErrorCode.E_UNINITMPC);
    }
    public UnInitMPCException(Throwable cause) {
        super(cause, ErrorCode.E_UNINITMPC);
    }
    

}
