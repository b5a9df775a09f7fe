// Replacement for the framework's daily call limits of the connection tests, held in memory.
package com.fr.config;

public class UrlTokenLimiterConfig extends Configuration {

    private static final UrlTokenLimiterConfig INSTANCE = new UrlTokenLimiterConfig();

    private volatile int ftpTestTokenlimiter = 100;
    private volatile int redisTestTokenlimiter = 100;

    private UrlTokenLimiterConfig() {
    }

    public static UrlTokenLimiterConfig getInstance() {
        return INSTANCE;
    }

    public int getFtpTestTokenlimiter() {
        return ftpTestTokenlimiter;
    }

    public int getRedisTestTokenlimiter() {
        return redisTestTokenlimiter;
    }
}
