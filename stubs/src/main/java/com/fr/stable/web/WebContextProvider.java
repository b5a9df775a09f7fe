// Replacement for the framework's web context interface: who a session belongs to and where from.
package com.fr.stable.web;

public interface WebContextProvider {

    String getUserName();

    /**
     * The client's IP address.
     */
    String getAddress();

    /**
     * The client's browser, as Browser.resolve(request).toString() gives it.
     */
    String getBrowser();
}
