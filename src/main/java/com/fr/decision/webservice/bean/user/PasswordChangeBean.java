/*
 * Carries one password change request as plain fields with no logic. The caller that fills it
 * decides whether the old-password pair or the captcha token is used, and the two flags tell the
 * reader how to treat the password strings.
 */
package com.fr.decision.webservice.bean.user;

/**
 * A password change: the old and new password (encrypted for transport when encrypted), or the
 * captcha token that allows a reset.
 */
public class PasswordChangeBean {

    private String username;
    private String oldPassword;
    private String newPassword;
    /**
     * Null unless set; the bean itself does not enforce a choice between this token and the old
     * password.
     */
    private String captchaToken;
    /**
     * Both flags default to false, so a bean built without them describes passwords that are not
     * encrypted.
     */
    private boolean encrypted;
    private boolean supportCustomEncrypt;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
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
}
