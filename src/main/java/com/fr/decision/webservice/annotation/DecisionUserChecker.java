/*
 * Runtime-kept method annotation naming which parameters hold the targets to check and how to
 * check them. roleCheckerType defaults to USER, and targetIndex has no default, so it must always
 * be given.
 */
package com.fr.decision.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The caller must manage the targets: the method parameters at targetIndex, counted from 1,
 * checked with roleCheckerType.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DecisionUserChecker {

    RoleCheckerType roleCheckerType() default RoleCheckerType.USER;

    int[] targetIndex();
}
