package com.elbevo.mpc.request;

import com.elbevo.mpc.EnumDefined;

import java.util.List;

public class KeygenParam {
    private int threshold;
    private String algorithm;
    private List<String> memberIds;

    /**
     * @param threshold 서명 가능 최소 그룹 멤버 수 m
     * @param algorithm 사용할 서명 알고리즘
     * @param memberIds 그룹 멤버 ID 리스트 (n 명)
     */
    public KeygenParam(int threshold, EnumDefined.Algorithm algorithm, List<String> memberIds) {
        this.threshold = threshold;
        // String.valueOf gives the constant's name, such as "ecdsa_256k1". A null algorithm
        // becomes the text "null", not null.
        this.algorithm = String.valueOf(algorithm);
        // The list is stored as given; threshold and member count are not checked here.
        this.memberIds = memberIds;
    }
}
