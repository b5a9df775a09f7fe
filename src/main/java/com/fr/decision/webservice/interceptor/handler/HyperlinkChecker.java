package com.fr.decision.webservice.interceptor.handler;

import javax.servlet.http.HttpServletRequest;

/**
 * Whether a request that opens an entry through a hyperlink may open it.
 */
public interface HyperlinkChecker {

    boolean check(HttpServletRequest request, String entryId);
}
