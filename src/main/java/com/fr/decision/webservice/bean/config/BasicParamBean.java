/*
 * Holds basic server parameters as independent mutable fields that a caller fills with setters and
 * reads back unchanged; no setter validates or normalises its value. Besides the charset, servlet
 * path name, gzip and first-day-of-week settings, it carries a proxy flag, the request ports and a
 * socket context. It also carries a protocol string with key store name, password and format
 * strings, all of which travel together with the other settings.
 */
package com.fr.decision.webservice.bean.config;

/**
 * The basic server settings: charset, servlet name, gzip, first day of week, cloud centre and the
 * web socket.
 */
public class BasicParamBean {

    private String serverCharSet;
    private String servletPathName;
    private boolean supportGzip;
    /**
     * A flag separate from the others; nothing here links it to the proxy or cloud settings.
     */
    private boolean transferred;
    private boolean cloudCenter;
    /**
     * A plain int with no range check, so any number passes and an unset bean reads 0.
     */
    private int firstDayOfWeek;
    private boolean usingProxy;
    /**
     * A boxed Integer array, so single entries may be null as well as the array itself, which is
     * null until set.
     */
    private Integer[] requestPort;
    /**
     * Null until set; the bean does not derive it from the servlet path or the protocol.
     */
    private String socketContext;
    /**
     * A free string; no enum restricts its values here.
     */
    private String protocol;
    private String keyStore;
    private String keyStorePassword;
    /**
     * The name, password and format of the key store are three separate strings, and the bean
     * never checks that they belong together.
     */
    private String keyStoreFormat;

    public String getServerCharSet() {
        return serverCharSet;
    }

    public void setServerCharSet(String serverCharSet) {
        this.serverCharSet = serverCharSet;
    }

    public String getServletPathName() {
        return servletPathName;
    }

    public void setServletPathName(String servletPathName) {
        this.servletPathName = servletPathName;
    }

    public boolean isSupportGzip() {
        return supportGzip;
    }

    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip = supportGzip;
    }

    public boolean isTransferred() {
        return transferred;
    }

    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }

    public boolean isCloudCenter() {
        return cloudCenter;
    }

    public void setCloudCenter(boolean cloudCenter) {
        this.cloudCenter = cloudCenter;
    }

    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    public boolean isUsingProxy() {
        return usingProxy;
    }

    public void setUsingProxy(boolean usingProxy) {
        this.usingProxy = usingProxy;
    }

    public Integer[] getRequestPort() {
        return requestPort;
    }

    public void setRequestPort(Integer[] requestPort) {
        this.requestPort = requestPort;
    }

    public String getSocketContext() {
        return socketContext;
    }

    public void setSocketContext(String socketContext) {
        this.socketContext = socketContext;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(String keyStore) {
        this.keyStore = keyStore;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public String getKeyStoreFormat() {
        return keyStoreFormat;
    }

    public void setKeyStoreFormat(String keyStoreFormat) {
        this.keyStoreFormat = keyStoreFormat;
    }
}
