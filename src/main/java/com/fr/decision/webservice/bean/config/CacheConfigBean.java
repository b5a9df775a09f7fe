/*
 * Holds cache limits: an int maximum count, a principle string, and two long durations for idle
 * and live time, each stored and returned unchanged.
 */
package com.fr.decision.webservice.bean.config;

/**
 * The cache of shared data sets: its size, eviction principle and lifetimes in seconds.
 */
public class CacheConfigBean {

    private int sharingDataSetMax;
    private String cachePrinciple;
    /**
     * A long with no checks, so zero or negative values pass straight through to whatever reads
     * them.
     */
    private long idleMax;
    private long liveMax;

    public int getSharingDataSetMax() {
        return sharingDataSetMax;
    }

    public void setSharingDataSetMax(int sharingDataSetMax) {
        this.sharingDataSetMax = sharingDataSetMax;
    }

    public String getCachePrinciple() {
        return cachePrinciple;
    }

    public void setCachePrinciple(String cachePrinciple) {
        this.cachePrinciple = cachePrinciple;
    }

    public long getIdleMax() {
        return idleMax;
    }

    public void setIdleMax(long idleMax) {
        this.idleMax = idleMax;
    }

    public long getLiveMax() {
        return liveMax;
    }

    public void setLiveMax(long liveMax) {
        this.liveMax = liveMax;
    }
}
