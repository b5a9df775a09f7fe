/*
 * Runs one personnel work that loads the named server data set and drives six sync works through a
 * fixed series of phases. The works are sorted by processOrder, and each phase loops over all of
 * them. The phases are: optional clearing of other sources, dirty data checks, platform loading,
 * and a row pass in which all works share one RowData. Then come cascade and conflict passes that
 * thread their data objects through the works, removal of replaced records, add or update, and
 * deletion under FULL_COVER. Last, each work's failed and covered names are gathered by role type.
 */
package com.fr.decision.sync;

import com.fr.base.TableData;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.controller.personnel.PersonnelWork;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.authority.data.CustomRole;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.authority.data.User;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.sync.data.RowData;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.sync.result.SyncWorkResult;
import com.fr.decision.sync.work.impl.AbstractSyncWork;
import com.fr.decision.sync.work.impl.CustomRoleSyncWork;
import com.fr.decision.sync.work.impl.DepRoleSyncWork;
import com.fr.decision.sync.work.impl.DepartmentSyncWork;
import com.fr.decision.sync.work.impl.PostSyncWork;
import com.fr.decision.sync.work.impl.UserRoleMiddleSyncWork;
import com.fr.decision.sync.work.impl.UserSyncWork;
import com.fr.file.TableDataConfig;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.query.QueryFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Syncs users, departments, posts, custom roles, department roles and memberships from a server
 * data set, as one personnel work. Every step runs for all works, in their process order, before
 * the next step (see AbstractSyncWork).
 */
public class TableDataSyncAction implements PersonnelWork {

    /**
     * The record kind of each work whose platform records a sync may replace.
     */
    private static final Map<Class<?>, Class<? extends BaseUserDataRecord>> RECORDS = new LinkedHashMap<Class<?>, Class<? extends BaseUserDataRecord>>();

    static {
        // The LinkedHashMap makes removeReplaced go through users first, then departments, posts
        // and custom roles. DepRoleSyncWork and UserRoleMiddleSyncWork have no entry, so no ids of
        // theirs are removed there.
        RECORDS.put(UserSyncWork.class, User.class);
        RECORDS.put(DepartmentSyncWork.class, Department.class);
        RECORDS.put(PostSyncWork.class, Post.class);
        RECORDS.put(CustomRoleSyncWork.class, CustomRole.class);
    }

    private final SyncDetail detail;

    private TableDataSyncAction(SyncDetail detail) {
        this.detail = detail;
    }

    public static TableDataSyncAction create(SyncDetail detail) {
        return new TableDataSyncAction(detail);
    }

    @Override
    public SyncResultData work(PersonnelController controller) throws Exception {
        // The data set is looked up by name on each run; a missing one stops the sync before any
        // work is created.
        TableData tableData = TableDataConfig.getInstance().getTableData(detail.getDataSetName());
        if (tableData == null) {
            throw new TableDataException("no server data set named " + detail.getDataSetName());
        }
        // Released in the finally below whether sync returns or throws.
        DataModel dataModel = tableData.createDataModel(Calculator.createCalculator());
        try {
            SyncResultData result = sync(controller, dataModel);
            // The row count is read after the sync and before the model is released.
            FineLoggerFactory.getLogger().info("Synced {} rows of data set {}", dataModel.getRowCount(), detail.getDataSetName());
            return result;
        } finally {
            dataModel.release();
        }
    }

