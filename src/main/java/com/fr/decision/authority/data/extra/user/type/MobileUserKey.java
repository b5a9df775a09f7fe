/*
 * A single sub-type of the base user product type, named "user-product-mobile" by adding "-mobile"
 * to the base name.
 */
package com.fr.decision.authority.data.extra.user.type;

/**
 * The product type of users of the mobile apps.
 */
public class MobileUserKey extends UserProductTypeKey {

    public static final MobileUserKey KEY = new MobileUserKey();

    private MobileUserKey() {
        super(UserProductTypeKey.KEY.getKey() + "-mobile", UserProductTypeKey.KEY);
    }
}
