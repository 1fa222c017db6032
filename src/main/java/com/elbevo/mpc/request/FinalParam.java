/*
 * Request data that ends a process, holding a member id plus mode and status strings converted
 * from enums.
 */
package com.elbevo.mpc.request;

import com.elbevo.mpc.MPCMode;

public class FinalParam {
    public enum FinalStatus{
        SUCCESS,FAIL,CANCEL,REJECT,PROCESSING,TIMEOUT,REQUEST;
    }

    private String memberId;
    private String mode;
    private String status;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Only KeyGen and Signing set a value; any other mode leaves the field unchanged, and a null
     * mode throws NullPointerException.
     */
    public void setMode(MPCMode mode) {
        if(mode.equals(MPCMode.KeyGen))
            this.mode = "keygen";
        else if(mode.equals(MPCMode.Signing))
            this.mode = "signing";
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only SUCCESS and CANCEL keep their names; every other status, such as TIMEOUT or REJECT, is
     * stored as "FAIL".
     */
    public void setStatus(FinalStatus status) {
        if(status.equals(FinalStatus.SUCCESS)){
            this.status = "SUCCESS";
        }else if(status.equals(FinalStatus.CANCEL)){
            this.status = "CANCEL";
        }else{
            this.status = "FAIL";
        }

    }
}
