/*
 * Adds a list of product type numbers to the paged user search and converts them into
 * UserProductType values.
 */
package com.fr.decision.webservice.bean.user;

import com.fr.decision.webservice.impl.user.type.UserProductType;

import java.util.ArrayList;
import java.util.List;

/**
 * A user search limited to the users of the given product types.
 */
public class PlatformUserSearchBean extends UserSearchBean {

    private int[] userTypes = new int[0];

    public int[] getUserTypes() {
        return userTypes;
    }

    public void setUserTypes(int[] userTypes) {
        this.userTypes = userTypes;
    }

    /**
     * Keeps the order and any duplicates of userTypes. Both a null array given to the setter and
     * the default empty array yield an empty list.
     */
    public List<UserProductType> generateUserProductTypes() {
        List<UserProductType> types = new ArrayList<UserProductType>();
        if (userTypes != null) {
            for (int type : userTypes) {
                types.add(UserProductType.fromInteger(type));
            }
        }
        return types;
    }
}
