// Replacement for the framework's server preferences, held in memory: gzip off, weeks begin on Monday.
package com.fr.config;

public class ServerPreferenceConfig extends Configuration {

    private static final ServerPreferenceConfig INSTANCE = new ServerPreferenceConfig();

    private volatile boolean supportGzip = false;
    private volatile DayOfWeek firstDayOfWeek = DayOfWeek.MONDAY;

    private ServerPreferenceConfig() {
    }

    public static ServerPreferenceConfig getInstance() {
        return INSTANCE;
    }

    public boolean isSupportGzip() {
        return supportGzip;
    }

    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip = supportGzip;
    }

    public DayOfWeek getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public void setFirstDayOfWeek(DayOfWeek firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }
}
