// Stand-in for the framework's recorder of ended report sessions: this program opens no report sessions, so there is nothing to record.
package com.fr.web.session;

public class TimeoutSessionRecorder {

    private TimeoutSessionRecorder() {
    }

    public static void start() {
    }

    public static void stop() {
    }
}
