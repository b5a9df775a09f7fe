/*
 * Runtime-kept annotation for types and methods that names the module whose visit right a caller
 * needs. refer defaults to empty, and required defaults to true.
 */
package com.fr.decision.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The management module (refer) a caller needs visit rights for. On a method, required = false
 * lets any logged-in user through.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface VisitRefer {

    String refer() default "";

    boolean required() default true;
}
