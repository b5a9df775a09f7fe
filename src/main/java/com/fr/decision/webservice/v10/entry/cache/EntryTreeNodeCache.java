/*
 * Builds, per device, a tree of AuthorityTreeNode objects from the id-to-bean map held by
 * EntryTreeCache, and hands out its root node. Nodes are linked through each bean's pId in a
 * single pass over that map. Because the loader reads EntryTreeCache instead of querying, a
 * refresh here only picks up new data after EntryTreeCache has been refreshed for the same device.
 */
package com.fr.decision.webservice.v10.entry.cache;

import com.fr.decision.authority.base.AuthorityTreeNode;
import com.fr.decision.cache.DecisionLoadingCache;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 根节点，下面是目录tree
 *
 */
public class EntryTreeNodeCache implements DecisionLoadingCache<Device, AuthorityTreeNode> {

    public static final EntryTreeNodeCache KEY = new EntryTreeNodeCache();

    private static final LoadingCache<Device, AuthorityTreeNode> authorityTreeNodeCache = CacheBuilder.newBuilder()
            .build(new CacheLoader<Device, AuthorityTreeNode>() {
                @Override
                public AuthorityTreeNode load(Device device) throws Exception {
                    AuthorityTreeNode rootNode = new AuthorityTreeNode("decision-directory-root");
                    Map<String, EntryBean> map = EntryTreeCache.KEY.get(device);
                    Map<String, AuthorityTreeNode> nodeMap = new ConcurrentHashMap<String, AuthorityTreeNode>();
                    // The root is registered first so entries whose pId is the root attach to the
                    // returned node, and an entry carrying the root's own id reuses it.
                    nodeMap.put(rootNode.getId(), rootNode);

                    for (Map.Entry<String, EntryBean> entry : map.entrySet()) {
                        EntryBean entryBean = entry.getValue();
                        String id = entryBean.getId();
                        String pId = entryBean.getpId();
                        // A node may already exist as a placeholder, made when one of its children
                        // was seen first; reusing it keeps that child attached.
                        AuthorityTreeNode child = nodeMap.get(id);
                        if (child == null) {
                            child = new AuthorityTreeNode(id);
                            nodeMap.put(id, child);
                        }
                        // Entries with an empty pId are attached nowhere, and a chain that never
                        // reaches the root stays only in nodeMap, unreachable from the returned
                        // root.
                        if (StringUtils.isNotEmpty(pId)) {
                            AuthorityTreeNode grandParent = nodeMap.get(pId);
                            if (grandParent != null) {
                                grandParent.addChild(child);
                            } else {
                                grandParent = new AuthorityTreeNode(pId);
                                grandParent.addChild(child);
                                nodeMap.put(pId, grandParent);
                            }
                        }
                    }
                    return rootNode;
                }
            });

    private EntryTreeNodeCache() {
    }

    @Override
    public String getKey() {
        return EntryTreeNodeCache.class.getName();
    }

    @Override
    public AuthorityTreeNode get(Device device) throws Exception {
        return authorityTreeNodeCache.get(device);
    }

    @Override
    public void refresh() {
        Set<Device> deviceSet = authorityTreeNodeCache.asMap().keySet();
        for (Device device : deviceSet) {
            authorityTreeNodeCache.refresh(device);
        }
    }

}
