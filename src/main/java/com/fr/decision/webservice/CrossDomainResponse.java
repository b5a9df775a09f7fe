/*
 * Fluent holder for a JSONP reply: a callback name plus an insertion-ordered parameter map,
 * started by create or error and filled by chained calls.
 */
package com.fr.decision.webservice;

import com.fr.intelligence.IntelligenceRuntimeException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to a cross-domain (JSONP) call: the callback function's name and the parameters handed to it.
 */
public class CrossDomainResponse {

    private String callbackFuncName;
    /**
     * The linked map keeps parameters in the order they were added. Putting a key again replaces
     * its value but keeps its first position.
     */
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();

    private CrossDomainResponse() {
    }

    public static CrossDomainResponse create() {
        return new CrossDomainResponse();
    }

    public static CrossDomainResponse error(Exception e, String callbackFuncName) {
        // A failure always holds status fail, then errorCode only for an
        // IntelligenceRuntimeException, then errorMsg, in that order. For example, a
        // TimeoutLifecycleSessionException gives status, errorCode and errorMsg. errorMsg is null
        // when the exception has no message.
        CrossDomainResponse response = create().callbackFuncName(callbackFuncName).parameter("status", "fail");
        if (e instanceof IntelligenceRuntimeException) {
            response.parameter("errorCode", ((IntelligenceRuntimeException) e).errorCode());
        }
        return response.parameter("errorMsg", e.getMessage());
    }

    public CrossDomainResponse callbackFuncName(String callbackFuncName) {
        this.callbackFuncName = callbackFuncName;
        return this;
    }

    public CrossDomainResponse parameter(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public String getCallbackFuncName() {
        return callbackFuncName;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
