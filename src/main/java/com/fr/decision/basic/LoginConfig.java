/*
 * Mutable holder of login settings that starts with usable defaults, so a fresh instance already
 * has a timeout and a single-login mode.
 */
package com.fr.decision.basic;

/**
 * The login settings: token lifetime in milliseconds, single login and its mode, and whether the
 * last login is shown.
 */
public class LoginConfig {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, thirty minutes; the L makes the last product a long.
     */
    private long loginTimeout = 30 * 60 * 1000L;
    private boolean showLastLoginInfo;
    private boolean singleLogin;
    private SingleLoginMode singleLoginMode = SingleLoginMode.KICK_OUT_EARLIER;

    public long getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(long loginTimeout) {
        this.loginTimeout = loginTimeout;
    }

    public boolean getShowLastLoginInfo() {
        return showLastLoginInfo;
    }

    public void setShowLastLoginInfo(boolean showLastLoginInfo) {
        this.showLastLoginInfo = showLastLoginInfo;
    }

    public boolean isSingleLogin() {
        return singleLogin;
    }

    public void setSingleLogin(boolean singleLogin) {
        this.singleLogin = singleLogin;
    }

    public SingleLoginMode getSingleLoginMode() {
        return singleLoginMode;
    }

    /**
     * Stored as given; a null passed here is what getSingleLoginMode later returns.
     */
    public void setSingleLoginMode(SingleLoginMode singleLoginMode) {
        this.singleLoginMode = singleLoginMode;
    }
}
