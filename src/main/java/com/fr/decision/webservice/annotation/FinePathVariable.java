/*
 * Runtime-kept parameter annotation whose value names the URI template variable to bind; it has no
 * default and must be given.
 */
package com.fr.decision.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A URI template variable, bound like PathVariable.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FinePathVariable {

    String value();
}
