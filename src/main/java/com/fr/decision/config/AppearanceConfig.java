/*
 * Eagerly created singleton that stores the platform's appearance settings as separate volatile
 * fields, plus two de-duplicated id lists of custom entry covers and icons. Each setter replaces
 * one field on its own, so a reader may see a mix of old and new values while several setters run.
 * The lists are copy-on-write, so iterating them while another thread adds or deletes never throws
 * ConcurrentModificationException.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The look of the platform: theme, header style, login page and the custom entry covers and icons.
 */
public class AppearanceConfig extends Configuration {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final AppearanceConfig INSTANCE = new AppearanceConfig();

    /**
     * The string fields start empty rather than null, so a getter returns null only after a setter
     * stored null.
     */
    private volatile String themeId = "";
    private volatile String name = "";
    private volatile String cover = "";
    private volatile String text = "";
    /**
     * The int settings start at 0, and their setters accept any value unchecked.
     */
    private volatile int headBgMode;
    private volatile String colorScheme = "";
    private volatile String headBgColor = "";
    /**
     * Starts as an empty array so a reader can iterate it before anything is set.
     */
    private volatile String[] customColors = new String[0];
    private volatile String platformTitle = "";
    private volatile int headerType;
    private volatile String logoImgId = "";
    private volatile String logoImgName = "";
    private volatile String headBgImgId = "";
    private volatile String headBgImgName = "";
    private volatile int loginType;
    private volatile String loginTitle = "";
    private volatile boolean loginImg;
    private volatile String loginImgId = "";
    private volatile String loginUrl = "";
    private volatile String loginLogoImgId = "";
    private volatile String loginLogoImgName = "";
    private volatile String loginColor = "";
    private volatile String loginPageId = "";
    private volatile boolean copyrightInfoDisplay = true;
    /**
     * Each add or remove copies the backing array, and an iterator keeps working on the array as
     * it was when it started.
     */
    private final List<String> customEntryCovers = new CopyOnWriteArrayList<String>();
    private final List<String> customEntryIcons = new CopyOnWriteArrayList<String>();

    private AppearanceConfig() {
    }

    public static AppearanceConfig getInstance() {
        return INSTANCE;
    }

    public void addCustomEntryCover(String id) {
        // The contains check keeps each id once; ids stay in the order they were first added.
        if (!customEntryCovers.contains(id)) {
            customEntryCovers.add(id);
        }
    }

    public void deleteCustomEntryCover(String id) {
        // Removes the first equal id; an id that is not present leaves the list unchanged.
        customEntryCovers.remove(id);
    }

    /**
     * Same duplicate rule as addCustomEntryCover but on the separate icon list, so one id may
     * appear in both lists.
     */
    public void addCustomEntryIcon(String id) {
        if (!customEntryIcons.contains(id)) {
            customEntryIcons.add(id);
        }
    }

    public void deleteCustomEntryIcon(String id) {
        customEntryIcons.remove(id);
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getHeadBgMode() {
        return headBgMode;
    }

    /**
     * Stored unchecked; headBgColor and the head background image fields keep their values
     * whatever mode is chosen.
     */
    public void setHeadBgMode(int headBgMode) {
        this.headBgMode = headBgMode;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public String getHeadBgColor() {
        return headBgColor;
    }

    public void setHeadBgColor(String headBgColor) {
        this.headBgColor = headBgColor;
    }

    /**
     * Returns the stored array itself, so changing its elements changes the setting without any
     * setter call.
     */
    public String[] getCustomColors() {
        return customColors;
    }

    /**
     * Keeps the caller's array as given, without copying; a null argument replaces the empty
     * default.
     */
    public void setCustomColors(String[] customColors) {
        this.customColors = customColors;
    }

    public String getPlatformTitle() {
        return platformTitle;
    }

    public void setPlatformTitle(String platformTitle) {
        this.platformTitle = platformTitle;
    }

    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    public String getLogoImgId() {
        return logoImgId;
    }

    public void setLogoImgId(String logoImgId) {
        this.logoImgId = logoImgId;
    }

    public String getLogoImgName() {
        return logoImgName;
    }

    public void setLogoImgName(String logoImgName) {
        this.logoImgName = logoImgName;
    }

    public String getHeadBgImgId() {
        return headBgImgId;
    }

    public void setHeadBgImgId(String headBgImgId) {
        this.headBgImgId = headBgImgId;
    }

    public String getHeadBgImgName() {
        return headBgImgName;
    }

    public void setHeadBgImgName(String headBgImgName) {
        this.headBgImgName = headBgImgName;
    }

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

    /**
     * Records only the flag; loginImgId keeps its value when the flag is switched off.
     */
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

    public String getLoginPageId() {
        return loginPageId;
    }

    public void setLoginPageId(String loginPageId) {
        this.loginPageId = loginPageId;
    }

    public boolean isCopyrightInfoDisplay() {
        return copyrightInfoDisplay;
    }

    public void setCopyrightInfoDisplay(boolean copyrightInfoDisplay) {
        this.copyrightInfoDisplay = copyrightInfoDisplay;
    }

    /**
     * Returns the live list; adding through it bypasses the duplicate check of
     * addCustomEntryCover.
     */
    public List<String> getCustomEntryCovers() {
        return customEntryCovers;
    }

    /**
     * The same list that is kept internally; addCustomEntryIcon is the path that keeps ids unique.
     */
    public List<String> getCustomEntryIcons() {
        return customEntryIcons;
    }
}
