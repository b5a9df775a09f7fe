// Replacement for the framework's web helpers.
package com.fr.web.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class WebUtils {

    private WebUtils() {
    }

    /**
     * @return the request parameter, or null when the request has none by that name
     */
    public static String getHTTPRequestParameter(HttpServletRequest request, String name) {
        return request.getParameter(name);
    }

    public static void printAsString(HttpServletResponse response, String text) throws IOException {
        PrintWriter writer = response.getWriter();
        writer.print(text);
        writer.flush();
    }

    /**
     * @return the locale the request prefers (Accept-Language), or the server's default
     */
    public static Locale getLocale(HttpServletRequest request) {
        return request.getLocale();
    }
}
