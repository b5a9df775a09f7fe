/*
 * A single extend key named "password-change-time" whose parent is NonePropertyKey.KEY. Its
 * private constructor keeps KEY the only instance.
 */
package com.fr.decision.authority.data.extra.user.type;

import com.fr.decision.authority.data.extra.ExtendPropertyKey;
import com.fr.decision.authority.data.extra.NonePropertyKey;

/**
 * The time a user last changed the password, in epoch milliseconds.
 */
public class PasswordChangeTimeKey extends ExtendPropertyKey {

    public static final PasswordChangeTimeKey KEY = new PasswordChangeTimeKey();

    private PasswordChangeTimeKey() {
        super("password-change-time", NonePropertyKey.KEY);
    }
}
