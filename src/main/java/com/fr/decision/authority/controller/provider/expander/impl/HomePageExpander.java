/*
 * Supplies expand type 2 for home page entries. It builds a HomePageExpandDAO from the session,
 * reports HomePageExpandEntity and HomePageExpandRecord as its classes, and leaves conversion in
 * both directions to EntityConvertUtil. It has no fields, so each result depends only on the
 * argument passed in.
 */
package com.fr.decision.authority.controller.provider.expander.impl;

import com.fr.decision.authority.controller.provider.expander.AuthorityExpanderProvider;
import com.fr.decision.authority.dao.HomePageExpandDAO;
import com.fr.decision.authority.data.HomePageExpandRecord;
import com.fr.decision.authority.entity.HomePageExpandEntity;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.query.condition.QueryCondition;

/**
 * Home page entries (expand type 2) keep their page settings in a home page expand record.
 */
public class HomePageExpander implements AuthorityExpanderProvider<HomePageExpandRecord, HomePageExpandEntity> {

    /**
     * An Authority whose expandType is 2 has its expandDataRecord stored and loaded through this
     * provider, as a HomePageExpandRecord.
     */
    public static final int EXPAND_TYPE = 2;

    @Override
    public int getExpandType() {
        return EXPAND_TYPE;
    }

    @Override
    public BaseDAO<HomePageExpandEntity> createExpandDataDAO(DAOSession session) {
        // Every call builds a fresh DAO on the session it is given; no DAO is cached here.
        return new HomePageExpandDAO(session);
    }

    @Override
    public Class<HomePageExpandEntity> getEntityClass() {
        return HomePageExpandEntity.class;
    }

    @Override
    public Class<HomePageExpandRecord> getDataRecordClass() {
        return HomePageExpandRecord.class;
    }

    @Override
    public HomePageExpandRecord convertToDataRecord(HomePageExpandEntity entity) {
        // All field mapping lives in EntityConvertUtil; this class adds nothing to it.
        return EntityConvertUtil.toHomePageExpandRecord(entity);
    }

    @Override
    public HomePageExpandEntity convertToDataEntity(HomePageExpandRecord dataRecord) {
        // The reverse of convertToDataRecord; it also goes through EntityConvertUtil.
        return EntityConvertUtil.toHomePageExpandEntity(dataRecord);
    }

    /**
     * The record and the entity share their property names, so the condition applies as it is.
     */
    @Override
    public QueryCondition convertToEntityQueryCondition(QueryCondition queryCondition) {
        return queryCondition;
    }
}
