// Replacement for the framework's browser detection from the request headers.
package com.fr.web;

import javax.servlet.http.HttpServletRequest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Browser {

    // Checked in order: Edge and Opera carry "Chrome" too, Chrome carries "Safari".
    private static final String[] NAMES = {"Edge", "Opera", "Firefox", "Chrome", "Safari", "IE", "IE"};
    private static final Pattern[] VERSIONS = {
            Pattern.compile("Edg(?:e|A|iOS)?/([\\d.]+)"),
            Pattern.compile("OPR/([\\d.]+)"),
            Pattern.compile("Firefox/([\\d.]+)"),
            Pattern.compile("Chrome/([\\d.]+)"),
            Pattern.compile("Version/([\\d.]+).*Safari/"),
            Pattern.compile("MSIE ([\\d.]+)"),
            Pattern.compile("Trident/.*rv:([\\d.]+)")
    };

    private final String name;
    private final String version;
    private final boolean gzip;

    private Browser(String name, String version, boolean gzip) {
        this.name = name;
        this.version = version;
        this.gzip = gzip;
    }

    public static Browser resolve(HttpServletRequest req) {
        String agent = req.getHeader("User-Agent");
        String encoding = req.getHeader("Accept-Encoding");
        boolean gzip = encoding != null && encoding.toLowerCase().contains("gzip");
        if (agent != null) {
            for (int i = 0; i < NAMES.length; i++) {
                Matcher m = VERSIONS[i].matcher(agent);
                if (m.find()) {
                    return new Browser(NAMES[i], m.group(1), gzip);
                }
            }
        }
        return new Browser("Unknown", "", gzip);
    }

    /**
     * True when the request accepts gzip encoded answers.
     */
    public boolean supportGzip() {
        return gzip;
    }

    @Override
    public String toString() {
        return version.isEmpty() ? name : name + " " + version;
    }
}
