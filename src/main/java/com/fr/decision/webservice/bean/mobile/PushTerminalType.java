/*
 * Turns one flag into a bit mask: toInteger gives 1 when supportApp is true and 0 otherwise, so a
 * fresh instance gives 0.
 */
package com.fr.decision.webservice.bean.mobile;

/**
 * The terminals that app push messages can reach, as bits: 1 the app.
 */
public class PushTerminalType {

    private static final int APP = 1;

    private boolean supportApp;

    public void setSupportApp(boolean supportApp) {
        this.supportApp = supportApp;
    }

    public int toInteger() {
        return supportApp ? APP : 0;
    }
}
