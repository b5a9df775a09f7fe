package com.fr.decision.webservice.interceptor.handler;

/**
 * Would let a request open an entry through a hyperlink. Nothing in this program hands out hyperlinks to entries
 * (see HyperlinkTokenSaveHelper), so no request is checked for one.
 */
public interface HyperlinkChecker {
}
