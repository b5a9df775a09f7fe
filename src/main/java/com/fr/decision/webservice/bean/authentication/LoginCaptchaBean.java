/*
 * Plain bean that carries a captcha answer with its login token, origin and validity, all filled
 * through setters.
 */
package com.fr.decision.webservice.bean.authentication;

/**
 * The captcha a user entered to finish a login, with the login's token.
 */
public class LoginCaptchaBean {

    private String captcha;
    private String token;
    private String origin;
    /**
     * A primitive int, so it reads 0 until set, while the three strings read null.
     */
    private int validity;

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }
}
