/*
 * Member record bound by Jackson from the server's JSON. Only the name has a setter, so it alone
 * can be changed locally, while the ID and participation code stay read-only.
 */
package com.elbevo.mpc.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Member {
    @JsonProperty("memberId")
    String memberId;
    @JsonProperty("name")
    String name;
    /** 참여코드 */
    @JsonProperty("participantCode")
    String participantCode;

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParticipantCode() {
        return participantCode;
    }
}
