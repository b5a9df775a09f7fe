/*
 * Expansion rule whose integer value is 1; handleExpansion opens every entry bean it gets, and
 * logDetailKey gives the log key for this choice.
 */
package com.fr.decision.webservice.v10.entry.expansion;

import com.fr.decision.config.DirectoryConfig;
import com.fr.decision.webservice.bean.entry.EntryBean;

/**
 * Every directory starts open (value 1).
 */
public class AllOpenExpansionType extends BaseExpansionType {

    public static final AllOpenExpansionType KEY = new AllOpenExpansionType();

    private AllOpenExpansionType() {
    }

    @Override
    public int toInteger() {
        return 1;
    }

    @Override
    public void handleExpansion(EntryBean entryBean, DirectoryConfig config) {
        // The directory config is not consulted; every bean is set open.
        entryBean.setOpen(true);
    }

    @Override
    public String logDetailKey() {
        return "Dec-Look_Entry_Expansion_All_Open";
    }
}
