/*
 * Runtime error whose message is supplied entirely by the thrower, with 21300703 as its fixed
 * error code.
 */
package com.fr.decision.webservice.exception.dataset;

import com.fr.intelligence.IntelligenceRuntimeException;

public class DatasetMemoryAlarmException extends IntelligenceRuntimeException {

    public DatasetMemoryAlarmException(String message) {
        super(message);
    }

    @Override
    public String errorCode() {
        return "21300703";
    }
}
