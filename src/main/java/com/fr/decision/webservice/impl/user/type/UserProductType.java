/*
 * Provides the registry and shared behaviour for user product types, which are persisted as
 * integers through toInteger. Instances live in a static concurrent map keyed by type value.
 * fromInteger and fromKey look them up and fall back to DefaultUserProductType.KEY, and reset
 * empties the map. Subclasses supply the licence cap, the key and the unlimited-edit switch. From
 * these, the base class builds query restrictions that select a type's users, counts remaining
 * registrations, removes the key from non-admin users and ends sessions per terminal.
 */
package com.fr.decision.webservice.impl.user.type;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.data.User;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.entity.ExtraPropertyEntity;
import com.fr.decision.mobile.terminal.TerminalHandler;
import com.fr.decision.webservice.exception.user.RemovePlatformUserNotKickOutException;
import com.fr.decision.webservice.v10.login.controller.FineLoginController;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.constant.IntegerType;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UserProductType implements IntegerType {
    private static final long serialVersionUID = 6513072753461688441L;

    /**
     * Keyed by getTypeValue; a later registration with the same value replaces the earlier one.
     */
    private static Map<Integer, UserProductType> userProductTypes = new ConcurrentHashMap<Integer, UserProductType>();

    public abstract int getTypeValue();

    public int toInteger() {
        return getTypeValue();
    }

    public static UserProductType fromInteger(int type) {
        UserProductType result = userProductTypes.get(type);
        // Unknown values, including every value before any registration or after reset, yield the
        // default type rather than null.
        return  result== null ? DefaultUserProductType.KEY : result;
    }

    public static UserProductType fromKey(UserProductTypeKey userProductTypeKey) {
        for (Map.Entry<Integer, UserProductType> entry : userProductTypes.entrySet()) {
            // Matches on the key's string name, not on the key object, in map iteration order.
            if (ComparatorUtils.equals(entry.getValue().transProductKey().getKey(), userProductTypeKey.getKey())) {
                return entry.getValue();
            }
        }
        return DefaultUserProductType.KEY;
    }

    public boolean multiLoginSupport() {
        return true;
    }

    public abstract int allowMax();

    public abstract UserProductTypeKey transProductKey();

    public abstract UserProductTypeKey[] excludeProductKeys();

    public abstract String getDecUserText(int userLevel);

    public abstract boolean isNoLimitEditOpen();

    public abstract void setNoLimitEditOpen(boolean open) throws Exception;

    public abstract boolean checkUserAvailable(User user) throws Exception;

    public int leftRegisterTotal() throws Exception {
        // Returns -1 when the type has no positive cap; see getLeftRegisterTotalByKey.
        return getLeftRegisterTotalByKey(transProductKey(), allowMax());
    }

    /**
     * Does nothing by default; the platform and mobile types override it with their own terminals.
     */
    public void kickOutUser(String userID) {
    }

    /**
     * 获取用户查询条件
     *
     * @return 受限的用户类型: 扩展属性名以当前类型开头的用户
     * --- 其他类型: 满足父类型条件且不属于排除类型的用户, 父类型为默认类型时为 null
     * @throws Exception 异常
     */
    public Restriction getUserRestriction() throws Exception {
        // Selects the distinct relatedId values of extra-property rows; the same subquery serves
        // the inclusion branch or the exclusion branch below.
        SubQuery<ExtraPropertyEntity> subQuery = new SubQuery<ExtraPropertyEntity>();
        subQuery.setEntityClass(ExtraPropertyEntity.class);
        subQuery.setColumn(new DataColumn("relatedId", "distinct"));

        // A limited type is defined only by its own key prefix, so the parent and the exclusions
        // are not consulted.
        Restriction restriction = getLimitedExtraPropertyRestriction();
        if (restriction != null) {
            //license不为空代表当前类型受限, 为任意值也受限
            subQuery.setRestriction(restriction);
            return RestrictionFactory.inQuery("id", subQuery);
        }

        // Identity comparison against the root key; children of the root that are not limited
        // impose no restriction.
        if (transProductKey().getRealParent() == UserProductTypeKey.KEY) {
            //默认类型
            return null;
        }

        List<Restriction> andList = new ArrayList<Restriction>();

        //获取父类型用户限制
        UserProductType parentType = fromKey((UserProductTypeKey) transProductKey().getRealParent());
        // Recurses up the parent chain until it reaches a limited ancestor or one whose parent is
        // the root key.
        Restriction parentRestriction = parentType.getUserRestriction();
        if (parentRestriction != null) {
            andList.add(parentRestriction);
        }

        List<Restriction> orList = new ArrayList<Restriction>();
        UserProductTypeKey[] excludeProductKeys = excludeProductKeys();
        // Only excluded types that are themselves limited contribute; if none are limited, no
        // exclusion is applied.
        for (UserProductTypeKey key : excludeProductKeys) {
            //排除的类型
            Restriction excludeRestriction = fromKey(key).getLimitedExtraPropertyRestriction();
            if (excludeRestriction != null) {
                orList.add(excludeRestriction);
            }
        }
        if (!orList.isEmpty()) {
            subQuery.setRestriction(RestrictionFactory.or(orList));
            //不在排除类型里面的用户
            Restriction selfRestriction = RestrictionFactory.notInQuery("id", subQuery);
            andList.add(selfRestriction);
        }

        if (!andList.isEmpty()) {
            // 同时满足父类型和不在排除类型中的用户
            return RestrictionFactory.and(andList);
        }

        // Neither the parent nor any exclusion narrows the set, so null means all users match.
        return null;
    }

    Restriction getLimitedExtraPropertyRestriction() {
        // Reduces to allowMax() <= 0 && !isNoLimitEditOpen(): e.g. cap 0 with the switch off gives
        // null, while cap 0 with the switch on, or cap 5 either way, gives a prefix match on the
        // extra-property name.
        if (allowMax() <= 0 && (allowMax() > 0 || !isNoLimitEditOpen())) {
            return null;
        }

        return RestrictionFactory.startWith("name", transProductKey().getKey());

    }

    void kickOutUser(String userID, TerminalHandler... terminalHandlers) {
        for (TerminalHandler terminalHandler : terminalHandlers) {
            // Each terminal gets its own try block, so one failed kick-out does not stop the rest.
            try {
                FineLoginController.getInstance().kickOutUser(userID, new RemovePlatformUserNotKickOutException(), terminalHandler);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 清除userProductType保留的用户
     *
     * @throws Exception
     */
    public static int cleanupUsers(UserProductTypeKey key, boolean synchronizedCluster) throws Exception {
        int i = 0;
        List<String> adminUserIDs = UserService.getInstance().getAdminUserIdList();
        DataList<User> userDataList = AuthorityContext.getInstance().getUserController().findByUserProductType(key, true, QueryFactory.create());
        if (!userDataList.isEmpty()) {
            for (User user : userDataList.getList()) {
                // Admin users keep the key and are not counted; an empty result returns 0.
                if (!adminUserIDs.contains(user.getId())) {
                    AuthorityContext.getInstance().getUserController().removeUserProductType(user.getId(), key, synchronizedCluster);
                    i++;
                }
            }
        }
        return i;
    }

    protected static int getLeftRegisterTotalByKey(UserProductTypeKey key, int allowMax) throws Exception {
        // Returning -1 before any query distinguishes "no cap" from "cap reached", which returns
        // 0.
        if (allowMax <= 0) {
            return -1;
        }

        QueryCondition queryCondition = QueryFactory.create().count(1L);
        int result = (int) (allowMax - AuthorityContext.getInstance().getUserController().findByUserProductType(key, false, queryCondition).getTotalCount());
        // The difference is clamped at zero: e.g. allowMax 10 with 12 users gives -2 and returns
        // 0; with 7 users it returns 3.
        return result >= 0 ? result : 0;
    }

    public static void registerUserProductType(UserProductType userProductType) throws IllegalArgumentException {
        // A null argument is ignored silently.
        if (userProductType != null) {
            userProductTypes.put(userProductType.getTypeValue(), userProductType);
        }
    }

    public static UserProductType[] getTypes() {
        // Returns a snapshot array whose order follows the map, not the order of registration.
        return userProductTypes.values().toArray(new UserProductType[0]);
    }

    public static void reset() {
        // After this, every lookup falls back to the default type until types are registered
        // again.
        userProductTypes.clear();
    }
}
