/*
 * Converts between FavoriteEntryBean and FavoriteEntryEntity around one EntityDAO. add copies a
 * bean into a new entity, and find and findOne turn stored rows back into beans through toBean.
 * remove deletes whatever rows the condition matches.
 */
package com.fr.decision.system.controller;

import com.fr.decision.system.bean.FavoriteEntryBean;
import com.fr.decision.system.entity.FavoriteEntryEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The users' favourite entries. Restrictions and sorts name the fields userId, entryId and time.
 */
public class FavoriteEntryController {

    private final EntityDAO<FavoriteEntryEntity> dao;

    public FavoriteEntryController(DAOSession session) {
        this.dao = new EntityDAO<FavoriteEntryEntity>(session, FavoriteEntryEntity.class);
    }

    /**
     * A bean without time is marked now.
     */
    public void add(FavoriteEntryBean bean) throws Exception {
        FavoriteEntryEntity entity = new FavoriteEntryEntity();
        entity.setId(bean.getId());
        entity.setUserId(bean.getUserId());
        entity.setEntryId(bean.getEntryId());
        // Only a null time is replaced; a bean that already has a time keeps it.
        entity.setTime(bean.getTime() == null ? new Date() : bean.getTime());
        dao.add(entity);
    }

    public List<FavoriteEntryBean> find(QueryCondition condition) throws Exception {
        List<FavoriteEntryBean> beans = new ArrayList<FavoriteEntryBean>();
        // A new list is built on every call; when the DAO returns no rows, the list is empty
        // rather than null.
        for (FavoriteEntryEntity entity : dao.find(condition)) {
            beans.add(toBean(entity));
        }
        return beans;
    }

    public FavoriteEntryBean findOne(QueryCondition condition) throws Exception {
        FavoriteEntryEntity entity = dao.findOne(condition);
        // Null when no row matches, so callers must check before using the result.
        return entity == null ? null : toBean(entity);
    }

    public void remove(QueryCondition condition) throws Exception {
        dao.remove(condition);
    }

    /**
     * Copies all four fields one to one; a field added to the entity must be copied here and in
     * add as well.
     */
    private static FavoriteEntryBean toBean(FavoriteEntryEntity entity) {
        FavoriteEntryBean bean = new FavoriteEntryBean();
        bean.setId(entity.getId());
        bean.setUserId(entity.getUserId());
        bean.setEntryId(entity.getEntryId());
        bean.setTime(entity.getTime());
        return bean;
    }
}
