/*
 * Wraps a department or a post so both can sit in one tree. A non-null post makes the node a post
 * node whatever department is set, and getId and getParentId choose their source from that. The
 * class holds no logic beyond those two choices.
 */
package com.fr.decision.authority.data;

import java.util.List;

/**
 * A node of the department-post tree: a department, or a post inside a department (given by
 * postDepartmentId, or else by the department set beside the post).
 */
public class DepItem {

    private Department department = null;

    private Post post = null;

    private String postDepartmentId = null;

    private List<String> parentNames = null;

    /**
     * Decided only by post, so a node with neither a department nor a post still counts as a
     * department.
     */
    public boolean isDepartment() {
        return post == null;
    }

    /**
     * The department's id, or the post's id for a post node.
     */
    public String getId() {
        // The post is checked first. With neither a post nor a department set, the result is null.
        if (post != null) {
            return post.getId();
        }
        return department != null ? department.getId() : null;
    }

    /**
     * The parent department's id, or the holding department's id for a post node.
     */
    public String getParentId() {
        if (post == null) {
            // A department node returns its department's parentId, or null when no department is
            // set.
            return department != null ? department.getParentId() : null;
        }
        // For a post node, an explicit postDepartmentId wins, and the department's id is the
        // fallback. For example, post P with department D and no postDepartmentId gives D's id,
        // and with neither set the result is null.
        return postDepartmentId != null || department == null ? postDepartmentId : department.getId();
    }

    public Department getDepartment() {
        return department;
    }

    public void setDepartment(Department department) {
        this.department = department;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public void setPostDepartmentId(String postDepartmentId) {
        this.postDepartmentId = postDepartmentId;
    }

    /**
     * The names of the departments above this node, root first.
     */
    public List<String> getParentNames() {
        return parentNames;
    }

    public void setParentNames(List<String> parentNames) {
        this.parentNames = parentNames;
    }
}
