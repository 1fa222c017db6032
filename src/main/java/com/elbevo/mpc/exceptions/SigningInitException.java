/*
 * MPCException for signing setup failures, tagged ErrorCode.E_SIGNING whether built from a message
 * or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class SigningInitException extends MPCException {
    public SigningInitException(String message) {
        super(message, ErrorCode.E_SIGNING);
    }

    public SigningInitException(Throwable cause) {
        super(cause, ErrorCode.E_SIGNING);
    }

}
