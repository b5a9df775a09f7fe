/*
 * Checks post records with the shared id rules only, adding no rule of its own.
 */
package com.fr.decision.sync.work.check.impl;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.Post;
import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.cache.OneToOneCache;
import com.google.common.collect.BiMap;

public class PostIdChecker extends AbstractIdChecker<Post> {

    /**
     * Passes every argument straight to the base checker, so posts fail or cover exactly as the
     * base rules decide.
     */
    public PostIdChecker(OperationType operationType, SourceConflictStrategy strategy, boolean hasIdColumn,
                         OneToOneCache<String, Post> syncData, OneToOneCache<String, Post> platformData,
                         BiMap<String, String> softDataMap) {
        super(operationType, strategy, hasIdColumn, syncData, platformData, softDataMap);
    }
}
