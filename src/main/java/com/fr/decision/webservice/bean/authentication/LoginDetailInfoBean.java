/*
 * Plain bean for one login's IP, city and time, each null until set.
 */
package com.fr.decision.webservice.bean.authentication;

import java.util.Date;

/**
 * Where and when a user logged in.
 */
public class LoginDetailInfoBean {

    private String ip;
    private String city;
    private Date time;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that Date show through this
     * bean.
     */
    public void setTime(Date time) {
        this.time = time;
    }
}
