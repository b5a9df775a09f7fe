/*
 * Read-only reply to a login, built through one of two constructors. The second also takes url
 * from the origin bean, and url stays null when origin is null or when the first constructor is
 * used.
 */
package com.fr.decision.webservice.bean.authentication;

/**
 * The answer to a successful login or token refresh: the token, the user and where to go next.
 */
public class LoginResponseInfoBean {

    private String accessToken;
    private String username;
    private int validity;
    private String url;

    public LoginResponseInfoBean(String accessToken, String username, long validity) {
        this.accessToken = accessToken;
        this.username = username;
        // The long validity is narrowed to int, keeping its low 32 bits; values within int range,
        // such as -1 or 3600, pass unchanged.
        this.validity = (int) validity;
    }

    public LoginResponseInfoBean(String accessToken, OriginUrlResponseBean origin, String username, int validity) {
        this(accessToken, username, validity);
        this.url = origin == null ? null : origin.getUrl();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUsername() {
        return username;
    }

    public int getValidity() {
        return validity;
    }

    public String getUrl() {
        return url;
    }
}
