// Replacement for the framework's request helpers: client device, token cookie, request address.
package com.fr.data;

import com.fr.stable.web.Device;
import org.springframework.web.util.WebUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import java.util.Locale;

public class NetworkHelper {

    private static final String TOKEN_COOKIE = "fine_auth_token";

    private NetworkHelper() {
    }

    /**
     * The device named by the User-Agent header: tablets are pads, other mobile agents phones,
     * everything else (a missing header too) a pc.
     */
    public static Device getDevice(HttpServletRequest req) {
        String agent = req.getHeader("User-Agent");
        if (agent == null) {
            return Device.pc;
        }
        agent = agent.toLowerCase(Locale.ROOT);
        if (agent.contains("ipad") || agent.contains("tablet") || (agent.contains("android") && !agent.contains("mobile"))) {
            return Device.pad;
        }
        if (agent.contains("iphone") || agent.contains("android") || agent.contains("mobile")) {
            return Device.phone;
        }
        return Device.pc;
    }

    public static String getTokenFromCookie(HttpServletRequest req) {
        Cookie cookie = WebUtils.getCookie(req, TOKEN_COOKIE);
        return cookie == null ? null : cookie.getValue();
    }

    public static String getOriginalURL(HttpServletRequest req) {
        return getOriginalURL(req, true);
    }

    /**
     * The address the client asked for, with its query string when withQuery is set.
     */
    public static String getOriginalURL(HttpServletRequest req, boolean withQuery) {
        StringBuffer url = req.getRequestURL();
        if (withQuery && req.getQueryString() != null) {
            url.append('?').append(req.getQueryString());
        }
        return url.toString();
    }
}
