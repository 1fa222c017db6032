/*
 * MPCException for share-data posting failures, tagged ErrorCode.E_SETSHAREDATA whether built from
 * a message or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class SetShareDataException extends MPCException {

    public SetShareDataException(String message) {
        super(message, ErrorCode.E_SETSHAREDATA);
    }
    public SetShareDataException(Throwable cause) {
        super(cause, ErrorCode.E_SETSHAREDATA);
    }
    
}
