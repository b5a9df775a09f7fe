/*
 * Enum of the places a request may carry its login token; each constant reads one of them from the
 * request and gives back what it finds.
 */
package com.fr.decision.webservice.v10.login;

import com.fr.data.NetworkHelper;

import javax.servlet.http.HttpServletRequest;

/**
 * Where a request carries its login token.
 */
public enum TokenResource {

    /**
     * The "Authorization" header, with or without the "Bearer " prefix.
     */
    HEADER {
        @Override
        public String getToken(HttpServletRequest request) {
            String token = request.getHeader("Authorization");
            // The prefix test ignores case, so "bearer abc" gives "abc". A bare "Bearer" without
            // the space is returned unchanged, as is any header without the prefix, and a missing
            // header gives null.
            if (token != null && token.regionMatches(true, 0, BEARER, 0, BEARER.length())) {
                token = token.substring(BEARER.length()).trim();
            }
            return token;
        }
    },

    /**
     * The "fine_auth_token" cookie.
     */
    COOKIE {
        @Override
        public String getToken(HttpServletRequest request) {
            return NetworkHelper.getTokenFromCookie(request);
        }
    },

    /**
     * The "fine_auth_token" request parameter.
     */
    PARAMETER {
        @Override
        public String getToken(HttpServletRequest request) {
            return request.getParameter("fine_auth_token");
        }
    };

    /**
     * The trailing space belongs to the prefix, so it is cut off together with the word.
     */
    private static final String BEARER = "Bearer ";

    /**
     * @return the token, or null when this place holds none
     */
    public abstract String getToken(HttpServletRequest request);
}
