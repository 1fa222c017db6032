/*
 * Holds a member id and password for login; the constructor sets them and the setters can change
 * them later.
 */
package com.elbevo.mpc.request;

public class LoginParam {
    private String memberid;
    private String password;

    public LoginParam(String memberId,String password)
    {
        this.memberid = memberId;
        this.password = password;
    }

    public String getMemberId() {
        return memberid;
    }

    public void setMemberId(String memberId) {
        this.memberid = memberId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
