/*
 * Defines the platform (PC) user product type. Its licence cap comes from the decision-user level,
 * its membership key is PlatformUserKey, and its sessions are ended on the PC terminal.
 * setNoLimitEditOpen saves the unlimited-edit switch inside a configuration transaction. When the
 * switch goes off, it first strips the product key from non-admin users. When the switch goes on,
 * it kicks out every session except the admins'. checkUserAvailable demands membership only while
 * the type is limited.
 */
package com.fr.decision.webservice.impl.user.type;

import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.ExtraPropertyKey;
import com.fr.decision.authority.data.extra.user.type.PlatformUserKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.config.UserProductsEditOpenConfig;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.exception.user.RemovePlatformUserNotKickOutException;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;
import com.fr.decision.webservice.v10.login.controller.FineLoginController;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.regist.FRCoreContext;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DecisionUserProductType extends UserProductType {

    private static final long serialVersionUID = 2871278255018276641L;
    /**
     * Stored value for this type; fromInteger(1) finds this class only after an instance has been
     * passed to registerUserProductType, because constructing KEY registers nothing.
     */
    public static final int TYPE_VALUE = 1;
    public static final DecisionUserProductType KEY = new DecisionUserProductType();

    public DecisionUserProductType() {
    }

    @Override
    public int getTypeValue() {
        return TYPE_VALUE;
    }

    @Override
    public int allowMax() {
        return FRCoreContext.getLicense().maxDecisionUserLevel();
    }

    @Override
    public UserProductTypeKey transProductKey() {
        return PlatformUserKey.KEY;
    }

    @Override
    public UserProductTypeKey[] excludeProductKeys() {
        return new UserProductTypeKey[0];
    }

    @Override
    public String getDecUserText(int userLevel) {
        return "Dec-Platform_User";
    }

    @Override
    public boolean isNoLimitEditOpen() {
        return UserProductsEditOpenConfig.getInstance().isPlatformOpen();
    }

    @Override
    public void setNoLimitEditOpen(final boolean open) throws Exception {
        // The old value is read before the update so the two transitions can be told apart;
        // writing the value it already has neither cleans up nor kicks anyone out.
        boolean old = isNoLimitEditOpen();
        if (old & !open) {
            // Runs before the flag is saved, so admins keep the key and everyone else loses it
            // while the type still counts as limited.
            cleanupUsers(transProductKey(), false);
        }

        Configurations.update(new WorkerAdaptor(UserProductsEditOpenConfig.class) {
            @Override
            public void run() {
                UserProductsEditOpenConfig.getInstance().setPlatformOpen(open);
            }
        });

        // Sessions are kicked out only on a false-to-true change, and only after the new value has
        // been committed; the listed admins are spared.
        if (!old && open) {
            List<String> adminUserNameList = UserService.getInstance().getAdminUserNameList();
            FineLoginController.getInstance().kickOutOtherUsers(adminUserNameList, new RemovePlatformUserNotKickOutException(), false);
        }
    }

    @Override
    public boolean checkUserAvailable(User user) throws Exception {
        // The type is limited when the licence grants a positive level or unlimited edit is on;
        // e.g. level 0 with the switch off lets every user through at the final return.
        if (FRCoreContext.getLicense().maxDecisionUserLevel() > 0 || isNoLimitEditOpen()) {
            Map extraPropertyMap = user.getExtraPropertyMap();
            if (extraPropertyMap != null) {
                for (ExtraPropertyKey extraPropertyKey : (Set<ExtraPropertyKey>) extraPropertyMap.keySet()) {
                    // Any extra-property key whose name starts with the platform key qualifies the
                    // user; keys with a null name are skipped.
                    if (extraPropertyKey.getKey() != null && extraPropertyKey.getKey().startsWith(PlatformUserKey.KEY.getKey())) {
                        return true;
                    }
                }
            }
            throw new UserNotAvailableException();
        }

        return true;
    }

    @Override
    public void kickOutUser(String userID) {
        // Only the PC terminal session is ended.
        kickOutUser(userID, TerminalHandler.PC);
    }
}
