/*
 * Stores logins through one EntityDAO and reads back a user's most recent one. Fields are copied
 * by hand between LoginDetailInfo and LoginDetailInfoEntity in both directions, and removal goes
 * straight to the DAO by condition.
 */
package com.fr.decision.system.controller;

import com.fr.decision.system.bean.LoginDetailInfo;
import com.fr.decision.system.entity.LoginDetailInfoEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

/**
 * The successful logins of the users. Restrictions name the fields userId, ip, city and time.
 */
public class LoginDetailInfoController {

    private final EntityDAO<LoginDetailInfoEntity> dao;

    public LoginDetailInfoController(DAOSession session) {
        this.dao = new EntityDAO<LoginDetailInfoEntity>(session, LoginDetailInfoEntity.class);
    }

    public void add(LoginDetailInfo info) throws Exception {
        LoginDetailInfoEntity entity = new LoginDetailInfoEntity();
        entity.setId(info.getId());
        entity.setUserId(info.getUserId());
        entity.setIp(info.getIp());
        entity.setCity(info.getCity());
        // The time is copied as given with no default, unlike favourites, so a null time is stored
        // as null.
        entity.setTime(info.getTime());
        dao.add(entity);
    }

    /**
     * The user's last login, or null.
     */
    public LoginDetailInfo findLatestByUserId(String userId) throws Exception {
        // findOne keeps only the first row of the sorted result, so the direction that the true
        // flag picks on time decides which login comes back.
        LoginDetailInfoEntity entity = dao.findOne(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("userId", userId)).addSort("time", true));
        if (entity == null) {
            return null;
        }
        LoginDetailInfo info = new LoginDetailInfo();
        info.setId(entity.getId());
        info.setUserId(entity.getUserId());
        info.setIp(entity.getIp());
        info.setCity(entity.getCity());
        info.setTime(entity.getTime());
        return info;
    }

    public void remove(QueryCondition condition) throws Exception {
        dao.remove(condition);
    }
}
