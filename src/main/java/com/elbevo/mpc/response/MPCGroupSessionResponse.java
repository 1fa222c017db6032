/*
 * Reads one MPCGroupSession from "data". The Mode enum has the same constants as the other group
 * responses, but this class does not use it.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elbevo.mpc.model.MPCGroupSession;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MPCGroupSessionResponse extends CommonResponse {
    public enum Mode{
        ENABLE,DISABLE,ALL;
    }

    @JsonProperty("data")
    MPCGroupSession data;

    public MPCGroupSession getMPCGroupSession()
    {
        return data;
    }


}
