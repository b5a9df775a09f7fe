package com.fr.decision.webservice.interceptor.handler;

/**
 * The platform's hyperlink checker for entries; see HyperlinkChecker.
 */
public class DecisionEntryHyperlinkChecker implements HyperlinkChecker {
}
