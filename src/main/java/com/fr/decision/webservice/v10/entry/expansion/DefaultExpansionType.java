/*
 * Expansion type for value 0: every parent node it handles is shown closed, whatever the directory
 * configuration holds.
 */
package com.fr.decision.webservice.v10.entry.expansion;

import com.fr.decision.config.DirectoryConfig;
import com.fr.decision.webservice.bean.entry.EntryBean;

/**
 * Directories start closed (value 0).
 */
public class DefaultExpansionType extends BaseExpansionType {

    /**
     * Shared instance, also the fallback that BaseExpansionType.fromInteger returns.
     */
    public static final DefaultExpansionType KEY = new DefaultExpansionType();

    private DefaultExpansionType() {
    }

    @Override
    public int toInteger() {
        return 0;
    }

    @Override
    public void handleExpansion(EntryBean entryBean, DirectoryConfig config) {
        // The config is not read, so the result is closed for every node.
        entryBean.setOpen(false);
    }

    @Override
    public String logDetailKey() {
        return "Dec-Look_Entry_Expansion_Default";
    }
}
