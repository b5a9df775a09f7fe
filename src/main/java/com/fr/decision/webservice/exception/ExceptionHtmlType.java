/*
 * Each constant holds the absolute resource path of its HTML template, fixed at compile time and
 * returned unchanged by htmlUrl.
 */
package com.fr.decision.webservice.exception;

/**
 * The page templates for error pages: a brief one for unavailable services, a detailed one for errors.
 */
public enum ExceptionHtmlType {
    BRIEF_HTML("/com/fr/decision/webservice/exception/brief.html"),
    DETAIL_HTML("/com/fr/decision/webservice/exception/detail.html");

    private final String htmlUrl;

    ExceptionHtmlType(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    public String htmlUrl() {
        return htmlUrl;
    }
}
