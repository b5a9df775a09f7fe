package com.fr.decision.sync;

/**
 * What a user sync does with platform records the data set no longer holds.
 */
public enum Strategy {
    /**
     * Records of this sync missing from the data set are removed (kept as soft data).
     */
    FULL_COVER,
    /**
     * Records are only added and updated.
     */
    INCREMENTAL_UPDATE
}
