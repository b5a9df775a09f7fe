// Replacement for the framework's Java version helper.
package com.fr.compatible;

public class Version {

    public static final Version JDK8 = new Version(1.8);
    public static final Version JDK11 = new Version(11);

    private final double version;

    private Version(double version) {
        this.version = version;
    }

    /**
     * The Java version this program runs on, e.g. 1.8 or 17.
     */
    public static Version currVersion() {
        return new Version(Double.parseDouble(System.getProperty("java.specification.version")));
    }

    public double getVersion() {
        return version;
    }
}
