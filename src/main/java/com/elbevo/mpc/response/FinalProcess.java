/*
 * Response data for a finished process: session id, group id, mode and process, each bound to the
 * JSON key of the same name. It has no setters, so Jackson fills the annotated fields directly.
 */
package com.elbevo.mpc.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FinalProcess {
    @JsonProperty("sessionId")
    String sessionId;
    @JsonProperty("mpcGroupId")
    String mpcGroupId;
    @JsonProperty("mode")
    String mode;
    @JsonProperty("process")
    String process;

    public String getSessionID() {
        return sessionId;
    }

    public String getMpcGroupId() {
        return mpcGroupId;
    }

    public String getMode() {
        return mode;
    }

    public String getProcess() {
        return process;
    }
}
