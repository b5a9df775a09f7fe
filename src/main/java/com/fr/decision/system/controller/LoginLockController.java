/*
 * Extends EntityDAO itself, so callers use the inherited BaseDAO methods on login-lock rows
 * directly rather than through wrapper methods.
 */
package com.fr.decision.system.controller;

import com.fr.decision.system.entity.LoginLockEntity;
import com.fr.stable.db.session.DAOSession;

/**
 * The wrong-password counts and login locks of users and ips.
 */
public class LoginLockController extends EntityDAO<LoginLockEntity> {

    public LoginLockController(DAOSession session) {
        super(session, LoginLockEntity.class);
    }
}
