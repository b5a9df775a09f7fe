/*
 * HomePageExpander stores this record, converting it to and from HomePageExpandEntity through
 * EntityConvertUtil. It is what expandDataRecord holds on entries whose expandType is 2. Each
 * field has a void setter and a fluent setter that returns this.
 */
package com.fr.decision.authority.data;

import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * The extra data of a home page entry: its type and the pages for PC, mobile and pad.
 */
public class HomePageExpandRecord extends BaseDataRecord {

    /**
     * The kind of home page. It is stored as given and is not checked against the three page
     * fields.
     */
    private HomePageType type;

    /**
     * The PC page. It starts null and is independent of the mobile and pad pages.
     */
    private String pcHomePage;

    /**
     * The mobile page. It starts null and is set separately from the PC page.
     */
    private String mobileHomePage;

    /**
     * The pad page. It starts null and is set separately from the other two.
     */
    private String padHomePage;

    public HomePageType getType() {
        return type;
    }

    public void setType(HomePageType type) {
        this.type = type;
    }

    public HomePageExpandRecord type(HomePageType type) {
        this.type = type;
        return this;
    }

    public String getPcHomePage() {
        return pcHomePage;
    }

    public void setPcHomePage(String pcHomePage) {
        this.pcHomePage = pcHomePage;
    }

    public HomePageExpandRecord pcHomePage(String pcHomePage) {
        this.pcHomePage = pcHomePage;
        return this;
    }

    public String getMobileHomePage() {
        return mobileHomePage;
    }

    public void setMobileHomePage(String mobileHomePage) {
        this.mobileHomePage = mobileHomePage;
    }

    public HomePageExpandRecord mobileHomePage(String mobileHomePage) {
        this.mobileHomePage = mobileHomePage;
        return this;
    }

    public String getPadHomePage() {
        return padHomePage;
    }

    public void setPadHomePage(String padHomePage) {
        this.padHomePage = padHomePage;
    }

    public HomePageExpandRecord padHomePage(String padHomePage) {
        this.padHomePage = padHomePage;
        return this;
    }
}
