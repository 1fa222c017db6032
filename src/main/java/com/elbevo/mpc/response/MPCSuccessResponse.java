/*
 * The response's "data" string is exposed as a session id.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MPCSuccessResponse extends CommonResponse {
    @JsonProperty("data")
    String data;


    public String getSessionId()
    {
        return data;
    }
}
