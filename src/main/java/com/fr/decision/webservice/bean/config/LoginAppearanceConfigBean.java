package com.fr.decision.webservice.bean.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The look of the login page, with the login pages to choose from.
 */
public class LoginAppearanceConfigBean {

    /**
     * Compare it with LoginAppearanceType.toInteger() values; any other number is accepted here
     * unchecked.
     */
    private int loginType;
    private String loginTitle;
    /**
     * A flag separate from loginImgId, so the id is kept even when the flag is false.
     */
    private boolean loginImg;
    private String loginImgId;
    private String loginUrl;
    private String loginLogoImgId;
    private String loginLogoImgName;
    private String loginColor;
    private String cookiePath;
    private boolean copyrightInfoDisplay;
    /**
     * Nothing here checks that this id matches an entry in loginPages.
     */
    private String loginPageId;
    private List<LoginPageBean> loginPages = new ArrayList<LoginPageBean>();

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getLoginTitle() {
        return loginTitle;
    }

    public void setLoginTitle(String loginTitle) {
        this.loginTitle = loginTitle;
    }

    public boolean isLoginImg() {
        return loginImg;
    }

    public void setLoginImg(boolean loginImg) {
        this.loginImg = loginImg;
    }

    public String getLoginImgId() {
        return loginImgId;
    }

    public void setLoginImgId(String loginImgId) {
        this.loginImgId = loginImgId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLoginLogoImgId() {
        return loginLogoImgId;
    }

    public void setLoginLogoImgId(String loginLogoImgId) {
        this.loginLogoImgId = loginLogoImgId;
    }

    public String getLoginLogoImgName() {
        return loginLogoImgName;
    }

    public void setLoginLogoImgName(String loginLogoImgName) {
        this.loginLogoImgName = loginLogoImgName;
    }

    public String getLoginColor() {
        return loginColor;
    }

    public void setLoginColor(String loginColor) {
        this.loginColor = loginColor;
    }

    public String getCookiePath() {
        return cookiePath;
    }

    public void setCookiePath(String cookiePath) {
        this.cookiePath = cookiePath;
    }

    public boolean isCopyrightInfoDisplay() {
        return copyrightInfoDisplay;
    }

    public void setCopyrightInfoDisplay(boolean copyrightInfoDisplay) {
        this.copyrightInfoDisplay = copyrightInfoDisplay;
    }

    public String getLoginPageId() {
        return loginPageId;
    }

    public void setLoginPageId(String loginPageId) {
        this.loginPageId = loginPageId;
    }

    public List<LoginPageBean> getLoginPages() {
        return loginPages;
    }

    /**
     * Replaces the list reference, so passing null removes the empty default and later
     * getLoginPages calls return null.
     */
    public void setLoginPages(List<LoginPageBean> loginPages) {
        this.loginPages = loginPages;
    }
}
