/*
 * Plain holder of one login record with no logic: its id, the user's id, the ip and city it came
 * from and its time, all null until set.
 */
package com.fr.decision.system.bean;

import java.util.Date;

/**
 * One successful login of a user: from where (ip, city) and when.
 */
public class LoginDetailInfo {

    private String id;
    private String userId;
    /**
     * Kept as the given text; nothing here checks its form.
     */
    private String ip;
    private String city;
    private Date time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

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

    public void setTime(Date time) {
        this.time = time;
    }
}
