package com.elbevo.mpc.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 세션에서 멤버가 처리할 현재 단계의 정보
 */
public class MPCProcess {
    /**
     * Filled only by Jackson. An absent step reads as 0, which is below the server's first step.
     */
    @JsonProperty("memberId")
    String memberId;
    /** 멤버의 현재 단계 입력 (JSON 문자열) */
    @JsonProperty("shareData")
    String shareData;
    /** 서버의 단계 카운터 (1부터 시작) */
    @JsonProperty("step")
    int step;
    /** 세션 상태 */
    @JsonProperty("status")
    String status;

    public String getMemberID() {
        return memberId;
    }

    public String getShareData() {
        return shareData;
    }

    public int getStep() {
        return step;
    }

    public String getStatus() {
        return status;
    }
}
