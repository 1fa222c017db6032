/*
 * The login response's "data" string is returned unchanged as the auth token.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginResponse extends CommonResponse {
    @JsonProperty("data")
    String data;

    public String getAuthToken()
    {
        return this.data;
    }
}
