/*
 * Reads a list of MPCGroup from the JSON key "list" rather than "data"; the list is null when that
 * key is absent.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elbevo.mpc.model.MPCGroup;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MPCGroupsResponse extends CommonResponse {

    public enum Mode{
        ENABLE,DISABLE,ALL;
    }
    /**
     * Returns the same string as each constant's name, for example ALL gives "ALL"; a null mode
     * throws NullPointerException.
     */
    public static String mode(Mode mode){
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

    @JsonProperty("list")
    List<MPCGroup> list;

    public List<MPCGroup> getMPCGroups()
    {
        return list;
    }
}
