/*
 * Carries an array of entry ids, empty rather than null until setRemoveEntryIds replaces it.
 */
package com.fr.decision.webservice.bean.entry;

/**
 * The entries to remove.
 */
public class EntryUpdateBean {

    private String[] removeEntryIds = new String[0];

    public String[] getRemoveEntryIds() {
        return removeEntryIds;
    }

    public void setRemoveEntryIds(String[] removeEntryIds) {
        this.removeEntryIds = removeEntryIds;
    }
}
