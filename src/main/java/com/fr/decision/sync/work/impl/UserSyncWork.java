/*
 * Reads one user per row, keyed by trimmed user name. Each user is built from a copy of the
 * matching platform user overlaid with the mapped columns, then run through the shared id checker.
 * Ids come from the id column, an earlier row, the platform or soft data, as for custom roles.
 * afterPrepareSyncData deletes used soft data and publishes the checker's outcomes. needUpdate
 * decides which platform users count as changed, and clearDiffSource spares administrators.
 */
package com.fr.decision.sync.work.impl;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.User;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.CascadeData;
import com.fr.decision.sync.cache.CacheFactory;
import com.fr.decision.sync.cache.Entry;
import com.fr.decision.sync.data.RowData;
import com.fr.decision.sync.work.check.impl.AbstractIdChecker;
import com.fr.decision.web.constant.DecCst;
import com.fr.general.data.DataModel;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Syncs users, keyed by user name. A user already on the platform keeps the fields the data set
 * does not map.
 */
public class UserSyncWork extends OneToOneSyncWork<User> {

    /**
     * Users come first: the later works link rows to the row's user.
     */
    public static final int PROCESS_ORDER = 1;

    /**
     * Plain default handed to the password validator when the detail sets no default password.
     */
    private static final String DEFAULT_PASSWORD = "123456";

    public UserSyncWork(PersonnelController personnelController, SyncDetail detail) {
        super(personnelController, detail);
    }

    @Override
    public void preparePlatformData() throws Exception {
        platformData = CacheFactory.getDefaultCache();
        for (User user : controller.find(QueryFactory.create())) {
            platformData.put(user.getUserName(), user);
        }
        softDataMap = softDataController.findByType(SoftRoleType.USER);
    }

    @Override
    public void beforePrepareSyncData(DataModel dataModel) throws Exception {
        syncData = CacheFactory.getDefaultCache();
        // An empty anonymous subclass: users get the base rules with no reject rule.
        idChecker = new AbstractIdChecker<User>(detail.getOperationType(), detail.getSourceConflictStrategy(),
                detail.getUserIdColumn() > -1, syncData, platformData, softDataMap) {
        };
    }

    @Override
    public void prepareSyncData(DataModel dataModel, RowData rowData) throws Exception {
        if (detail.getUsernameColumn() <= -1) {
            return;
        }
        String userName = getTrimValueAt(dataModel, rowData.getRow(), detail.getUsernameColumn());
        if (StringUtils.isEmpty(userName)) {
            return;
        }
        String id;
        // Id choice order: the id column, then an earlier row of this name, then the platform id,
        // then an id reclaimed from soft data, else a new UUID.
        if (detail.getUserIdColumn() > -1) {
            id = getTrimValueAt(dataModel, rowData.getRow(), detail.getUserIdColumn());
        } else if (syncData.containsKey(userName)) {
            id = syncData.get(userName).getId();
        } else {
            id = generateId(platformData.get(userName));
            // Reclaiming a soft-data id takes the entry out of the map and queues the name for
            // deletion once all rows are read.
            if (platformData.get(userName) == null && softDataMap.containsValue(userName)) {
                prepareDeleteNames.add(userName);
                id = softDataMap.inverse().remove(userName);
            }
        }
        // The copy is made before the columns are applied, so unmapped fields keep their platform
        // values.
        User user = copyOfPlatformUser(userName, id);
        user.id(id).userName(userName).enable(true)
                .creationType(detail.getOperationType()).lastOperationType(detail.getOperationType());
        if (detail.getRealNameColumn() > -1) {
            user.setRealName(getTrimValueAt(dataModel, rowData.getRow(), detail.getRealNameColumn()));
        }
        // An empty or unmapped real name falls back to the user name.
        if (StringUtils.isEmpty(user.getRealName())) {
            user.setRealName(userName);
        }
        if (detail.getEmailColumn() > -1) {
            user.setEmail(getTrimValueAt(dataModel, rowData.getRow(), detail.getEmailColumn()));
        }
        if (detail.getMobileColumn() > -1) {
            user.setMobile(getTrimValueAt(dataModel, rowData.getRow(), detail.getMobileColumn()));
        }
        if (detail.getPasswordColumn() > -1) {
            // Untrimmed: leading or trailing spaces are part of the password.
            user.setPassword(getValueAt(dataModel, rowData.getRow(), detail.getPasswordColumn()));
        }
        // Without a password column, a platform user keeps its password. With an empty cell, or
        // for a new user, the default applies.
        if (StringUtils.isEmpty(user.getPassword())) {
            user.setPassword(defaultPassword());
        }
        if (idChecker.check(userName, user)) {
            return;
        }
        if (!syncData.containsKey(userName)) {
            syncData.put(userName, user);
        }
        rowData.setUser(user);
    }

