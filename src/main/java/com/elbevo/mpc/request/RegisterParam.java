/*
 * Registration request body: a member ID and password, set once in the constructor, with no
 * getters.
 */
package com.elbevo.mpc.request;

public class RegisterParam {
    private String memberId;
    private String password;

    public RegisterParam(String memberId, String password) {
        this.memberId = memberId;
        this.password = password;
    }
}
