/*
 * Read-only group record that Jackson fills from server JSON: the ID, threshold, algorithm, member
 * IDs and status, each bound by its JSON key. It has no setters, so code outside the package reads
 * the values through getters only.
 */
package com.elbevo.mpc.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MPCGroup {
    @JsonProperty("mpcGroupId")
    String mpcGroupId;
    @JsonProperty("threshold")
    int threshold;
    @JsonProperty("algorithm")
    String algorithm;
    @JsonProperty("memberIds")
    List<String> memberIds;
    /** 그룹 상태 (ENABLE, DISABLE) */
    @JsonProperty("status")
    String status;

    public String getMpcGroupId() {
        return mpcGroupId;
    }

    public int getThreshold() {
        return threshold;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public String getStatus() {
        return status;
    }
}
