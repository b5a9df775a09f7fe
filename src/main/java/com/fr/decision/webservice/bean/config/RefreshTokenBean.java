/*
 * Carries an old token string and a long timeout together; the bean stores both as given and
 * checks neither the token nor the timeout's range.
 */
package com.fr.decision.webservice.bean.config;

/**
 * A request for a new token in place of an old one, valid for tokenTimeOut milliseconds.
 */
public class RefreshTokenBean {

    private String oldToken;
    private long tokenTimeOut;

    public String getOldToken() {
        return oldToken;
    }

    public void setOldToken(String oldToken) {
        this.oldToken = oldToken;
    }

    public long getTokenTimeOut() {
        return tokenTimeOut;
    }

    public void setTokenTimeOut(long tokenTimeOut) {
        this.tokenTimeOut = tokenTimeOut;
    }
}
