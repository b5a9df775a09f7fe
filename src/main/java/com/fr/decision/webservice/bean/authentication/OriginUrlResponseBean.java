/*
 * Holds one URL string, set through the constructor or the setter; it is null until one of them
 * supplies a value.
 */
package com.fr.decision.webservice.bean.authentication;

/**
 * The address to go to after login.
 */
public class OriginUrlResponseBean {

    private String url;

    public OriginUrlResponseBean() {
    }

    public OriginUrlResponseBean(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
