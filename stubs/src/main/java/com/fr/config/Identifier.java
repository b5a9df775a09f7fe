// Replacement for the framework's annotation that names a configuration field.
package com.fr.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Identifier {

    String value();

    String name() default "";

    String description() default "";

    String group() default "";

    boolean restart() default false;

    boolean encrypted() default false;

    Status status() default Status.SHOW;
}