    /**
     * A copy of the platform user of this name and id, or of this id, so an update keeps what the
     * data set does not hold; a new user otherwise.
     */
    private User copyOfPlatformUser(String userName, String id) {
        User platform = platformData.get(userName);
        // Falls back to the id when the name is missing or carries another id. A renamed user, row
        // ("ann2","7") against platform "ann" with id 7, thus keeps ann's fields.
        if (platform == null || !StringUtils.equals(platform.getId(), id)) {
            Entry<String, User> sameId = platformData.getByPrimary(id);
            platform = sameId == null ? null : sameId.getValue();
        }
        User user = new User();
        if (platform != null) {
            user.realName(platform.getRealName()).password(platform.getPassword()).email(platform.getEmail())
                    .mobile(platform.getMobile()).birthday(platform.getBirthday()).male(platform.isMale())
                    .language(platform.getLanguage()).workPhone(platform.getWorkPhone())
                    .description(platform.getDescription());
            user.setExtraPropertyMap(platform.getExtraPropertyMap());
        }
        return user;
    }

    /**
     * The detail's default password, else the validator's form of the default; without either a
     * random value that no password matches.
     */
    private String defaultPassword() {
        // The detail's default is returned as is, without passing through the validator.
        if (detail.getDefaultPassword() != null) {
            return detail.getDefaultPassword();
        }
        return detail.getPasswordValidator() == null ? UUIDUtil.generate()
                : detail.getPasswordValidator().encode(StringUtils.EMPTY, DEFAULT_PASSWORD);
    }

    @Override
    public CascadeData afterPrepareSyncData(CascadeData cascadeData) throws Exception {
        // Soft names are deleted before the null check, so this happens even without a checker.
        softDataController.delete(prepareDeleteNames, SoftRoleType.USER);
        if (idChecker == null) {
            return cascadeData;
        }
        idChecker.over();
        // over() has already dropped replaced names from the platform cache; the changed platform
        // ids and failed ids are stored in cascadeData under this class.
        cascadeData.setPlatformChangedIds(UserSyncWork.class, idChecker.getChangedPlatformIds().keySet());
        cascadeData.setFailedSyncIds(UserSyncWork.class, idChecker.getFailedIds());
        return cascadeData;
    }

    @Override
    protected boolean needUpdate(User platformUser, User syncUser) {
        // The non-short-circuit | runs every comparison, and any difference, or the base check,
        // returns true. Fields copied but not compared here, such as birthday, do not make it true
        // alone.
        return super.needUpdate(platformUser, syncUser)
                | !StringUtils.equals(platformUser.getUserName(), syncUser.getUserName())
                | !StringUtils.equals(platformUser.getRealName(), syncUser.getRealName())
                | !StringUtils.equals(platformUser.getPassword(), syncUser.getPassword())
                | !StringUtils.equals(platformUser.getEmail(), syncUser.getEmail())
                | !StringUtils.equals(platformUser.getMobile(), syncUser.getMobile());
    }

    /**
     * Removes the users of other sources, except the administrators.
     */
    @Override
    public void clearDiffSource() throws Exception {
        Set<String> adminIds = new HashSet<String>();
        // Administrators are the users holding the administrators' custom role, found before
        // anything is removed.
        for (User admin : personnelController.getUserController().findByCustomRole(DecCst.SUPER_USER_ROLE, QueryFactory.create()).getList()) {
            adminIds.add(admin.getId());
        }
        QueryCondition condition = QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", detail.getOperationType()));
        // The id exclusion is added only when there are administrators to spare.
        if (!adminIds.isEmpty()) {
            condition.addRestriction(RestrictionFactory.notIn("id", adminIds));
        }
        controller.remove(condition);
    }

    @Override
    public int processOrder() {
        return PROCESS_ORDER;
    }

    @Override
    protected int idColumn() {
        return detail.getUserIdColumn();
    }

    @Override
    protected Class<User> dataClass() {
        return User.class;
    }

    @Override
    protected RoleType roleType() {
        return RoleType.USER;
    }

    @Override
    protected String name(User user) {
        return user.getUserName();
    }
}
