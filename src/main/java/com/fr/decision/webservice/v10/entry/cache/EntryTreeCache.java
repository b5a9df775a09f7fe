/*
 * Builds and holds, per device, a map from node id to EntryBean for every directory entry under
 * the directory root, shared through the single KEY instance. The loader queries authorities with
 * a device-specific condition and turns each one into a bean. It then fills in each bean's
 * ancestor display names from the authorities' fullPath, and the device type of its direct parent.
 * get loads a device's map on first use, refresh reloads only devices already loaded, and
 * getEntryBeans flattens the map while applying the configured expansion to parent nodes.
 */
package com.fr.decision.webservice.v10.entry.cache;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.cache.DecisionLoadingCache;
import com.fr.decision.config.DirectoryConfig;
import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.decision.webservice.bean.entry.builder.EntryBeanBuilders;
import com.fr.decision.webservice.impl.device.DeviceProcessor;
import com.fr.decision.webservice.impl.device.DeviceProcessorFactory;
import com.fr.decision.webservice.v10.entry.expansion.BaseExpansionType;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.web.Device;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按设备缓存目录树下的所有节点
 *
 */
public class EntryTreeCache implements DecisionLoadingCache<Device, Map<String, EntryBean>> {

    /**
     * 目录树节点缓存
     */
    public static final EntryTreeCache KEY = new EntryTreeCache();

    /**
     * Built with no size or time bound, so a device's map stays until refresh reloads it; Guava
     * rejects a null device key before the loader runs.
     */
    private static final LoadingCache<Device, Map<String, EntryBean>> entryTreeCache = CacheBuilder.newBuilder()
            .build(new CacheLoader<Device, Map<String, EntryBean>>() {

                @Override
                public Map<String, EntryBean> load(Device device) throws Exception {
                    // Selects the root itself and every authority whose fullPath begins with the
                    // root id, on top of any restriction the device processor added.
                    QueryCondition condition = getDeviceQueryCondition(device).addRestriction(RestrictionFactory.or(new Restriction[]{
                            RestrictionFactory.startWith("fullPath", "decision-directory-root"),
                            RestrictionFactory.eq("id", "decision-directory-root")}));
                    List<Authority> authorities = AuthorityContext.getInstance().getAuthorityController().find(condition.addSort("sortIndex"));

                    // authorityMap keeps every authority, even those for which the builder gives
                    // no bean, so ancestor names can still be looked up through them; neither map
                    // accepts a null id.
                    Map<String, Authority> authorityMap = new ConcurrentHashMap<String, Authority>();
                    Map<String, EntryBean> entryBeanMap = new ConcurrentHashMap<String, EntryBean>();

                    for (Authority entry : authorities) {
                        String id = entry.getId();
                        authorityMap.put(id, entry);
                        EntryBean bean = EntryBeanBuilders.build(entry);
                        if (bean != null) {
                            entryBeanMap.put(id, bean);
                        }
                    }

                    // A second pass is needed because a parent may come after its child in the
                    // query result, and it must already be in both maps.
                    for (Map.Entry<String, EntryBean> entry : entryBeanMap.entrySet()) {
                        // 更新所有节点的parentNames
                        entry.getValue().setParentNames(getEntryParentPaths(entry.getKey(), authorityMap));
                        // 更新所有节点的parentDeviceType
                        entry.getValue().setParentDeviceType(getParentDeviceType(entry.getKey(), entryBeanMap));
                    }

                    return entryBeanMap;
                }
            });

    private EntryTreeCache() {
    }

    @Override
    public String getKey() {
        return EntryTreeCache.class.getName();
    }

    @Override
    public Map<String, EntryBean> get(Device device) throws Exception {
        // Returns the same map instance on every call until a refresh, so all callers share the
        // beans inside it.
        return entryTreeCache.get(device);
    }

    @Override
    public void refresh() {
        // Walks the live key view; if a reload throws, Guava logs the exception and keeps the old
        // map.
        Set<Device> deviceSet = entryTreeCache.asMap().keySet();
        for (Device device : deviceSet) {
            entryTreeCache.refresh(device);
        }
    }

    public List<EntryBean> getEntryBeans(Device device) throws Exception {
        List<EntryBean> entryBeans = new ArrayList<EntryBean>();
        Map<String, EntryBean> entries = get(device);
        BaseExpansionType baseExpansionType = BaseExpansionType
                .fromInteger(DirectoryConfig.getInstance().getExpansionType());
        for (Map.Entry<String, EntryBean> entry : entries.entrySet()) {
            EntryBean entryBean = entry.getValue();
            if (entryBean.isIsParent()) {
                // The expansion type is read from DirectoryConfig on every call, and it is handed
                // the cached bean instances themselves.
                baseExpansionType.handleExpansion(entryBean,
                        DirectoryConfig.getInstance());
            }

            entryBeans.add(entryBean);
        }
        return entryBeans;
    }

    /**
     * 根据不同的设备，创建对应的条件，只查询这些条件的权限
     *
     * @param device 当前设备
     * @return 查询条件
     */
    private static QueryCondition getDeviceQueryCondition(Device device) {
        // A null or unknown device, or one with no registered processor, gets an unrestricted
        // condition, so the whole directory is loaded for it.
        if (device != null && device != Device.unknown) {
            //已知设备且有对应的处理器时，按该设备的条件获取
            DeviceProcessor deviceProcessor = DeviceProcessorFactory.getInstance().getDeviceProcessor(device);
            if (deviceProcessor != null) {
                return deviceProcessor.createDeviceQueryCondition(QueryFactory.create());
            }
        }
        return QueryFactory.create();
    }

    /**
     * 获取所有父节点的显示名称，fullPath是用'-_-'连接的节点id
     */
    private static String[] getEntryParentPaths(String entryId, Map<String, Authority> map) throws Exception {
        Authority current = map.get(entryId);
        if (current != null) {
            String fullPath = current.getFullPath();
            if (fullPath != null) {
                // Example: "decision-directory-root-_-a-_-b" splits into three ids; the first is
                // skipped, giving the display names of a and b.
                String[] paths = fullPath.split("-_-");
                int len = paths.length;
                if (len != 0) {
                    // The result has one slot fewer than there are segments; when the split yields
                    // no segments, null is returned instead.
                    String[] rst = new String[len - 1];
                    for (int i = 1; i < len; i++) {
                        Authority p = map.get(paths[i]);
                        // If any id on the path is missing from the loaded authorities, the whole
                        // result is null rather than a partial array.
                        if (p == null) {
                            return null;
                        }
                        rst[i - 1] = p.getDisplayName();
                    }
                    return rst;
                }
            }
        }
        return null;
    }

    /**
     * 获取直接父节点的设备类型
     */
    private static int getParentDeviceType(String entryId, Map<String, EntryBean> entryBeanMap) throws Exception {
        EntryBean entryBean = entryBeanMap.get(entryId);
        // entryBean is not null here because the caller passes keys of this same map; a null pId
        // or a parent with no bean falls back to the all-devices type.
        if (null != entryBean.getpId()) {
            EntryBean parentEntryBean = entryBeanMap.get(entryBean.getpId());
            if (parentEntryBean != null) {
                return parentEntryBean.getDeviceType();
            }
        }
        //没有父节点时默认支持所有设备类型
        return new DeviceType().supportAll().toInteger();
    }

}
