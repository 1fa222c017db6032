/*
 * Reads a list of Member from "list"; getMembers returns that list itself, or null if the key was
 * missing.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elbevo.mpc.model.Member;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MembersResponse extends CommonResponse {
    @JsonProperty("list")
    List<Member> list;


    public List<Member> getMembers()
    {
        return list;
    }
}
