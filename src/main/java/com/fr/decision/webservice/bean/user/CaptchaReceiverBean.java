/*
 * Holds three strings, type, receiver and captchaSendToken, each null until set. Nothing here
 * checks that type is one of the senders the class comment names.
 */
package com.fr.decision.webservice.bean.user;

/**
 * Where a captcha goes: the sender type (sms or email), the receiver and the token of the captcha
 * already sent.
 */
public class CaptchaReceiverBean {

    private String type;
    private String receiver;
    private String captchaSendToken;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getCaptchaSendToken() {
        return captchaSendToken;
    }

    public void setCaptchaSendToken(String captchaSendToken) {
        this.captchaSendToken = captchaSendToken;
    }
}
