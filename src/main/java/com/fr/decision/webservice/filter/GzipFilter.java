/*
 * Servlet filter that asks WebServiceUtils for a gzip wrapper around the response and passes that
 * wrapper down the chain instead of the raw response. A null wrapper sends the request through
 * unchanged. When a wrapper was used, its writer or, failing that, its output stream is closed
 * once the chain returns.
 */
package com.fr.decision.webservice.filter;

import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.web.core.gzip.GZIPResponseWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Compresses the response body with gzip for clients that accept it.
 */
public class GzipFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        GZIPResponseWrapper gzip = WebServiceUtils.getGZIPResponseWrapper((HttpServletRequest) request, (HttpServletResponse) response);
        // A null wrapper keeps the request on the plain path, and the early return stops the close
        // below from running on it.
        if (gzip == null) {
            chain.doFilter(request, response);
            return;
        }
        chain.doFilter(request, gzip);
        // Closing what the servlet wrote to finishes the compressed body; the writer refuses once the stream was used.
        try {
            gzip.getWriter().close();
        } catch (IllegalStateException e) {
            gzip.getOutputStream().close();
        }
    }

    @Override
    public void destroy() {
    }
}
