/*
 * Holds two strings, one for a phone image and one for a pad image. Each is null until set and
 * independent of the other.
 */
package com.fr.decision.webservice.bean.mobile;

public class LaunchImageBean {

    private String phoneImg;
    private String padImg;

    public String getPhoneImg() {
        return phoneImg;
    }

    public void setPhoneImg(String phoneImg) {
        this.phoneImg = phoneImg;
    }

    public String getPadImg() {
        return padImg;
    }

    public void setPadImg(String padImg) {
        this.padImg = padImg;
    }
}