    private SyncResultData sync(PersonnelController controller, DataModel dataModel) throws Exception {
        // The listed order matters only for works with equal processOrder, since List.sort is
        // stable and keeps their relative order.
        List<AbstractSyncWork> works = new ArrayList<AbstractSyncWork>(Arrays.asList(
                new UserSyncWork(controller, detail), new DepartmentSyncWork(controller, detail),
                new PostSyncWork(controller, detail), new CustomRoleSyncWork(controller, detail),
                new DepRoleSyncWork(controller, detail), new UserRoleMiddleSyncWork(controller, detail)));
        works.sort(Comparator.comparingInt(AbstractSyncWork::processOrder));
        // Under CLEAR every work clears other-source records before the dirty data checks and
        // before platform data is prepared.
        if (detail.getSourceConflictStrategy() == SourceConflictStrategy.CLEAR) {
            for (AbstractSyncWork work : works) {
                work.clearDiffSource();
            }
        }
        for (AbstractSyncWork work : works) {
            work.checkPlatformDirtyData();
        }
        for (AbstractSyncWork work : works) {
            work.preparePlatformData();
        }
        for (AbstractSyncWork work : works) {
            work.beforePrepareSyncData(dataModel);
        }
        // A new RowData for each row, filled by the works in process order, so a later work reads
        // what an earlier one set for that row and nothing carries over between rows.
        for (int row = 0; row < dataModel.getRowCount(); row++) {
            RowData rowData = new RowData(row);
            for (AbstractSyncWork work : works) {
                work.prepareSyncData(dataModel, rowData);
            }
        }
        // Each work returns the CascadeData handed to the next, which may be the same object or a
        // new one; only the last one returned is used afterwards.
        CascadeData cascadeData = new CascadeData();
        for (AbstractSyncWork work : works) {
            cascadeData = work.afterPrepareSyncData(cascadeData);
        }
        // Threaded the same way; the final value feeds removeReplaced.
        SourceConflictData sourceConflictData = new SourceConflictData();
        for (AbstractSyncWork work : works) {
            sourceConflictData = work.resolveSourceConflict(sourceConflictData);
        }
        // Runs after both passes and before addOrUpdate, so the replaced platform records are
        // removed before the works add or update theirs.
        removeReplaced(controller, cascadeData, sourceConflictData);
        for (AbstractSyncWork work : works) {
            work.addOrUpdate();
        }
        // Under INCREMENTAL_UPDATE no work's delete runs; under FULL_COVER delete receives the
        // final cascade data.
        if (detail.getStrategy() == Strategy.FULL_COVER) {
            for (AbstractSyncWork work : works) {
                work.delete(cascadeData);
            }
        }
        Map<RoleType, Set<String>> failed = new LinkedHashMap<RoleType, Set<String>>();
        Map<RoleType, Set<String>> covered = new LinkedHashMap<RoleType, Set<String>>();
        // over is called on every work; a null result adds nothing, and names from works with the
        // same role type go under the same key of each map.
        for (AbstractSyncWork work : works) {
            SyncWorkResult result = work.over();
            if (result != null) {
                CollectionUtil.addToSetMap(result.getRoleType(), result.getFailedNames(), failed);
                CollectionUtil.addToSetMap(result.getRoleType(), result.getCoveredNames(), covered);
            }
        }
        return new SyncResultData(failed, covered);
    }

    /**
     * Removes the platform records that records of the data set replace: those of this source
     * whose name came with a new id, and those of other sources replaced under COVER.
     */
    private void removeReplaced(PersonnelController controller, CascadeData cascadeData, SourceConflictData sourceConflictData) throws Exception {
        for (Map.Entry<Class<?>, Class<? extends BaseUserDataRecord>> entry : RECORDS.entrySet()) {
            // Copied so that adding the conflict ids leaves the set stored in cascadeData
            // unchanged; both getters store an empty set when the work recorded none.
            Set<String> ids = new HashSet<String>(cascadeData.getPlatformChangedIds(entry.getKey()));
            ids.addAll(sourceConflictData.getDeletedIds(entry.getKey()));
            // Example: two changed user ids plus one different deleted user id give one removeIn
            // call on the User controller with three ids; an empty union makes no call.
            if (!ids.isEmpty()) {
                controller.getController(entry.getValue()).removeIn("id", ids, QueryFactory.create());
            }
        }
    }
}
