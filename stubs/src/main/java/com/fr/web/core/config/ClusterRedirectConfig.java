// Replacement for the settings of request redirection between cluster nodes, held in memory.
package com.fr.web.core.config;

import com.fr.config.Configuration;

public class ClusterRedirectConfig extends Configuration {

    private static final ClusterRedirectConfig INSTANCE = new ClusterRedirectConfig();

    private volatile long maxBlockTimeOut = 30000;
    private volatile int maxErrorStatusTryTime = 3;
    private volatile int socketTimeout = 30000;

    public static ClusterRedirectConfig getInstance() {
        return INSTANCE;
    }

    public long getMaxBlockTimeOut() {
        return maxBlockTimeOut;
    }

    public void setMaxBlockTimeOut(long maxBlockTimeOut) {
        this.maxBlockTimeOut = maxBlockTimeOut;
    }

    public int getMaxErrorStatusTryTime() {
        return maxErrorStatusTryTime;
    }

    public void setMaxErrorStatusTryTime(int maxErrorStatusTryTime) {
        this.maxErrorStatusTryTime = maxErrorStatusTryTime;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }
}
