/*
 * A mutable tree node that caches the id map of its subtree. addChild links child and parent both
 * ways and drops the cache of this node and of every ancestor. The next getAllNodeMapWithCache
 * call rebuilds the map.
 */
package com.fr.decision.authority.base;

import com.fr.decision.authority.base.constant.AuthorityValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of an authority tree (directory entries, home pages), with the authority value computed
 * for it.
 */
public class AuthorityTreeNode {

    private final String id;
    private final List<AuthorityTreeNode> children = new ArrayList<AuthorityTreeNode>();
    /**
     * Set on the child by addChild; null for a root.
     */
    private AuthorityTreeNode parent;
    private AuthorityValue value;
    /**
     * Null until first asked for, and again after any addChild in the subtree.
     */
    private Map<String, AuthorityTreeNode> allNodeMap;

    public AuthorityTreeNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setValue(AuthorityValue value) {
        this.value = value;
    }

    public void addChild(AuthorityTreeNode child) {
        children.add(child);
        child.parent = this;
        // Walks up through the parents because a new node also changes every ancestor's subtree;
        // for example, adding under C in A > B > C clears C, B and A.
        for (AuthorityTreeNode node = this; node != null; node = node.parent) {
            node.allNodeMap = null;
        }
    }

    /**
     * This node and every node below it, by id. Built once and kept until the subtree changes.
     */
    public Map<String, AuthorityTreeNode> getAllNodeMapWithCache() {
        // Read once into a local, so the method returns the map it checked even if addChild clears
        // the field in between.
        Map<String, AuthorityTreeNode> map = allNodeMap;
        if (map == null) {
            map = new HashMap<String, AuthorityTreeNode>();
            collect(map);
            allNodeMap = map;
        }
        return map;
    }

    /**
     * The ids of this node and every node below it.
     */
    public Set<String> getAllNodeIdSet() {
        // A copy, so callers can change it without touching the cached map.
        return new HashSet<String>(getAllNodeMapWithCache().keySet());
    }

    private void collect(Map<String, AuthorityTreeNode> map) {
        // Pre-order, a node before its children; when ids repeat, the node visited last stays in
        // the map.
        map.put(id, this);
        for (AuthorityTreeNode child : children) {
            child.collect(map);
        }
    }
}
