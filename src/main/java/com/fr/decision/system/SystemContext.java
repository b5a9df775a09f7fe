/*
 * Holds one process-wide context that opens a DAO session on the database given at init and builds
 * the four system-table controllers on it. getInstance hands out the current context. reset swaps
 * in a fresh one whose controllers stay null until init runs again.
 */
package com.fr.decision.system;

import com.fr.decision.system.controller.FavoriteEntryController;
import com.fr.decision.system.controller.LoginDetailInfoController;
import com.fr.decision.system.controller.LoginLockController;
import com.fr.decision.system.controller.MessageController;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.session.DAOSessionStore;

/**
 * The system tables on the program's database: favourite entries, messages, login details and
 * login locks.
 */
public class SystemContext {

    /**
     * It is volatile, so a context swapped in by reset is seen by every thread.
     */
    private static volatile SystemContext instance = new SystemContext();

    private FavoriteEntryController favoriteEntryController;
    private LoginDetailInfoController loginDetailInfoController;
    private LoginLockController loginLockController;
    private MessageController messageController;

    public static SystemContext getInstance() {
        return instance;
    }

    public static void reset() {
        // Callers holding the old instance keep its controllers; the fresh one needs init.
        instance = new SystemContext();
    }

    public void init(ContextOption option) {
        // All four controllers share this one session; calling init again replaces them all.
        DAOSession session = new DAOSessionStore(option.getDBProvider()).getDAOSession();
        favoriteEntryController = new FavoriteEntryController(session);
        loginDetailInfoController = new LoginDetailInfoController(session);
        loginLockController = new LoginLockController(session);
        messageController = new MessageController(session);
    }

    public FavoriteEntryController getFavoriteEntryController() {
        return favoriteEntryController;
    }

    public LoginDetailInfoController getLoginDetailInfoController() {
        return loginDetailInfoController;
    }

    public LoginLockController getLoginLockController() {
        return loginLockController;
    }

    public MessageController getMessageController() {
        return messageController;
    }
}
