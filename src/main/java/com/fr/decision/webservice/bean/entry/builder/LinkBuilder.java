/*
 * Builds link entries: a LinkBean whose path comes from the authority. EntryBeanBuilder.build then
 * fills the shared fields.
 */
package com.fr.decision.webservice.bean.entry.builder;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.LinkBean;

/**
 * Links (expand type 5): the path is the address they open.
 */
public class LinkBuilder extends EntryBeanBuilder {

    @Override
    public int expandType() {
        return 5;
    }

    @Override
    protected EntryBean create(Authority authority) {
        LinkBean bean = new LinkBean();
        // Like FileBuilder, this copies the authority's path as is, null included.
        bean.setPath(authority.getPath());
        return bean;
    }
}
