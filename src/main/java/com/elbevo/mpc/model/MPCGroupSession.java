package com.elbevo.mpc.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MPCGroupSession {
    @JsonProperty("sessionId")
    String sessionId;
    @JsonProperty("mpcGroupId")
    String mpcGroupId;
    /** keygen 또는 signing */
    @JsonProperty("mode")
    String mode;
    @JsonProperty("status")
    String status;

    public String getSessionId() {
        return sessionId;
    }

    public String getMpcGroupId() {
        return mpcGroupId;
    }

    public String getMode() {
        return mode;
    }

    public String getStatus() {
        return status;
    }
}
