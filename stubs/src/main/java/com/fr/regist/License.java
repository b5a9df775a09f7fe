// Stand-in for the licence: always refuses. It is on trial, grants no quota and matches no machine.
package com.fr.regist;

public class License {

    public boolean isOnTrial() {
        return true;
    }

    public boolean isTemp() {
        return false;
    }

    public int maxDecisionUserLevel() {
        return 0;
    }

    public int maxMobileUserLevel() {
        return 0;
    }

    public boolean isVersionMatch() {
        return false;
    }

    public boolean isUUIDMatch() {
        return false;
    }

    public boolean isMacAddressMatch() {
        return false;
    }

    public boolean isAppNameMatch() {
        return false;
    }

    public boolean isMultiServer() {
        return false;
    }

    /**
     * The licence's end in epoch ms; -1: none is known.
     */
    public long deadline() {
        return -1;
    }
}
