// Replacement for the framework's first-day-of-week setting: the days with their stored numbers.
package com.fr.config;

public enum DayOfWeek {
    SUNDAY(0), MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6);

    private final int conf;

    DayOfWeek(int conf) {
        this.conf = conf;
    }

    public int getConf() {
        return conf;
    }

    /**
     * The day stored as the number; throws for a number that names no day.
     */
    public static DayOfWeek of(int conf) {
        for (DayOfWeek day : values()) {
            if (day.conf == conf) {
                return day;
            }
        }
        throw new IllegalArgumentException("No day of week: " + conf);
    }
}
