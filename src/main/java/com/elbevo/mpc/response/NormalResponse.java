/*
 * Keeps the response's "data" value as a plain string.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class NormalResponse extends CommonResponse {

    @JsonProperty("data")
    String data;

    public String getData(){return data; }
}
