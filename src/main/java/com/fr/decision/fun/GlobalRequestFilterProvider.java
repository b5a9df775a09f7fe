/*
 * Describes a servlet filter a plugin adds: its name, its URL patterns, its init parameters, and
 * either an outside filter class or its own filter methods. Providers are ordered by compareTo.
 */
package com.fr.decision.fun;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet filter a plugin adds to the container. Filters are registered in the providers' natural order.
 */
public interface GlobalRequestFilterProvider extends Comparable<GlobalRequestFilterProvider> {

    String filterName();

    /**
     * The URL patterns the container maps this filter to.
     */
    String[] urlPatterns();

    /**
     * @return init parameters for the filter, or null for none
     */
    Map<String, String> initializationParameters();

    /**
     * @return the class the container instantiates as the filter, or blank when this provider filters itself
     */
    String externalFilterClassName();

    void init(FilterConfig filterConfig) throws ServletException;

    /**
     * Receives the chain, so the provider decides whether the request goes on.
     */
    void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException;

    void destroy();
}
