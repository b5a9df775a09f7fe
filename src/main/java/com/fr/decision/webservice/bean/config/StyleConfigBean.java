/*
 * Holds platform style settings: two int modes for the header background and header type, a colour
 * scheme and a header colour, an array of custom colours, a title, and an id and name for each of
 * the logo and header background images. Every setter stores its value unchanged, and the bean
 * never checks that an image's id and name belong together.
 */
package com.fr.decision.webservice.bean.config;

/**
 * The platform's header style, colours, title and logo.
 */
public class StyleConfigBean {

    /**
     * A bare int with no enum here; an unset bean reads 0.
     */
    private int headBgMode;
    private String colorScheme;
    private String headBgColor;
    /**
     * Null until set; the array reference is kept, so edits to the caller's array show through the
     * getter.
     */
    private String[] customColors;
    private String platformTitle;
    /**
     * Also a bare int that reads 0 until set, and separate from headBgMode.
     */
    private int headerType;
    private String logoImgId;
    private String logoImgName;
    private String headBgImgId;
    private String headBgImgName;

    public int getHeadBgMode() {
        return headBgMode;
    }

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

    public String[] getCustomColors() {
        return customColors;
    }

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
}
