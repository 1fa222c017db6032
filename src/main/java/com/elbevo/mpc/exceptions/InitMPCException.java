/*
 * MPCException for MPC initialisation failures, tagged ErrorCode.E_INITMPC whether built from a
 * message or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class InitMPCException extends MPCException {

    public InitMPCException(String message) {
        super(message, ErrorCode.E_INITMPC);
    }
    public InitMPCException(Throwable cause) {
        super(cause, ErrorCode.E_INITMPC);
    }
    
}
