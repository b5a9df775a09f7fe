/*
 * Sends page requests that have no live login to the login page: the requested URL is stored under
 * a new random key in the origin-url store, and that key goes along as the login page's origin
 * parameter.
 */
package com.fr.decision.webservice.interceptor.handler.redirect;

import com.fr.base.TemplateUtils;
import com.fr.data.NetworkHelper;
import com.fr.decision.webservice.bean.authentication.OriginUrlResponseBean;
import com.fr.decision.webservice.interceptor.handler.RequestInterceptorAction;
import com.fr.decision.webservice.utils.DecisionStatusService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.UUID;

/**
 * A page asked for without a live login goes to the login page; the address asked for is kept
 * (30 minutes) under the login page's "origin" parameter, so the login can return to it.
 */
public class RedirectAction implements RequestInterceptorAction {

    /**
     * 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000; the long literal keeps the
     * multiplication in long arithmetic.
     */
    private static final long ORIGIN_MILLIS = 30L * 60 * 1000;

    @Override
    public boolean accept(HttpServletRequest request) {
        String accept = request.getHeader("Accept");
        // Only GET requests whose Accept header names text/html count as page loads; a missing
        // Accept header makes this return false instead of throwing.
        return "GET".equalsIgnoreCase(request.getMethod()) && accept != null && accept.contains("text/html");
    }

    @Override
    public void doAction(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Each redirect gets its own UUID, so concurrent redirects never share a stored origin.
        String origin = UUID.randomUUID().toString();
        DecisionStatusService.originUrlStatusService().put(origin,
                new OriginUrlResponseBean(NetworkHelper.getOriginalURL(request)), null, ORIGIN_MILLIS);
        response.sendRedirect(TemplateUtils.render("${fineServletURL}/login") + "?origin=" + origin);
    }
}
