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

    /**
     * For SWITCH: the texts for on and off, separated by a comma.
     */
    String operateValue() default "";

    enum OperateType {
        VALUE {
            @Override
            public String parseOperateValue(Object value, String operateValue) {
                return String.valueOf(value);
            }
        },
        SWITCH {
            @Override
            public String parseOperateValue(Object value, String operateValue) {
                String[] texts = operateValue.split(",", 2);
                boolean on = Boolean.parseBoolean(String.valueOf(value));
                return texts.length < 2 ? String.valueOf(on) : texts[on ? 0 : 1];
            }
        };

        public abstract String parseOperateValue(Object value, String operateValue);
    }
}
