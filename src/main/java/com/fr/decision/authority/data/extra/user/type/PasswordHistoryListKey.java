/*
 * A single extend key named "password-history-list" whose parent is NonePropertyKey.KEY. Its
 * private constructor keeps KEY the only instance.
 */
package com.fr.decision.authority.data.extra.user.type;

import com.fr.decision.authority.data.extra.ExtendPropertyKey;
import com.fr.decision.authority.data.extra.NonePropertyKey;

/**
 * A user's earlier passwords, joined by "-_-".
 */
public class PasswordHistoryListKey extends ExtendPropertyKey {

    public static final PasswordHistoryListKey KEY = new PasswordHistoryListKey();

    private PasswordHistoryListKey() {
        super("password-history-list", NonePropertyKey.KEY);
    }
}
