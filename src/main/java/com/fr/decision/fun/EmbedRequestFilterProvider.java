/*
 * A plugin hook shaped like a servlet filter, with init and destroy around repeated filter calls.
 */
package com.fr.decision.fun;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Looks at every request to the platform's servlet before it is served.
 */
public interface EmbedRequestFilterProvider {

    void init(FilterConfig filterConfig);

    /**
     * It gets no FilterChain, so it cannot pass the request on itself.
     */
    void filter(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

    void destroy();
}
