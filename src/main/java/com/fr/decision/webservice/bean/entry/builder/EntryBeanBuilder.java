/*
 * Each subclass names one expand type and creates the bean for that kind. build calls create first
 * and then copies the fields shared by all kinds from the authority, so create only needs the
 * kind's own fields. EntryBeanBuilders picks the subclass by expand type.
 */
package com.fr.decision.webservice.bean.entry.builder;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.entry.EntryBean;

/**
 * Turns the authority record of one kind of entry into the bean the pages show.
 */
public abstract class EntryBeanBuilder {

    /**
     * The expand type of the entries this builder handles.
     */
    public abstract int expandType();

    /**
     * Must return a non-null bean holding the kind's own fields, because build sets fields on it
     * right away.
     */
    protected abstract EntryBean create(Authority authority) throws Exception;

    /**
     * Fills the fields every entry shares, then the kind's own through create.
     */
    public EntryBean build(Authority authority) throws Exception {
        // create runs first, so a shared field it happens to set is overwritten by the copy from
        // the authority below.
        EntryBean bean = create(authority);
        bean.setId(authority.getId());
        bean.setpId(authority.getParentId());
        bean.setText(authority.getDisplayName());
        bean.setDescription(authority.getDescription());
        bean.setEntryType(authority.getExpandType());
        bean.setSortIndex(authority.getSortIndex());
        // A null device type becomes 0 instead of failing on toInteger.
        bean.setDeviceType(authority.getDeviceType() == null ? 0 : authority.getDeviceType().toInteger());
        bean.setCover(authority.getCoverId());
        bean.setIcon(authority.getIcon());
        bean.setMobileNodeIcon(authority.getMobileIcon());
        return bean;
    }
}
