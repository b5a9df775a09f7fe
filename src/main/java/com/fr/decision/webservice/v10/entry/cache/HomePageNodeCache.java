/*
 * Caches a two-level tree: the dashboard root node, with one child node for each dashboard bean
 * whose pId is the root. The loader builds it from HomePageCache using the same key. So the key
 * used by getHomePageNode loads a HomePageCache entry separate from the one getHomePages uses, and
 * that entry must be refreshed before this one for a refresh here to see new data.
 */
package com.fr.decision.webservice.v10.entry.cache;

import com.fr.decision.authority.base.AuthorityTreeNode;
import com.fr.decision.cache.DecisionLoadingCache;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;
import java.util.Set;

/**
 *
 * 仪表板树根节点缓存
 *
 */
public class HomePageNodeCache implements DecisionLoadingCache<String, AuthorityTreeNode> {

    public static final HomePageNodeCache KEY = new HomePageNodeCache();

    private static final String DEFAULT_KEY = "homePageNode";

    private static final LoadingCache<String, AuthorityTreeNode> homePageNodeCache = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, AuthorityTreeNode>() {
                @Override
                public AuthorityTreeNode load(String key) throws Exception {
                    List<EntryBean> homePages = HomePageCache.KEY.get(key);
                    AuthorityTreeNode rootNode = new AuthorityTreeNode("decision-homepage-root");

                    for (EntryBean e : homePages) {
                        // The root's own bean and any entry with another parent get no node;
                        // putting the constant first also copes with a null pId.
                        if ("decision-homepage-root".equals(e.getpId())) {
                            rootNode.addChild(new AuthorityTreeNode(e.getId()));
                        }
                    }

                    return rootNode;
                }
            });

    private HomePageNodeCache() {
    }

    @Override
    public String getKey() {
        return HomePageNodeCache.class.getName();
    }

    @Override
    public AuthorityTreeNode get(String key) throws Exception {
        return homePageNodeCache.get(key);
    }

    /**
     * 刷新缓存
     */
    @Override
    public void refresh() {
        Set<String> keys = homePageNodeCache.asMap().keySet();
        for (String k : keys) {
            homePageNodeCache.refresh(k);
        }
    }

    public AuthorityTreeNode getHomePageNode() throws Exception {
        return get(DEFAULT_KEY);
    }

}
