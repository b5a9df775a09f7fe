/*
 * Builds the bean for directory entries: a DirectoryBean marked as a parent.
 * EntryBeanBuilder.build then fills the fields shared by all entries.
 */
package com.fr.decision.webservice.bean.entry.builder;

import com.fr.decision.authority.data.Authority;
import com.fr.decision.webservice.bean.entry.DirectoryBean;
import com.fr.decision.webservice.bean.entry.EntryBean;

/**
 * Directories (expand type 3): parents in the tree.
 */
public class DirectoryBuilder extends EntryBeanBuilder {

    @Override
    public int expandType() {
        return 3;
    }

    @Override
    protected EntryBean create(Authority authority) {
        DirectoryBean bean = new DirectoryBean();
        // Only directories are marked as parents; the other builders leave isParent false.
        bean.setIsParent(true);
        return bean;
    }
}
