/*
 * Reads one MPCGroup from "data"; NON_NULL leaves null fields out when this object is serialized.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elbevo.mpc.model.MPCGroup;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MPCGroupResponse extends CommonResponse {
    public enum Mode{
        ENABLE,DISABLE,ALL;
    }
    /**
     * Returns each constant's own name, so the default branch is not reached for the current
     * constants; a null mode throws NullPointerException from the switch.
     */
    protected static String mode(Mode mode){
        switch (mode){
            case ENABLE:
                return "ENABLE";
            case DISABLE:
                return "DISABLE";
            case ALL:
                return "ALL";
            default:
                return "ENABLE";
        }
    }

    @JsonProperty("data")
    MPCGroup data;

    public MPCGroup getMPCGroup()
    {
        return data;
    }
}
