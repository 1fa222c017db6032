/*
 * Carries a FinalProcess read from the JSON key "data" alongside CommonResponse's fields.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FinalProcessResponse extends CommonResponse {
    @JsonProperty("data")
    FinalProcess data;


    public FinalProcess getFinalProcess(){return data;}


}
