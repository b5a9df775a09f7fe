/*
 * Holds a single string, appMsgProxy, which is null until set.
 */
package com.fr.decision.webservice.bean.mobile;

public class AppMsgProxyBean {

    private String appMsgProxy;

    public String getAppMsgProxy() {
        return appMsgProxy;
    }

    public void setAppMsgProxy(String appMsgProxy) {
        this.appMsgProxy = appMsgProxy;
    }
}
