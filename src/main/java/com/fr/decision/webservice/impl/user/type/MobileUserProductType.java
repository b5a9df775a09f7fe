/*
 * Defines the mobile user product type. Its licence cap comes from the mobile-user level, its
 * membership key is MobileUserKey, and its sessions are ended on both the APP and H5 terminals.
 * setNoLimitEditOpen saves the mobile switch inside a configuration transaction. When the switch
 * goes off, it first strips MobileUserKey from non-admin users. When it goes on, it kicks out the
 * sessions of everyone but the admins. checkUserAvailable requires membership only while the type
 * is limited.
 */
package com.fr.decision.webservice.impl.user.type;

import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.ExtraPropertyKey;
import com.fr.decision.authority.data.extra.user.type.MobileUserKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.config.UserProductsEditOpenConfig;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.exception.user.MobileUserNotAvailableException;
import com.fr.decision.webservice.exception.user.RemovePlatformUserNotKickOutException;
import com.fr.decision.webservice.v10.login.controller.FineLoginController;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.regist.FRCoreContext;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MobileUserProductType extends UserProductType {

    private static final long serialVersionUID = 1383977208961113772L;
    /**
     * Stored value for this type; like the platform type, it resolves through fromInteger only
     * once an instance has been registered.
     */
    public static final int TYPE_VALUE = 4;

    public static final MobileUserProductType KEY = new MobileUserProductType();

    public MobileUserProductType() {
    }

    @Override
    public int getTypeValue() {
        return TYPE_VALUE;
    }

    @Override
    public int allowMax() {
        return FRCoreContext.getLicense().maxMobileUserLevel();
    }

    @Override
    public UserProductTypeKey transProductKey() {
        return MobileUserKey.KEY;
    }

    @Override
    public UserProductTypeKey[] excludeProductKeys() {
        return new UserProductTypeKey[0];
    }

    @Override
    public String getDecUserText(int userLevel) {
        return "Dec-Mobile_Platform_User";
    }

    @Override
    public boolean isNoLimitEditOpen() {
        return UserProductsEditOpenConfig.getInstance().isMobileOpen();
    }

    @Override
    public void setNoLimitEditOpen(final boolean open) throws Exception {
        // The previous value decides which transition, if any, takes place; repeating the current
        // value has no side effects.
        boolean old = isNoLimitEditOpen();
        if (old & !open) {
            // Cleanup happens before the switch is saved, and admin users keep the key.
            cleanupUsers(MobileUserKey.KEY, false);
        }

        Configurations.update(new WorkerAdaptor(UserProductsEditOpenConfig.class) {
            @Override
            public void run() {
                UserProductsEditOpenConfig.getInstance().setMobileOpen(open);
            }
        });

        // Runs only when the switch flips from off to on, after the configuration write has
        // completed.
        if (!old && open) {
            List<String> adminUserNameList = UserService.getInstance().getAdminUserNameList();
            FineLoginController.getInstance().kickOutOtherUsers(adminUserNameList, new RemovePlatformUserNotKickOutException(), true);
        }
    }

    @Override
    public boolean checkUserAvailable(User user) throws Exception {
        // A positive licence level or an open switch makes membership mandatory; with level 0 and
        // the switch off, every user passes.
        if (FRCoreContext.getLicense().maxMobileUserLevel() > 0 || isNoLimitEditOpen()) {
            Map extraPropertyMap = user.getExtraPropertyMap();
            if (extraPropertyMap != null) {
                for (ExtraPropertyKey extraPropertyKey : (Set<ExtraPropertyKey>) extraPropertyMap.keySet()) {
                    // The prefix comes from transProductKey(), i.e. MobileUserKey, and null
                    // entries in the key set are skipped.
                    if (extraPropertyKey != null && extraPropertyKey.getKey().startsWith(transProductKey().getKey())) {
                        return true;
                    }
                }
            }
            // Raised when no key in the map matches the prefix, or when the map is null.
            throw new MobileUserNotAvailableException();
        }

        return true;
    }

    @Override
    public void kickOutUser(String userID) {
        // Both the APP and H5 sessions are targeted; a failure on one terminal is logged and the
        // other is still tried.
        kickOutUser(userID, TerminalHandler.APP, TerminalHandler.H5);
    }
}
