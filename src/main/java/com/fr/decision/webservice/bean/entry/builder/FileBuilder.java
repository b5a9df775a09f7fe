/*
 * Builds file entries: a FileBean whose path comes from the authority. EntryBeanBuilder.build then
 * fills the shared fields.
 */
package com.fr.decision.webservice.bean.entry.builder;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.FileBean;

/**
 * Files (expand type 1): the path is the file's path under the resources.
 */
public class FileBuilder extends EntryBeanBuilder {

    @Override
    public int expandType() {
        return 1;
    }

    @Override
    protected EntryBean create(Authority authority) {
        FileBean bean = new FileBean();
        // Copies the authority's path as is, null included.
        bean.setPath(authority.getPath());
        return bean;
    }
}
