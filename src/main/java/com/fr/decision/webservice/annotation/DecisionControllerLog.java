/*
 * Runtime-kept method annotation that describes the operation record for each call. type, item and
 * operate must always be given, while recordParam defaults to true.
 */
package com.fr.decision.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An operation record is written for each call: module type, item, operation and, when
 * recordParam, the call's parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DecisionControllerLog {

    String type();

    String item();

    String operate();

    boolean recordParam() default true;
}
