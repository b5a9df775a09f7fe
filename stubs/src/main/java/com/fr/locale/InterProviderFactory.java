// Stand-in for the framework's localised texts: no texts are installed, so a key comes back as itself.
package com.fr.locale;

public class InterProviderFactory {

    private static final InterProvider PROVIDER = new InterProvider();

    private InterProviderFactory() {
    }

    public static InterProvider getProvider() {
        return PROVIDER;
    }

    public static InterProvider getFrontProvider() {
        return PROVIDER;
    }
}
