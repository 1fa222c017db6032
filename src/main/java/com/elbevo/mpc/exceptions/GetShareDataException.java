/*
 * MPCException for share-data retrieval failures, tagged ErrorCode.E_GETSHAREDATA whether built
 * from a message or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class GetShareDataException extends MPCException{
    public GetShareDataException(String message) {
        super(message, ErrorCode.E_GETSHAREDATA);
    }
    public GetShareDataException(Throwable cause) {
        super(cause, ErrorCode.E_GETSHAREDATA);
    }
}
