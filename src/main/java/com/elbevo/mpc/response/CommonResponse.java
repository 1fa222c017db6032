/*
 * Result envelope: Jackson fills the numeric code and the message from the code and msg keys.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CommonResponse {
    @JsonProperty("code")
    int code;
    @JsonProperty("msg")
    String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
