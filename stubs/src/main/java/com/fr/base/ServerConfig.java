// Replacement for the framework's server configuration, held in memory with the platform's defaults.
package com.fr.base;

import com.fr.config.Configuration;

public class ServerConfig extends Configuration {

    private static final ServerConfig INSTANCE = new ServerConfig();

    private volatile String contextPath = "/webroot";
    private volatile String servletName = "decision";
    private volatile String serverCharset = "UTF-8";
    private volatile String cookiePath = "/";
    private volatile boolean tokenFromCookie = false;

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    /**
     * The URL pattern of the platform's servlet, e.g. "/decision/*".
     */
    public String getServletMapping() {
        return "/" + servletName + "/*";
    }

    public String getServerCharset() {
        return serverCharset;
    }

    public void setServerCharset(String serverCharset) {
        this.serverCharset = serverCharset;
    }

    public String getCookiePath() {
        return cookiePath;
    }

    public boolean isTokenFromCookie() {
        return tokenFromCookie;
    }
}
