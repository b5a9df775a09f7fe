/*
 * Sorts a request into PC, APP or H5 from the device and a terminal marker sent by the client.
 */
package com.fr.decision.mobile.terminal;

import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;

/**
 * The kind of client a login comes from: a computer's browser, the mobile app, or a mobile browser (H5).
 */
public enum TerminalHandler {
    PC, APP, H5;

    static final String TERMINAL = "terminal";

    /**
     * The app names itself in the "terminal" header or parameter; other mobile clients are browsers.
     */
    public static TerminalHandler getTerminal(HttpServletRequest request, Device device) {
        // A missing device counts as a computer.
        if (device == null || !device.isMobile()) {
            return PC;
        }
        // The header wins; the parameter is read only when no header is sent.
        String terminal = request.getHeader(TERMINAL);
        if (terminal == null) {
            terminal = request.getParameter(TERMINAL);
        }
        // Matches "app" in any capitalisation; a missing or other value gives H5.
        return APP.name().equalsIgnoreCase(terminal) ? APP : H5;
    }
}
