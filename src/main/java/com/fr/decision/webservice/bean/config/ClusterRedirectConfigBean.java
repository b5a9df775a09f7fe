/*
 * Holds three int settings for cluster redirects: a socket timeout, a maximum number of tries on
 * an error status and a maximum block timeout.
 */
package com.fr.decision.webservice.bean.config;

/**
 * The cluster redirect timeouts in seconds and the number of tries on an error status.
 */
public class ClusterRedirectConfigBean {

    private int socketTimeout;
    /**
     * A count, not a duration; unset it reads 0, and no setter rejects negative values.
     */
    private int maxErrorStatusTryTime;
    private int maxBlockTimeout;

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getMaxErrorStatusTryTime() {
        return maxErrorStatusTryTime;
    }

    public void setMaxErrorStatusTryTime(int maxErrorStatusTryTime) {
        this.maxErrorStatusTryTime = maxErrorStatusTryTime;
    }

    public int getMaxBlockTimeout() {
        return maxBlockTimeout;
    }

    public void setMaxBlockTimeout(int maxBlockTimeout) {
        this.maxBlockTimeout = maxBlockTimeout;
    }
}
