/*
 * A single sub-type of the base user product type, named "user-product-platform" by adding
 * "-platform" to the base name.
 */
package com.fr.decision.authority.data.extra.user.type;

/**
 * The product type of users of the platform.
 */
public class PlatformUserKey extends UserProductTypeKey {

    public static final PlatformUserKey KEY = new PlatformUserKey();

    private PlatformUserKey() {
        super(UserProductTypeKey.KEY.getKey() + "-platform", UserProductTypeKey.KEY);
    }
}
