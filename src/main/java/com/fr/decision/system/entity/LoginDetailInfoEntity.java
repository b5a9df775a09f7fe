/*
 * Maps one row of fine_login_detail_info. LoginDetailInfoController copies all four fields plus
 * the id between this entity and LoginDetailInfo by hand, both in add and in findLatestByUserId.
 */
package com.fr.decision.system.entity;

import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import java.util.Date;

/**
 * One successful login of a user: from where (ip, city) and when.
 */
@Entity
@Table(name = "fine_login_detail_info")
public class LoginDetailInfoEntity extends BaseEntity {

    /**
     * The column that findLatestByUserId restricts on.
     */
    @Column(name = "userId")
    private String userId = null;

    @Column(name = "ip")
    private String ip = null;

    @Column(name = "city")
    private String city = null;

    /**
     * The column that findLatestByUserId sorts on to pick a user's latest login.
     */
    @Column(name = "time")
    private Date time = null;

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
