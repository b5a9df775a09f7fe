/*
 * Holds the mobile device DAO in a shared context that can be replaced. init must run before the
 * controller is used, and reset swaps in a fresh context that has not been set up.
 */
package com.fr.decision.mobile;

import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.session.DAOSessionStore;

/**
 * The mobile part's data: the bound devices, on the program's database.
 */
public class MobileContext {

    private static volatile MobileContext instance = new MobileContext();

    private MobileDeviceController mobileDeviceController;

    public static MobileContext getInstance() {
        return instance;
    }

    /**
     * Callers still holding the old instance keep using it.
     */
    public static void reset() {
        instance = new MobileContext();
    }

    public void init(ContextOption option) {
        // Until this runs, getMobileDeviceController returns null.
        mobileDeviceController = new MobileDeviceController(new DAOSessionStore(option.getDBProvider()).getDAOSession());
    }

    public MobileDeviceController getMobileDeviceController() {
        return mobileDeviceController;
    }
}
