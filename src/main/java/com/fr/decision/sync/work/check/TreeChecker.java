/*
 * Lets a department sync look up, by a row's mark in a tree data set, its parent's dash-joined
 * full name.
 */
package com.fr.decision.sync.work.check;

/**
 * Names the departments of a tree data set by their place in the tree.
 */
public interface TreeChecker {

    /**
     * The full name of the parent of the row with this mark ("HQ-East" for a row under "East"
     * under "HQ"), or null for a root.
     */
    String getFullNameByMark(String mark);

    void clear();
}
