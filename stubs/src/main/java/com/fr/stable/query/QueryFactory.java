// Replacement for the framework's query factory.
package com.fr.stable.query;

import com.fr.stable.query.condition.QueryCondition;

public class QueryFactory {

    public static QueryCondition create() {
        return new QueryCondition();
    }
}
