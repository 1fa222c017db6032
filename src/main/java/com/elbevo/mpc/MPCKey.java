/*
 * Serializable holder for one member's key share as produced by key generation. It holds the
 * master and member public keys, the member private key and secret, the member index, and for
 * ed25519 a scheme-sum array. Values are set only by the constructors and read through getters.
 */
package com.elbevo.mpc;

import java.io.Serializable;

public class MPCKey implements Serializable {

    private String masterPub = null;
    private String memberPri = null;
    private String memberPub = null;
    private String memberX = null;
    private String memberIdx = null;
    /**
     * Stays null unless the six-argument constructor is used, which stores the given array itself
     * rather than a copy.
     */
    private String[] schemesum = null;

    public MPCKey(String memberIdx, String masterPubkey, String memberPrikey, String memberPubkey, String memberSecret)
    {
        this.memberIdx = memberIdx;

        this.masterPub = masterPubkey;
        this.memberPri = memberPrikey;
        this.memberPub = memberPubkey;
        this.memberX = memberSecret;
    }

    public MPCKey(String memberIdx, String masterPubkey, String memberPrikey, String memberPubkey, String memberSecret, String[] sum)
    {
        this.memberIdx = memberIdx;

        this.masterPub = masterPubkey;
        this.memberPri = memberPrikey;
        this.memberPub = memberPubkey;
        this.memberX = memberSecret;
        this.schemesum = sum;
    }

    public String getMemberIdx() {
        return memberIdx;
    }

    public String getMasterPubKey() {
        return masterPub;
    }

    public String getMemberPriKey() {
        return memberPri;
    }

    public String getMemberPubKey() {
        return memberPub;
    }
    public String getMemberSecret() {
        return memberX;
    }

    public String[] getSchemeSum() {
        return schemesum;
    }
}
