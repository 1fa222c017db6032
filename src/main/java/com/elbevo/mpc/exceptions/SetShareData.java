/*
 * MPCException tagged ErrorCode.E_SETSHAREDATA, the same code SetShareDataException uses for
 * share-data posting failures.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class SetShareData extends MPCException{
    public SetShareData(String message) {
        super(message, ErrorCode.E_SETSHAREDATA);
    }
    public SetShareData(Throwable cause) {
        super(cause, ErrorCode.E_SETSHAREDATA);
    }

}
