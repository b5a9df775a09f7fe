/*
 * Holds login settings as an int timeout, an int single login mode and boolean switches. The
 * switches cover last login display, single login, SMS and email reminders, slider verification,
 * and SMS or email verification after a forgotten or changed password. Every value is a primitive,
 * so an unset bean reads 0 or false rather than null, and setters store their arguments without
 * checks.
 */
package com.fr.decision.webservice.bean.config;

/**
 * The login settings as the pages show them, the timeout in minutes.
 */
public class LoginConfigBean {

    /**
     * Unset it reads 0; no minimum is enforced here.
     */
    private int loginTimeout;
    /**
     * Its getter and setter give the bean property the name showLastLoginedInfo, so renaming the
     * pair changes that property name.
     */
    private boolean showLastLoginedInfo;
    private boolean singleLogin;
    /**
     * A numeric mode kept next to the singleLogin switch; the bean keeps both even when the switch
     * is off, so readers decide whether the mode applies.
     */
    private int singleLoginMode;
    private boolean smsRemind;
    private boolean emailRemind;
    private boolean sliderVerification;
    /**
     * The four verification flags pair SMS and email with the forgotten and changed password
     * cases, and they are independent of each other and of smsRemind and emailRemind.
     */
    private boolean smsVerificationAfterForgetPassword;
    private boolean emailVerificationAfterForgetPassword;
    private boolean smsVerificationAfterChangePassword;
    private boolean emailVerificationAfterChangePassword;

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
        this.loginTimeout = loginTimeout;
    }

    public boolean isShowLastLoginedInfo() {
        return showLastLoginedInfo;
    }

    public void setShowLastLoginedInfo(boolean showLastLoginedInfo) {
        this.showLastLoginedInfo = showLastLoginedInfo;
    }

    public boolean isSingleLogin() {
        return singleLogin;
    }

    public void setSingleLogin(boolean singleLogin) {
        this.singleLogin = singleLogin;
    }

    public int getSingleLoginMode() {
        return singleLoginMode;
    }

    public void setSingleLoginMode(int singleLoginMode) {
        this.singleLoginMode = singleLoginMode;
    }

    public boolean isSmsRemind() {
        return smsRemind;
    }

    public void setSmsRemind(boolean smsRemind) {
        this.smsRemind = smsRemind;
    }

    public boolean isEmailRemind() {
        return emailRemind;
    }

    public void setEmailRemind(boolean emailRemind) {
        this.emailRemind = emailRemind;
    }

    public boolean isSliderVerification() {
        return sliderVerification;
    }

    public void setSliderVerification(boolean sliderVerification) {
        this.sliderVerification = sliderVerification;
    }

    public boolean isSmsVerificationAfterForgetPassword() {
        return smsVerificationAfterForgetPassword;
    }

    public void setSmsVerificationAfterForgetPassword(boolean smsVerificationAfterForgetPassword) {
        this.smsVerificationAfterForgetPassword = smsVerificationAfterForgetPassword;
    }

    public boolean isEmailVerificationAfterForgetPassword() {
        return emailVerificationAfterForgetPassword;
    }

    public void setEmailVerificationAfterForgetPassword(boolean emailVerificationAfterForgetPassword) {
        this.emailVerificationAfterForgetPassword = emailVerificationAfterForgetPassword;
    }

    public boolean isSmsVerificationAfterChangePassword() {
        return smsVerificationAfterChangePassword;
    }

    public void setSmsVerificationAfterChangePassword(boolean smsVerificationAfterChangePassword) {
        this.smsVerificationAfterChangePassword = smsVerificationAfterChangePassword;
    }

    public boolean isEmailVerificationAfterChangePassword() {
        return emailVerificationAfterChangePassword;
    }

    public void setEmailVerificationAfterChangePassword(boolean emailVerificationAfterChangePassword) {
        this.emailVerificationAfterChangePassword = emailVerificationAfterChangePassword;
    }
}
