/*
 * Maps a device bound to a user to table fine_mobile_device, indexed on username. It holds a name,
 * an address, an approval flag and two dates, each a plain field with a getter and a setter.
 */
package com.fr.decision.mobile.entity;

import com.fr.stable.db.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;
import java.util.Date;

/**
 * A mobile device bound to a user, and whether an administrator has let it in.
 */
@Entity
@Table(name = "fine_mobile_device", indexes = {
        @Index(columnList = MobileDeviceEntity.COLUMN_USERNAME)
})
public class MobileDeviceEntity extends BaseEntity {

    // Shared by the column and the index, so both name the same column.
    public static final String COLUMN_USERNAME = "username";

    @Column(name = COLUMN_USERNAME)
    private String username = null;

    @Column(name = "deviceName")
    private String deviceName = null;

    @Column(name = "macAddress")
    private String macAddress = null;

    // Starts false, so a new device is not let in until passed is set true.
    @Column(name = "passed")
    private boolean passed = false;

    // Both dates start null; nothing here fills them, so the caller must set them.
    @Column(name = "createDate")
    private Date createDate = null;

    @Column(name = "updateDate")
    private Date updateDate = null;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
