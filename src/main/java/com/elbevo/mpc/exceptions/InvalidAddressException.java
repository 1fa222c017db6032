/*
 * MPCException for invalid addresses, tagged ErrorCode.E_INVALID_ADDRESS whether built from a
 * message or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class InvalidAddressException extends MPCException {

    public InvalidAddressException(Throwable cause) {
        super(cause, ErrorCode.E_INVALID_ADDRESS);
    }
    public InvalidAddressException(String message) {
        super(message, ErrorCode.E_INVALID_ADDRESS);
    }
    
}
