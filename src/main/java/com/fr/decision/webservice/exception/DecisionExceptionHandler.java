/*
 * Registered as controller advice, so Spring calls handle for any exception a controller throws
 * and writes the returned Response as the body.
 */
package com.fr.decision.webservice.exception;

import com.fr.decision.webservice.Response;
import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.log.FineLoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Turns an exception thrown by a controller into a Response carrying its error code.
 */
@ControllerAdvice
public class DecisionExceptionHandler {

    /**
     * The code of an exception that has none of its own.
     */
    public static final String GENERAL_ERROR_CODE = "21300000";

    @ExceptionHandler(Exception.class)
    @ResponseBody
    public Response handle(Exception e) {
        // Exceptions that carry their own code are passed back with that code and are not logged.
        // Everything else is logged with its stack trace and reported under the general code, with
        // a null message if the exception has none.
        if (e instanceof IntelligenceRuntimeException) {
            return Response.error(((IntelligenceRuntimeException) e).errorCode(), e.getMessage());
        }
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
        return Response.error(GENERAL_ERROR_CODE, e.getMessage());
    }
}
