/*
 * Roots a family of user product type keys. KEY is named "user-product", and the sub-types build
 * their names from it and take it as their parent.
 */
package com.fr.decision.authority.data.extra.user.type;

import com.fr.decision.authority.data.extra.ExtendPropertyKey;
import com.fr.decision.authority.data.extra.ExtraPropertyKey;
import com.fr.decision.authority.data.extra.NonePropertyKey;

/**
 * The product type of a user. KEY is the base type, the default one, and its own parent, so a
 * walk up the parents ends on it; each product type's name starts with its parent's name, so a
 * prefix match finds a type and its sub-types.
 */
public class UserProductTypeKey extends ExtendPropertyKey {

    public static final UserProductTypeKey KEY = new UserProductTypeKey("user-product", NonePropertyKey.KEY);

    protected UserProductTypeKey(String key, ExtraPropertyKey parent) {
        super(key, parent);
    }

    @Override
    public ExtraPropertyKey getRealParent() {
        // Only the base KEY returns itself. A loop climbing getRealParent can stop when the parent
        // equals the key. The parent stored for KEY, NonePropertyKey.KEY, is never returned.
        return this == KEY ? KEY : super.getRealParent();
    }
}
