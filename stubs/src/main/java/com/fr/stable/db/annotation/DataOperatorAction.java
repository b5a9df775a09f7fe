// Replacement for the framework's data operation marker.
package com.fr.stable.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataOperatorAction {

    ActionType actionType();

    enum ActionType {
        DML, QUERY
    }
}
