package com.fr.decision.sync;

/**
 * What a user sync does when a name in the data set belongs to a platform record from another
 * source, such as one created by hand.
 */
public enum SourceConflictStrategy {
    /**
     * The platform record is taken over by the sync.
     */
    COVER,
    /**
     * The data set's record fails and the platform record stays as it is.
     */
    IGNORE,
    /**
     * Records from other sources are removed before the sync.
     */
    CLEAR
}
