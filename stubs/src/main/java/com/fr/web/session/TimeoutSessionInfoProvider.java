// Replacement for the framework's holder of the ended-session reminder.
package com.fr.web.session;

public class TimeoutSessionInfoProvider {

    private static volatile TimeoutSessionInfoReminder reminder;

    private TimeoutSessionInfoProvider() {
    }

    /**
     * Installs the reminder; null removes it.
     */
    public static void setTimeoutSessionInfoReminder(TimeoutSessionInfoReminder value) {
        reminder = value;
    }
}
