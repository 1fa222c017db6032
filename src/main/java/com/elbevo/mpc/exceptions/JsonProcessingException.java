/*
 * The library's own MPCException for JSON errors, tagged ErrorCode.E_JSON_PROCESSING whether built
 * from a message or a cause.
 */
package com.elbevo.mpc.exceptions;

import com.elbevo.mpc.ErrorCode;

public class JsonProcessingException extends MPCException {

    public JsonProcessingException(Throwable cause) {
        super(cause, ErrorCode.E_JSON_PROCESSING);
    }
    public JsonProcessingException(String message) {
        super(message, ErrorCode.E_JSON_PROCESSING);
    }
    
}
