/*
 * MPCException for key-generation setup failures, tagged ErrorCode.E_KEYGEN whether built from a
 * message or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class KeyGenInitException extends MPCException {

    public KeyGenInitException(String message) {
        super(message, ErrorCode.E_KEYGEN);
    }
    public KeyGenInitException(Throwable cause) {
        super(cause, ErrorCode.E_KEYGEN);
    }
    
}
