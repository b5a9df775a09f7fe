/*
 * Template for syncing record types that are unique by name, using two name-keyed caches: syncData
 * holds records built from source rows and platformData holds records already stored. Subclasses
 * fill both caches and create idChecker before the final template methods run.
 * resolveSourceConflict overwrites covered conflicting platform records, addOrUpdate writes new or
 * changed sync records through the controller, and delete soft-deletes platform records the source
 * no longer lists. increaseSuccessDataCount and sourceUpdateDataset are shared between these steps
 * so that a covered record is not counted twice. over closes both caches and reports the checker's
 * results.
 */
package com.fr.decision.sync.work.impl;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.BaseController;
import com.fr.decision.authority.controller.SoftDataController;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.authority.data.SoftData;
import com.fr.decision.sync.CascadeData;
import com.fr.decision.sync.SourceConflictData;
import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.cache.Entry;
import com.fr.decision.sync.cache.OneToOneCache;
import com.fr.decision.sync.result.SyncWorkResult;
import com.fr.decision.sync.work.check.impl.AbstractIdChecker;
import com.google.common.collect.BiMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class OneToOneSyncWork<T extends BaseUserDataRecord> extends AbstractSyncWork {
    BaseController<T> controller;
    SoftDataController softDataController;
    OneToOneCache<String, T> syncData;
    OneToOneCache<String, T> platformData;
    AbstractIdChecker<T> idChecker;
    /**
     * 用于源冲突中，记录被覆盖更新的数据id
     */
    Set<String> sourceUpdateDataset;
    /**
     * 平滑过渡的软删除数据 id:name
     */
    BiMap<String, String> softDataMap;

    /**
     * Subclasses fill this with names whose soft-deleted id is reused by a new sync record, as
     * PostSyncWork.prepareSyncData does, so that those soft entries can be removed later.
     */
    Set<String> prepareDeleteNames;

    /**
     * Counts records added, renamed, re-enabled or covered by this work. A record covered during
     * conflict resolution is counted only once.
     */
    int increaseSuccessDataCount;

    public OneToOneSyncWork(PersonnelController personnelController, SyncDetail detail) {
        super(personnelController, detail);
        this.controller = personnelController.getController(dataClass());
        this.sourceUpdateDataset = new LinkedHashSet<>();
        this.softDataController = personnelController.getSoftDataController();
        this.prepareDeleteNames = new LinkedHashSet<>();
    }


    /**
     * 1对1同步流程中，源冲突的统一处理模板，子类不能再改
     *
     * @param sourceConflictData 源冲突数据
     * @return 源冲突数据
     */
    @Override
    public final SourceConflictData resolveSourceConflict(SourceConflictData sourceConflictData) throws Exception {
        // Deleted conflict ids are published under the concrete class before the strategy check,
        // so dependent works such as the user-role work see them under every strategy.
        sourceConflictData.setDeletedIds(this.getClass(), new HashSet<>(this.idChecker.getDeletedSourceConflictIdNames().keySet()));
        // Only the COVER strategy takes over conflicting platform records. Any other strategy
        // stops once the deletions are published.
        if (detail.getSourceConflictStrategy() != SourceConflictStrategy.COVER) {
            return sourceConflictData;
        }
        Set<String> coveredSourceConflictNames = this.idChecker.getCoveredSourceConflictNames();
        Map<String, T> sourceDataUpdatedList = new HashMap<>();
        Set<String> otherSourceIds = new HashSet<>();
        // The set is registered while still empty and filled by the loop below, so holders of the
        // same reference see its final contents.
        sourceConflictData.setOtherSourceIds(this.getClass(), otherSourceIds);

        // Platform records whose name the checker marked as covered are stamped with this run's
        // operation type as both creation and last operation type, which claims them for the
        // current source. Every other record created by a different operation type is collected as
        // an id owned by another source.
        for (Entry<String, T> dataEntry : platformData) {
            if (coveredSourceConflictNames.contains(dataEntry.getKey())) {
                T newdata = platformData.get(dataEntry.getKey());
                newdata.setCreationType(detail.getOperationType());
                newdata.setLastOperationType(detail.getOperationType());
                sourceDataUpdatedList.put(dataEntry.getKey(), newdata);
                // 源冲突的数据
                this.increaseSuccessDataCount++;
                sourceUpdateDataset.add(newdata.getId());
            } else {
                if (dataEntry.getValue().getCreationType() != detail.getOperationType()) {
                    //成功的其他来源数据
                    otherSourceIds.add(dataEntry.getValue().getId());
                }
            }
        }

        // Each covered record is put back into the cache and persisted before subclasses receive
        // the map of updated records.
        for (Map.Entry<String, T> dataEntry : sourceDataUpdatedList.entrySet()) {
            this.platformData.put(dataEntry.getKey(), dataEntry.getValue());
            this.controller.update(dataEntry.getValue());
        }


        return this.resolveSourceConflict(sourceConflictData, sourceDataUpdatedList);
    }

    /**
     * 父类在更新完源数据后更新其他数据，提供给子类一个单独的入口。
     *
     * @param sourceConflictData 全平台数据。
     * @param sourceDataUpdated  源数据
     * @return sourceConflictData 全平台数据。
     */
    protected SourceConflictData resolveSourceConflict(SourceConflictData sourceConflictData, Map<String, T> sourceDataUpdated) throws Exception {
        // By default nothing more is done. Subclasses override this to update related data after
        // the covered records are written.
        return sourceConflictData;
    }


    /**
     * 1对1同步流程中，更新操作的统一处理模板，子类不能再改
     */
    @Override
    public final void addOrUpdate() throws Exception {

        for (Entry<String, T> syncEntry : this.syncData) {

            // Records are matched by name first. A name missing on the platform can still match an
            // existing record by primary id, which means the record was renamed.
            T platformDataRecord = platformData.get(syncEntry.getKey());
            T syncDataRecord = syncEntry.getValue();

            if (platformDataRecord == null) {
                //平台中没有同名数据，按id更新或新增

                if (this.platformData.getKeyByPrimary(syncDataRecord.getId()) != null) {
                    //更新名字
                    controller.update(syncDataRecord);
                } else {
                    // Neither the name nor the id exists on the platform, so the record is created
                    // through addToDB, which subclasses may override.
                    this.addToDB(syncDataRecord);
                }
                this.increaseSuccessDataCount++;
            } else if (this.needUpdate(platformDataRecord, syncDataRecord)) {
                //更新名字或者更新总状态
                controller.update(syncDataRecord);
                // Records already counted while covering source conflicts are not counted again
                // here.
                if (!sourceUpdateDataset.contains(syncDataRecord.getId())) {
                    this.increaseSuccessDataCount++;
                }
            }

        }
    }

    protected void addToDB(T data) throws Exception {
        controller.add(data);
    }

    /**
     * Both records were found under the same name key, so only the creation type, the last
     * operation type and the enabled flag are compared. A difference in any one of them triggers
     * an update.
     */
    protected boolean needUpdate(T platformData, T syncData) {
        return (platformData.getCreationType() != syncData.getCreationType()
                | platformData.getLastOperationType() != syncData.getLastOperationType()
                | platformData.isEnable() != syncData.isEnable());
    }

    /**
     * 1对1同步流程中，删除操作的统一处理模板，子类不能再改
     */
    @Override
    public final void delete(CascadeData cascadeData) throws Exception {

        // A negative id column means the source has no id column, so a rename cannot be recognised
        // by id.
        boolean searchById = this.idColumn() > -1;

        Set<String> idNameSet = new HashSet<>();
        List<SoftData> softDataList = new LinkedList<>();
        // 清除无效的
        for (Entry<String, T> postEntry : platformData) {
            // Only platform records whose name is absent from the source are candidates for soft
            // deletion.
            if (this.syncData.containsKey(postEntry.getKey())) {
                continue;
            }
            T datum = postEntry.getValue();
            //非手动，存在这边，且不是同步操作,需要删除
            if (datum.getCreationType() == ManualOperationType.KEY) {
                //由手动创建的跳过
                continue;
            }
            if (searchById && syncData.getKeyByPrimary(datum.getId()) != null) {
                //存在相同id的名字被修改，这边不应该删除
                continue;
            }

            // A disabled record whose last operation was not manual is already soft-deleted and is
            // skipped. A disabled record whose last operation was manual is still soft-deleted by
            // this sync.
            if (!datum.isEnable() && datum.getLastOperationType() != ManualOperationType.KEY) {
                //由于软链的概念，如果自身已经表示删除，跳过
                continue;
            }
            // The cached platform record is marked disabled by sync, and its id and name are
            // queued as soft data of the soft role type that matches roleType.
            datum.setEnable(false);
            datum.setLastOperationType(SyncOperationType.KEY);
            idNameSet.add(datum.getId());
            softDataList.add(new SoftData(datum.getId(), this.name(datum), SoftRoleType.fromInteger(this.roleType().toInteger())));
        }


        // All collected records are handed over for soft deletion in a single call.
        softDataController.transferToSoftData(softDataList);

        // Soft-deleted ids are published under the concrete subclass so later works, such as the
        // user-role work, can clear relations to them.
        cascadeData.setSoftDeletedIds(this.getClass(), idNameSet);
    }

    /**
     * Both caches are closed first, so they must not be used after over. Without an idChecker, the
     * result carries empty failed and covered sets.
     */
    @Override
    public SyncWorkResult over() throws Exception {
        syncData.close();
        platformData.close();
        Set<String> failedSet = new HashSet<>();
        if (idChecker != null) {
            failedSet = idChecker.getFailedResult();
        }
        Set<String> successSourceConflictNames = new HashSet<>();
        if (idChecker != null) {
            successSourceConflictNames = idChecker.getCoveredSourceConflictNames();
        }
        return new SyncWorkResult(this.roleType(), failedSet, successSourceConflictNames);
    }


    /**
     * Index of the source id column. A negative value means the source has no id column, which
     * delete uses to turn off rename detection.
     */
    protected abstract int idColumn();

    protected abstract Class<T> dataClass();

    protected abstract RoleType roleType();

    protected abstract String name(T datum);


}
