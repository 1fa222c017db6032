/*
 * MPCException for status lookup failures, tagged ErrorCode.E_GETSTATUS whether built from a
 * message or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class GetStatusException extends MPCException {

    public GetStatusException(String message) {
        super(message, ErrorCode.E_GETSTATUS);
    }
    public GetStatusException(Throwable cause) {
        super(cause, ErrorCode.E_GETSTATUS);
    }
    
}
