// Replacement for the framework's locale scope: whether texts serve the server or the web pages.
package com.fr.locale;

public enum LocaleScope {
    SERVER, WEB
}
