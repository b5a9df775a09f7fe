/*
 * Answers every request it is mapped to with a 404 and never invokes the chain, so nothing
 * downstream sees the request.
 */
package com.fr.decision.webservice.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Guards the plugin store's pages and scripts. The plugin store is not part of this program, so every
 * request for them is answered 404 here and reaches no servlet.
 */
public class PluginStoreFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    /**
     * Leaving chain.doFilter uncalled is what ends the request here; sendError commits the error
     * response itself.
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException {
        ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND, "The plugin store is not available");
    }

    @Override
    public void destroy() {
    }
}
