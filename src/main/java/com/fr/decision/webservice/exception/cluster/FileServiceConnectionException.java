/*
 * Takes its message from the caller instead of a localized key, and the handler returns that
 * message with the fixed code.
 */
package com.fr.decision.webservice.exception.cluster;

import com.fr.intelligence.IntelligenceRuntimeException;

public class FileServiceConnectionException extends IntelligenceRuntimeException {

    public FileServiceConnectionException(String message) {
        super(message);
    }

    @Override
    public String errorCode() {
        return "21301103";
    }
}
