/*
 * Carries one move request: the target directory, the entry to place the moved ones after, and the
 * ids of the entries that move.
 */
package com.fr.decision.webservice.bean.entry;

/**
 * Moves entries under a target directory, after the entry prevId (first when empty).
 */
public class EntryMoveBean {

    private String targetId;
    private String prevId;
    /**
     * Empty, not null, until set, so callers can loop over it without a null check.
     */
    private String[] moveEntryIds = new String[0];

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getPrevId() {
        return prevId;
    }

    public void setPrevId(String prevId) {
        this.prevId = prevId;
    }

    public String[] getMoveEntryIds() {
        return moveEntryIds;
    }

    public void setMoveEntryIds(String[] moveEntryIds) {
        this.moveEntryIds = moveEntryIds;
    }
}
