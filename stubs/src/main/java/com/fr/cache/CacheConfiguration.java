// Replacement for the data-set cache's settings: size, eviction policy and lifetimes.
package com.fr.cache;

public class CacheConfiguration {

    public enum EvictionPolicy {
        LRU, LFU, FIFO
    }

    private int maxElementsInMemory = 10000;
    private EvictionPolicy memoryStoreEvictionPolicy = EvictionPolicy.LRU;
    private long timeToIdleSeconds = 0;
    private long timeToLiveSeconds = 0;

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public void setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
    }

    public EvictionPolicy getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    /**
     * Any letter case; an unknown policy is refused.
     */
    public void setMemoryStoreEvictionPolicy(String policy) {
        this.memoryStoreEvictionPolicy = EvictionPolicy.valueOf(policy.trim().toUpperCase());
    }

    public long getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void setTimeToIdleSeconds(long timeToIdleSeconds) {
        this.timeToIdleSeconds = timeToIdleSeconds;
    }

    public long getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(long timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }
}
