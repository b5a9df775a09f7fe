/*
 * Defines the fallback product type that fromInteger and fromKey return when nothing registered
 * matches. It has value 0 and no licence cap, its unlimited-edit switch is always off and ignores
 * writes, and every availability check throws UserNotAvailableException. Its key is the root
 * UserProductTypeKey.KEY, which getUserRestriction treats as unrestricted.
 */
package com.fr.decision.webservice.impl.user.type;

import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;

public class DefaultUserProductType extends UserProductType {
    private static final long serialVersionUID = 5305528483304273752L;
    public static final DefaultUserProductType KEY = new DefaultUserProductType();

    @Override
    public int getTypeValue() {
        return 0;
    }

    @Override
    public int allowMax() {
        return 0;
    }

    @Override
    public UserProductTypeKey transProductKey() {
        return UserProductTypeKey.KEY;
    }

    @Override
    public UserProductTypeKey[] excludeProductKeys() {
        return new UserProductTypeKey[0];
    }

    @Override
    public String getDecUserText(int userLevel) {
        return "";
    }

    @Override
    public boolean isNoLimitEditOpen() {
        return false;
    }

    @Override
    public void setNoLimitEditOpen(boolean open) {
    }

    @Override
    public boolean checkUserAvailable(User user) {
        throw new UserNotAvailableException();
    }
}
