/*
 * Base checked exception for the MPC code, carrying an integer error code. The code is
 * ErrorCode.E_DEFAULT unless a constructor sets one, as every subclass here does.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class MPCException extends Exception {
    protected int code = ErrorCode.E_DEFAULT;
    public MPCException(String message) {
        super(message);
    }
    public MPCException(Throwable cause) {
        super(cause);
    }
    public MPCException(String message, int code) {
        super(message);
        this.code = code;
    }
    public MPCException(Throwable cause, int code) {
        super(cause);
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
