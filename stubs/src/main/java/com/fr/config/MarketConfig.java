// Replacement for the framework's market settings, held in memory: no market account, SMS off.
package com.fr.config;

public class MarketConfig extends Configuration {

    private static final MarketConfig INSTANCE = new MarketConfig();

    private final String bbsUsername = null;
    private volatile boolean smsOpen = false;
    private final boolean smsAppEnable = false;

    private MarketConfig() {
    }

    public static MarketConfig getInstance() {
        return INSTANCE;
    }

    public String getBbsUsername() {
        return bbsUsername;
    }

    public boolean isSMSOpen() {
        return smsOpen;
    }

    public void setSMSOpen(boolean smsOpen) {
        this.smsOpen = smsOpen;
    }

    public boolean isSMSAppEnable() {
        return smsAppEnable;
    }
}
