/*
 * Caches the dashboard root and its direct children as EntryBeans in sortIndex order, and every
 * key loads the same query. getHomePages reads it under a fixed key, and the name overload filters
 * that list by substring. refresh reloads every key already loaded. HomePageNodeCache reads from
 * this cache with its own key, so that separate entry is loaded and refreshed alongside.
 */
package com.fr.decision.webservice.v10.entry.cache;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.cache.DecisionLoadingCache;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.builder.EntryBeanBuilders;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 仪表板节点缓存
 *
 */
public class HomePageCache implements DecisionLoadingCache<String, List<EntryBean>> {

    public static final HomePageCache KEY = new HomePageCache();

    /**
     * Fixed key used by getHomePages; other keys, such as the one HomePageNodeCache passes, get
     * their own entry with the same content.
     */
    private static final String DEFAULT_KEY = "homePage";

    private static final LoadingCache<String, List<EntryBean>> homepageCache = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, List<EntryBean>>() {
                @Override
                public List<EntryBean> load(String key) throws Exception {
                    // Matches only the root and entries whose parentId is the root, so deeper
                    // levels are never loaded; the list keeps the query's sort order.
                    QueryCondition queryCondition = QueryFactory.create()
                            .addSort("sortIndex")
                            .addRestriction(RestrictionFactory.or(new Restriction[]{
                                    RestrictionFactory.eq("parentId", "decision-homepage-root"),
                                    RestrictionFactory.eq("id", "decision-homepage-root")}));
                    List<Authority> authorities = AuthorityContext.getInstance().getAuthorityController().find(queryCondition);
                    List<EntryBean> homePages = new ArrayList<EntryBean>();

                    for (Authority entry : authorities) {
                        // Authorities for which the builder gives no bean are left out of the
                        // list.
                        EntryBean bean = EntryBeanBuilders.build(entry);
                        if (bean != null) {
                            homePages.add(bean);
                        }

                    }
                    return homePages;
                }
            });

    private HomePageCache() {
    }

    @Override
    public String getKey() {
        return HomePageCache.class.getName();
    }

    @Override
    public List<EntryBean> get(String key) throws Exception {
        return homepageCache.get(key);
    }

    /**
     * 刷新缓存
     */
    @Override
    public void refresh() {
        Set<String> keys = homepageCache.asMap().keySet();
        for (String k : keys) {
            homepageCache.refresh(k);
        }
    }

    /**
     * 获取所有仪表板
     *
     * @return 仪表板集合
     * @throws Exception
     */
    public List<EntryBean> getHomePages() throws Exception {
        return get(DEFAULT_KEY);
    }

    /**
     * 获取所有仪表板(根据名称过滤)
     *
     * @param name 仪表板名称
     * @return 仪表板集合
     * @throws Exception
     */
    public List<EntryBean> getHomePages(String name) throws Exception {
        List<EntryBean> homePages = getHomePages();
        // A null or empty name returns the cached list instance itself. Otherwise the test is a
        // case-sensitive substring match on the bean text, so the name "sales" keeps "Q1 sales"
        // but drops "Sales".
        if (StringUtils.isEmpty(name)) {
            return homePages;
        }
        List<EntryBean> res = new ArrayList<EntryBean>();
        for (EntryBean bean : homePages) {
            if (bean.getText().contains(name)) {
                res.add(bean);
            }
        }
        return res;
    }

}
