/*
 * Carries three strings for an account change request: the new value, the captcha as typed, and
 * the token of that captcha. Each is null until set.
 */
package com.fr.decision.webservice.bean.user;

/**
 * A new mobile number or email address for the user's account, with the captcha sent to it.
 */
public class AccountChangeBean {

    private String newAttribute;
    private String captcha;
    private String captchaToken;

    public String getNewAttribute() {
        return newAttribute;
    }

    public void setNewAttribute(String newAttribute) {
        this.newAttribute = newAttribute;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
    }
}
