/*
 * Plain bean bound from a login form; every field starts at its Java default (null, 0 or false)
 * and is set through setters.
 */
package com.fr.decision.webservice.bean.authentication;

/**
 * A login form: user name, password (encrypted for transport when encrypted), validity (-1
 * remembers the login) and the client's details.
 */
public class LoginRequestInfoBean {

    private String username;
    private String password;
    /**
     * An omitted validity reads 0, not -1, so remembering the login needs an explicit -1 from the
     * client.
     */
    private int validity;
    /**
     * An omitted flag reads false, so this bean treats the password as unencrypted unless the form
     * says otherwise.
     */
    private boolean encrypted;
    /**
     * Primitive booleans cannot be null, so a missing value and an explicit false look the same
     * here.
     */
    private boolean supportCustomEncrypt;
    private String sliderToken;
    private String macAddress;
    private String deviceName;
    private String origin;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // The password is kept exactly as received; nothing in this bean decrypts or checks it.
        this.password = password;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isSupportCustomEncrypt() {
        return supportCustomEncrypt;
    }

    public void setSupportCustomEncrypt(boolean supportCustomEncrypt) {
        this.supportCustomEncrypt = supportCustomEncrypt;
    }

    public String getSliderToken() {
        return sliderToken;
    }

    public void setSliderToken(String sliderToken) {
        this.sliderToken = sliderToken;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
