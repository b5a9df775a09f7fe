/*
 * Runtime-kept field annotation naming the record's type, item and resource, plus the operate type
 * that turns the changed value into record text.
 */
package com.fr.decision.webservice.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a configuration field whose change is recorded as an operation on resource.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DecisionConfigRecord {

    String type();

    String item();

    String resource();

    OperateType operateType() default OperateType.VALUE;

    String operateValue() default "";

    enum OperateType {
        VALUE;

        public String parseOperateValue(Object value, String operateValue) {
            // Uses String.valueOf, so a null value becomes the text null rather than throwing.
            return String.valueOf(value);
        }
    }
}
