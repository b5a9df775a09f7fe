// Replacement for the framework's web session interface.
package com.fr.stable.web;

public interface SessionProvider {

    WebContextProvider getWebContext();
}
