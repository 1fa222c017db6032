/*
 * Holds the inputs for a signing request: a hex message, a threshold, a session timeout, an
 * optional comment and an optional customer id. Both constructors reject a message that is empty
 * or that MPCBuilder.isHex does not accept, throwing SigningInitException. The message has no
 * setter, so that check stays in force. The other setters do no validation.
 */
package com.elbevo.mpc.request;

import com.elbevo.cryptowallet.utils.StringUtils;
import com.elbevo.mpc.MPCBuilder;
import com.elbevo.mpc.exceptions.SigningInitException;

public class SigningParam{
    private String message;
    private String comment;
    private int threshold;
    /**
     * Used as 10 when the two-argument constructor is called; the unit is not defined here.
     */
    private int sessionTimeout = 10;
    private String customerId;

    /**
     * The threshold is not checked, so zero or a negative value is accepted.
     */
    public SigningParam(String message,int threshold) throws SigningInitException {
        if(StringUtils.isEmpty(message) || false == MPCBuilder.isHex(message)){
            throw new  SigningInitException("messageHash is empty or not HEX String");
        }
        this.message = message;
        this.threshold = threshold;
    }

    public SigningParam(String message, int threshold, int sessionTimeout) throws SigningInitException {
        if(StringUtils.isEmpty(message) || false == MPCBuilder.isHex(message)){
            throw new  SigningInitException("messageHash is empty or not HEX String");
        }
        this.message = message;
        this.threshold = threshold;
        this.sessionTimeout = sessionTimeout;
    }

    public String getMessage() {
        return message;
    }


    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * No range check is done, so zero or a negative timeout is stored as given.
     */
    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
