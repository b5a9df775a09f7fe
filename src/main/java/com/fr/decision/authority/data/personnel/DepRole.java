/*
 * Holds one department role as a department id and a post id, plus its full path. Fluent setters
 * return this, and the id and operation types are set through the inherited record.
 */
package com.fr.decision.authority.data.personnel;

import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.BaseUserDataRecord;

/**
 * A department role: a department (postId "") or a post in a department. The root has both ids empty.
 */
public class DepRole extends BaseUserDataRecord {

    /**
     * Neither id is checked or given a default here, so both start null. fullPath is different: it
     * starts as "".
     */
    private String departmentId;

    private String postId;

    private String fullPath = "";

    public DepRole id(String id) {
        setId(id);
        return this;
    }

    public DepRole creationType(OperationType creationType) {
        setCreationType(creationType);
        return this;
    }

    public DepRole lastOperationType(OperationType lastOperationType) {
        setLastOperationType(lastOperationType);
        return this;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public DepRole departmentId(String departmentId) {
        this.departmentId = departmentId;
        return this;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public DepRole postId(String postId) {
        this.postId = postId;
        return this;
    }

    public String getFullPath() {
        return fullPath;
    }

    /**
     * Writes the same field as the fluent fullPath method. Nothing here derives the path from
     * departmentId or postId, so whoever changes the ids must also update the path.
     */
    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public DepRole fullPath(String fullPath) {
        this.fullPath = fullPath;
        return this;
    }
}
