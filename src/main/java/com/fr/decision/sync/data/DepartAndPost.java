/*
 * Identifies a department role by department id and post id; a null post id is stored as an empty
 * string, so a department's own role has a single key. The creation type and full path are mutable
 * extras outside equals and hashCode, so updating them on an instance used as a map key does not
 * move it.
 */
package com.fr.decision.sync.data;

import com.fr.decision.authority.base.constant.type.operation.OperationType;

import java.util.Objects;

/**
 * The key of a department role: department id and post id ("" for the department's own role).
 * Equality uses the two ids only, so the creation type and path may change while it is a map key.
 */
public class DepartAndPost {

    private final String departmentId;
    private final String postId;
    private OperationType type;
    private String fullPath;

    public DepartAndPost(String departmentId, String postId, OperationType type) {
        this.departmentId = departmentId;
        // Example: new DepartAndPost("d1", null, t) equals new DepartAndPost("d1", "", t2),
        // whatever t and t2 are.
        this.postId = postId == null ? "" : postId;
        this.type = type;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getPostId() {
        return postId;
    }

    public OperationType getType() {
        return type;
    }

    public void setType(OperationType type) {
        this.type = type;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DepartAndPost)) {
            return false;
        }
        DepartAndPost other = (DepartAndPost) o;
        // departmentId is not normalised and may be null; Objects.equals treats two nulls as
        // equal.
        return Objects.equals(departmentId, other.departmentId) && Objects.equals(postId, other.postId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(departmentId, postId);
    }
}
