/*
 * A registry of builders that each list product type keys for a user. getUserExtraProperties runs
 * every registered builder in registration order and merges their keys. Registration is
 * synchronized and removes duplicates by class, while reads walk the copy-on-write list without
 * locking.
 */
package com.fr.decision.webservice.impl.user.type.builder;

import com.fr.decision.authority.data.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells which product types (extra property keys) a user holds; the front end shows the
 * modules of those types.
 */
public abstract class UserProductTypeBuilder {

    private static final List<UserProductTypeBuilder> BUILDERS = new CopyOnWriteArrayList<UserProductTypeBuilder>();

    /**
     * A second builder of the same class is ignored.
     */
    public static synchronized void register(UserProductTypeBuilder builder) {
        for (UserProductTypeBuilder registered : BUILDERS) {
            // Classes must match exactly, so a subclass of a registered builder still registers.
            if (registered.getClass() == builder.getClass()) {
                return;
            }
        }
        BUILDERS.add(builder);
    }

    /**
     * The product type keys every registered builder finds for the user, each once.
     */
    public static List<String> getUserExtraProperties(User user) throws Exception {
        // The linked set drops duplicates but keeps first-seen order; for example, [a, b] and [b,
        // c] give [a, b, c].
        Set<String> keys = new LinkedHashSet<String>();
        for (UserProductTypeBuilder builder : BUILDERS) {
            // An exception from any builder stops the merge and propagates to the caller.
            keys.addAll(builder.build(user));
        }
        return new ArrayList<String>(keys);
    }

    protected abstract List<String> build(User user) throws Exception;
}
