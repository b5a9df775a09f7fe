/*
 * Holds two shared, volatile on-off switches, one for the platform and one for mobile, each read
 * and written on its own.
 */
package com.fr.decision.config;

import com.fr.config.Configuration;

/**
 * Whether the users of each product (platform, mobile) may be edited without limit.
 */
public class UserProductsEditOpenConfig extends Configuration {

    private static final UserProductsEditOpenConfig INSTANCE = new UserProductsEditOpenConfig();

    /**
     * Both switches start off, so neither product's users may be edited without limit until its
     * switch is set.
     */
    private volatile boolean platformOpen;
    private volatile boolean mobileOpen;

    private UserProductsEditOpenConfig() {
    }

    public static UserProductsEditOpenConfig getInstance() {
        return INSTANCE;
    }

    public boolean isPlatformOpen() {
        return platformOpen;
    }

    public void setPlatformOpen(boolean platformOpen) {
        this.platformOpen = platformOpen;
    }

    public boolean isMobileOpen() {
        return mobileOpen;
    }

    public void setMobileOpen(boolean mobileOpen) {
        this.mobileOpen = mobileOpen;
    }
}
