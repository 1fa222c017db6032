/*
 * Reads one Member from "data"; null fields are left out when this object is serialized.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elbevo.mpc.model.Member;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MemberResponse extends CommonResponse {
    @JsonProperty("data")
    Member data;


    public Member getData()
    {
        return data;
    }
}
