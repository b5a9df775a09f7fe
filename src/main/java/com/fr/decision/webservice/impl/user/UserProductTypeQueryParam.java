/*
 * Describes the product type a user is to be given and the types that block it. getParentKey names
 * the prerequisite type, and getKeysToExclude gathers the product key and its exclusions into one
 * list for a query.
 */
package com.fr.decision.webservice.impl.user;

import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A product type key and the keys it excludes: a user holding one of them cannot get the type.
 */
public class UserProductTypeQueryParam {

    private final UserProductTypeKey productKey;
    private final UserProductTypeKey[] excludeKeys;

    public UserProductTypeQueryParam(UserProductTypeKey productKey, UserProductTypeKey[] excludeKeys) {
        this.productKey = productKey;
        // Null exclusions become an empty array, so getKeysToExclude always has an array to add.
        this.excludeKeys = excludeKeys == null ? new UserProductTypeKey[0] : excludeKeys;
    }

    public UserProductTypeKey getProductKey() {
        return productKey;
    }

    /**
     * The parent key of the product key: the type a user needs before getting this one.
     */
    public UserProductTypeKey getParentKey() {
        Object parent = productKey.getRealParent();
        // A parent that is not a product type key falls back to the root KEY.
        return parent instanceof UserProductTypeKey ? (UserProductTypeKey) parent : UserProductTypeKey.KEY;
    }

    /**
     * The product key and the excluded keys: none of them may be held by a user who gets the type.
     */
    public List<UserProductTypeKey> getKeysToExclude() {
        List<UserProductTypeKey> keys = new ArrayList<UserProductTypeKey>();
        // The product key comes first, so a user already holding the type is excluded too; each
        // call builds a new list.
        keys.add(productKey);
        keys.addAll(Arrays.asList(excludeKeys));
        return keys;
    }
}
