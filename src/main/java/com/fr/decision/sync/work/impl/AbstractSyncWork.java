/*
 * Defines the steps a sync work must supply and the cell-reading and id helpers they share. Each
 * work holds the personnel controller and the sync settings. Its steps run in the fixed order
 * above, so a step may rely on state left by earlier ones, such as platform caches loaded before
 * rows are read.
 */
package com.fr.decision.sync.work.impl;

import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.decision.sync.CascadeData;
import com.fr.decision.sync.SourceConflictData;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.data.RowData;
import com.fr.decision.sync.result.SyncWorkResult;
import com.fr.general.data.DataModel;
import com.fr.stable.db.data.BaseDataRecord;

/**
 * One step of a user sync, for one kind of record. TableDataSyncAction runs every step of every
 * work in processOrder before the next step: clearDiffSource (CLEAR only), checkPlatformDirtyData,
 * preparePlatformData, beforePrepareSyncData, prepareSyncData per row, afterPrepareSyncData,
 * resolveSourceConflict, addOrUpdate, delete (FULL_COVER only), over.
 */
public abstract class AbstractSyncWork {

    protected final PersonnelController personnelController;
    /**
     * Sync settings as the works read them: column indexes, operation type, conflict strategy and
     * password options.
     */
    protected final SyncDetail detail;

    public AbstractSyncWork(PersonnelController personnelController, SyncDetail detail) {
        this.personnelController = personnelController;
        this.detail = detail;
    }

    /**
     * Removes the platform records of this kind made by another source.
     */
    public void clearDiffSource() throws Exception {
    }

    /**
     * Mends platform data left inconsistent by earlier changes.
     */
    public void checkPlatformDirtyData() throws Exception {
    }

    public abstract void preparePlatformData() throws Exception;

    public void beforePrepareSyncData(DataModel dataModel) throws Exception {
    }

    public abstract void prepareSyncData(DataModel dataModel, RowData rowData) throws Exception;

    public abstract CascadeData afterPrepareSyncData(CascadeData cascadeData) throws Exception;

    public abstract SourceConflictData resolveSourceConflict(SourceConflictData sourceConflictData) throws Exception;

    public abstract void addOrUpdate() throws Exception;

    public abstract void delete(CascadeData cascadeData) throws Exception;

    /**
     * Frees the caches; null when the work has nothing to report.
     */
    public abstract SyncWorkResult over() throws Exception;

    /**
     * Lower values run earlier: users use 1 so later works can link rows to the row's user.
     */
    public abstract int processOrder();

    /**
     * The cell as text, "" for an empty cell.
     */
    protected String getValueAt(DataModel dataModel, int row, int column) throws Exception {
        // Not trimmed, so a password cell keeps its spaces; getTrimValueAt is for names and ids.
        Object value = dataModel.getValueAt(row, column);
        return value == null ? "" : value.toString();
    }

    protected String getTrimValueAt(DataModel dataModel, int row, int column) throws Exception {
        return getValueAt(dataModel, row, column).trim();
    }

    /**
     * The id of the platform record of the same name, or a new one.
     */
    protected String generateId(BaseDataRecord platformRecord) {
        // Reusing the platform id makes the synced record update that record rather than add
        // another. With no platform record, a fresh UUID is made.
        return platformRecord != null ? platformRecord.getId() : UUIDUtil.generate();
    }
}
