/*
 * An eagerly created singleton whose prepare and saveHyperLinkToken methods have empty bodies.
 * Calling them in any order, any number of times, changes nothing.
 */
package com.fr.decision.webservice.interceptor.handler;

/**
 * The hyperlink tokens a request hands out, to be saved when it ends. They come with report pages, which this
 * program does not serve: a request hands out none, so there is nothing to prepare or save.
 */
public class HyperlinkTokenSaveHelper {

    private static final HyperlinkTokenSaveHelper INSTANCE = new HyperlinkTokenSaveHelper();

    public static HyperlinkTokenSaveHelper getInstance() {
        return INSTANCE;
    }

    private HyperlinkTokenSaveHelper() {
    }

    public void prepare() {
    }

    public void saveHyperLinkToken() {
    }
}
