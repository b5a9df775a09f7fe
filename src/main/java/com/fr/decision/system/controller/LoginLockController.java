package com.fr.decision.system.controller;

import com.fr.decision.system.entity.LoginLockEntity;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;

/**
 * The wrong-password counts and login locks of users and ips.
 */
public class LoginLockController extends BaseDAO<LoginLockEntity> {

    public LoginLockController(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<LoginLockEntity> getEntityClass() {
        return LoginLockEntity.class;
    }
}
