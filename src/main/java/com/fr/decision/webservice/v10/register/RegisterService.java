/*
 * Reads licence state from the VT4FR function points and the licence in FRCoreContext: a map of
 * supported functions, the multi-login test that switches on single login in the configuration,
 * and an expiry warning at login.
 */
package com.fr.decision.webservice.v10.register;

import com.fr.decision.authority.data.User;
import com.fr.decision.config.FSConfig;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * What the licence allows the program to do.
 */
public class RegisterService {

    /**
     * Thirty days in milliseconds, the warning window for checkLicExpireSoon.
     */
    private static final long EXPIRE_SOON = TimeUnit.DAYS.toMillis(30);
    private static final RegisterService INSTANCE = new RegisterService();

    public static RegisterService getInstance() {
        return INSTANCE;
    }

    /**
     * Function point name to whether the licence supports it.
     */
    public Map<String, Object> getSupportedFunctions() {
        // A LinkedHashMap keeps the entries in VT4FR declaration order.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (VT4FR point : VT4FR.values()) {
            map.put(point.name(), point.isSupport());
        }
        return map;
    }

    public boolean multiLoginNotSupport() {
        return !VT4FR.MultiLogin.isSupport();
    }

    /**
     * A licence without multi-login turns single login on.
     */
    public void initSingleLogin() {
        // Single login is only ever switched on here; a licence with multi-login leaves the
        // setting as it was.
        if (multiLoginNotSupport()) {
            Configurations.update(new WorkerAdaptor(FSConfig.class) {
                @Override
                public void run() {
                    FSConfig.getInstance().getLoginConfig().setSingleLogin(true);
                }
            });
        }
    }

    /**
     * Warns in the log when the licence ends within 30 days.
     */
    public void checkLicExpireSoon(User user) {
        long deadline = FRCoreContext.getLicense().deadline();
        // A deadline of zero or less is skipped. Example: a deadline ten days away leaves a gap
        // under thirty days and warns, and a deadline already past gives a negative gap and warns
        // as well.
        if (deadline > 0 && deadline - System.currentTimeMillis() < EXPIRE_SOON) {
            FineLoggerFactory.getLogger().warn("The licence ends soon, at {}; user {} logged in", deadline, user.getUserName());
        }
    }
}
