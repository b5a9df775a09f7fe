/*
 * HomePageBuilder fills the type and the three pages from the authority's expand record. It does
 * not set the three text fields, which stay null unless another caller sets them.
 */
package com.fr.decision.webservice.bean.entry;

/**
 * A home page entry: its type and the page for PC, phone and pad (an address, or an entry id with
 * its name as the text).
 */
public class HomePageBean extends EntryBean {

    /**
     * Stays 0 unless HomePageBuilder finds a non-null type on the record, in which case it holds
     * that type's toInteger value.
     */
    private int homePageType;
    /**
     * Copied by HomePageBuilder from the record's PC page. It stays null when the authority's
     * record is not a HomePageExpandRecord.
     */
    private String pcHomePage;
    private String mobileHomePage;
    private String padHomePage;
    /**
     * Not touched by HomePageBuilder, like the mobile and pad texts, so it is null unless a caller
     * sets it.
     */
    private String pcHomePageText;
    private String mobileHomePageText;
    private String padHomePageText;

    public int getHomePageType() {
        return homePageType;
    }

    public void setHomePageType(int homePageType) {
        this.homePageType = homePageType;
    }

    public String getPcHomePage() {
        return pcHomePage;
    }

    public void setPcHomePage(String pcHomePage) {
        this.pcHomePage = pcHomePage;
    }

    public String getMobileHomePage() {
        return mobileHomePage;
    }

    public void setMobileHomePage(String mobileHomePage) {
        this.mobileHomePage = mobileHomePage;
    }

    public String getPadHomePage() {
        return padHomePage;
    }

    public void setPadHomePage(String padHomePage) {
        this.padHomePage = padHomePage;
    }

    public String getPcHomePageText() {
        return pcHomePageText;
    }

    public void setPcHomePageText(String pcHomePageText) {
        this.pcHomePageText = pcHomePageText;
    }

    public String getMobileHomePageText() {
        return mobileHomePageText;
    }

    public void setMobileHomePageText(String mobileHomePageText) {
        this.mobileHomePageText = mobileHomePageText;
    }

    public String getPadHomePageText() {
        return padHomePageText;
    }

    public void setPadHomePageText(String padHomePageText) {
        this.padHomePageText = padHomePageText;
    }
}
