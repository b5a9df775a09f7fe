/*
 * Maps one row of fine_homepage_expand for JPA: a HomePageType plus one page string each for PC,
 * mobile and pad clients. The table declares no indexes of its own. EntityConvertUtil converts it
 * to and from HomePageExpandRecord, carrying the id across in both directions.
 */
package com.fr.decision.authority.entity;

import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.decision.authority.base.converter.HomePageTypeConverter;
import com.fr.stable.db.entity.BaseEntity;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * @Description:首页. The expand record of a home page entry.
 */
@Entity
@Table(name = "fine_homepage_expand")
public class HomePageExpandEntity extends BaseEntity {

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_PC_HOME_PAGE = "pcHomePage";
    public static final String COLUMN_MOBILE_HOME_PAGE = "mobileHomePage";
    public static final String COLUMN_PAD_HOME_PAGE = "padHomePage";

    /**
     * Nullable and converted by HomePageTypeConverter; nothing here ties the type to which page
     * fields are filled.
     */
    @Column(name = COLUMN_TYPE)
    @Convert(converter = HomePageTypeConverter.class)
    private HomePageType type = null;

    /**
     * Each of the three page columns holds up to 1000 characters and may be null.
     */
    @Column(name = COLUMN_PC_HOME_PAGE, length = 1000)
    private String pcHomePage = null;

    @Column(name = COLUMN_MOBILE_HOME_PAGE, length = 1000)
    private String mobileHomePage = null;

    @Column(name = COLUMN_PAD_HOME_PAGE, length = 1000)
    private String padHomePage = null;

    /**
     * Lets the id open a builder chain, as toHomePageExpandEntity uses it.
     */
    public HomePageExpandEntity id(String id) {
        setId(id);
        return this;
    }

    public HomePageType getType() {
        return type;
    }

    public void setType(HomePageType type) {
        this.type = type;
    }

    public HomePageExpandEntity type(HomePageType type) {
        this.type = type;
        return this;
    }

    public String getPcHomePage() {
        return pcHomePage;
    }

    public void setPcHomePage(String pcHomePage) {
        this.pcHomePage = pcHomePage;
    }

    public HomePageExpandEntity pcHomePage(String pcHomePage) {
        this.pcHomePage = pcHomePage;
        return this;
    }

    public String getMobileHomePage() {
        return mobileHomePage;
    }

    public void setMobileHomePage(String mobileHomePage) {
        this.mobileHomePage = mobileHomePage;
    }

    public HomePageExpandEntity mobileHomePage(String mobileHomePage) {
        this.mobileHomePage = mobileHomePage;
        return this;
    }

    public String getPadHomePage() {
        return padHomePage;
    }

    public void setPadHomePage(String padHomePage) {
        this.padHomePage = padHomePage;
    }

    public HomePageExpandEntity padHomePage(String padHomePage) {
        this.padHomePage = padHomePage;
        return this;
    }
}
