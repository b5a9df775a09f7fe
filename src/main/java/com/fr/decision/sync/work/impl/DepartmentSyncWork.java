/*
 * Syncs departments from the source rows into the platform, matching them by full name: the
 * ancestor names and the department name joined by hyphens. preparePlatformData indexes stored
 * departments by that name, beforePrepareSyncData detects tree-shaped sources and builds the
 * checkers, and prepareSyncData gives each row a department and an id. afterPrepareSyncData clears
 * revived soft-deleted entries, builds full id paths for tree sources and publishes changed and
 * failed ids, which DepRoleSyncWork uses to drop roles. resolveSourceConflict removes stored
 * descendants of conflicting departments.
 */
package com.fr.decision.sync.work.impl;

import com.fr.data.impl.RecursionDataModel;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.Department;
import com.fr.decision.sync.CascadeData;
import com.fr.decision.sync.SourceConflictData;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.cache.CacheFactory;
import com.fr.decision.sync.cache.Entry;
import com.fr.decision.sync.data.RowData;
import com.fr.decision.sync.result.SyncWorkResult;
import com.fr.decision.sync.work.check.TreeChecker;
import com.fr.decision.sync.work.check.impl.DepartmentIdChecker;
import com.fr.decision.sync.work.check.impl.DepartmentTreeChecker;
import com.fr.general.data.DataModel;
import com.fr.stable.StringUtils;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DepartmentSyncWork extends OneToOneSyncWork<Department> {

    public static final int PROCESS_ORDER = 2;

    /**
     * Set when the source model is a RecursionDataModel; only then are parent names, parent ids
     * and full paths worked out.
     */
    private boolean isTreeTableData = false;

    /**
     * Department id mapped to its parent's full name; filled for tree sources and read by
     * refreshDepFullPath to find the parent in syncData.
     */
    private Map<String, String> departmentIdParentNames = new HashMap<String, String>();

    private TreeChecker treeChecker;

    public DepartmentSyncWork(PersonnelController controller, SyncDetail syncDetail) {
        super(controller, syncDetail);
    }


    @Override
    public void checkPlatformDirtyData() throws Exception {
        personnelController.checkDepartment();
    }

    @Override
    public void preparePlatformData() throws Exception {
        platformData = CacheFactory.getDefaultCache();
        // The first loop must finish before the second, because getFullName looks up every
        // ancestor in departmentMap.
        List<Department> departments = controller.find(QueryFactory.create());
        if (departments != null) {
            Map<String, Department> departmentMap = new HashMap<String, Department>();
            for (Department department : departments) {
                // 去掉部门名称两端的空格
                departmentMap.put(department.getId(), department.name(department.getName().trim()));
            }
            for (Department department : departments) {
                String primary = getFullName(department.getName(), department.getParentId(), departmentMap);
                platformData.put(primary, department);
            }
        }
        softDataMap = softDataController.findByType(SoftRoleType.DEP);
    }

    @Override
    public void beforePrepareSyncData(DataModel dataModel) throws Exception {
        syncData = CacheFactory.getDefaultCache();
        // A tree source gets a DepartmentTreeChecker, which prepareSyncData asks for the parent
        // full name behind each row's mark field.
        if (dataModel instanceof RecursionDataModel) {
            this.isTreeTableData = true;
            treeChecker = new DepartmentTreeChecker((RecursionDataModel) dataModel, detail.getDepartmentColumn(), detail.getDepartmentIdColumn());
        }
        // The checker shares syncData, platformData and softDataMap, and is told whether ids come
        // from a column.
        idChecker = new DepartmentIdChecker(detail.getOperationType(), detail.getSourceConflictStrategy(),
                detail.getDepartmentIdColumn() > -1, syncData, platformData, softDataMap, isTreeTableData);
    }

    @Override
    public void prepareSyncData(DataModel dataModel, RowData rowData) throws Exception {
        int deptColIdx = detail.getDepartmentColumn();
        int depIdColIdx = detail.getDepartmentIdColumn();
        // A negative column index means no department column is configured, so the row is not
        // synced.
        if (deptColIdx <= -1) {
            return;
        }
        String name = getTrimValueAt(dataModel, rowData.getRow(), deptColIdx);
        // 部门名称为空则跳过同步
        if (StringUtils.isEmpty(name)) {
            return;
        }
        String departmentName = name;
        String parentName = null;
        Department department = new Department()
                .creationType(detail.getOperationType())
                .lastOperationType(detail.getOperationType())
                .enable(true)
                .name(name);
        // For tree sources the name gets the parent's full name as a prefix, e.g. parent Corp-East
        // and name Sales give Corp-East-Sales, the same form as the platform keys.
        if (isTreeTableData) {
            RecursionDataModel recursionDataModel = (RecursionDataModel) dataModel;
            String mark = getValueAt(recursionDataModel, rowData.getRow(), recursionDataModel.getMarkField());
            parentName = treeChecker.getFullNameByMark(mark);
            departmentName = StringUtils.isNotEmpty(parentName) ? parentName + "-" + name : name;
        }
        // Id choice: the id column wins. Otherwise an earlier row with the same full name is
        // reused, then generateId is applied to the stored department of that name, and a
        // soft-deleted department of that name overrides that result.
        if (detail.getDepartmentIdColumn() > -1) {
            department.setId(getValueAt(dataModel, rowData.getRow(), depIdColIdx));
        } else {
            // 名称相同则沿用已有部门的 id
            if (syncData.containsKey(departmentName)) {
                department.setId(syncData.get(departmentName).getId());
            } else {
                department.setId(generateId(platformData.get(departmentName)));
                //如果该部门在软删数据里，则记录待从软删表中删除，并沿用软删数据中的 id
                if (softDataMap.containsValue(departmentName)) {
                    prepareDeleteNames.add(departmentName);
                    department.setId(softDataMap.inverse().remove(departmentName));
                }
            }
        }
        // When the checker rejects the row, the row gets a disabled placeholder, which
        // DepRoleSyncWork skips, and the department is not added to syncData.
        if (idChecker.check(departmentName, department)) {
            rowData.setDepartment(new Department().enable(false).name(departmentName));
            return;
        }
        if (isTreeTableData) {
            departmentIdParentNames.put(department.getId(), parentName);
        }
        // The first row with a name keeps its department object; later rows with the same name
        // reuse its id.
        if (!syncData.containsKey(departmentName)) {
            syncData.put(departmentName, department);
        }
        rowData.setDepartment(department);
    }

    /**
     * Deletes the soft data for names revived in prepareSyncData, then builds full paths.
     * idChecker is null when beforePrepareSyncData did not run. Otherwise its changed platform ids
     * and failed ids go into cascadeData, where DepRoleSyncWork.afterPrepareSyncData reads them.
     */
    @Override
    public CascadeData afterPrepareSyncData(CascadeData cascadeData) throws Exception {
        softDataController.delete(prepareDeleteNames, SoftRoleType.DEP);
        refreshDepFullPath(cascadeData);
        if (idChecker == null) {
            return cascadeData;
        }
        idChecker.over();
        cascadeData.setPlatformChangedIds(getClass(), idChecker.getChangedPlatformIds().keySet());
        cascadeData.setFailedSyncIds(DepartmentSyncWork.class, idChecker.getFailedIds());
        return cascadeData;
    }


    /**
     * Deletes stored departments that descend from a newly added conflicting department; the
     * conflicting departments themselves are kept. E.g. with A conflicting, B under A and C under
     * B, checking C recurses to B, whose parent A is in removeIds, so B and C are both removed.
     * Removed names leave platformData, are recorded in the id checker and sourceConflictData, and
     * are deleted from the database.
     */
    @Override
    public SourceConflictData resolveSourceConflict(SourceConflictData sourceConflictData, Map<String, Department> addedConflict) throws Exception {
        Set<String> removeIds = addedConflict.values().stream().map(BaseDataRecord::getId).collect(Collectors.toSet());
        if (removeIds.isEmpty()) {
            return sourceConflictData;
        }
        Map<String, String> removedIdNames = new HashMap<String, String>();
        Set<String> keptIds = new HashSet<String>();
        for (Entry<String, Department> item : platformData) {
            remove(removeIds, removedIdNames, keptIds, item);
        }
        removedIdNames.values().forEach(name -> platformData.remove(name));
        idChecker.getDeletedSourceConflictIdNames().putAll(removedIdNames);
        sourceConflictData.getDeletedIds(getClass()).addAll(removedIdNames.keySet());
        personnelController.getDepartmentController().removeIn("id",
                removedIdNames.keySet(), QueryFactory.create());
        return sourceConflictData;
    }

    @Override
    public SyncWorkResult over() throws Exception {
        departmentIdParentNames.clear();
        if (treeChecker != null) {
            treeChecker.clear();
        }
        return super.over();
    }

    @Override
    protected void addToDB(Department department) throws Exception {
        personnelController.addDepartment(department);
    }

    @Override
    protected boolean needUpdate(Department dep1, Department dep2) {
        // Besides the base check, a changed parent id or full path also calls for an update; the
        // non-short-circuit | evaluates all three tests.
        return super.needUpdate(dep1, dep2) |
                !StringUtils.equals(dep1.getParentId(), dep2.getParentId()) |
                !StringUtils.equals(dep1.getFullPath(), dep2.getFullPath());
    }

    /**
     * 清除非当前同步模式创建的部门
     *
     * @throws Exception
     */
    public void clearDiffSource() throws Exception {
        controller.remove(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", detail.getOperationType())));
    }

    public int processOrder() {
        return PROCESS_ORDER;
    }

    @Override
    protected int idColumn() {
        return detail.getDepartmentIdColumn();
    }

    @Override
    protected Class<Department> dataClass() {
        return Department.class;
    }

    @Override
    protected RoleType roleType() {
        return RoleType.DEP;
    }

    @Override
    protected String name(Department department) {
        // Returns the full name under which the stored department with this id is indexed.
        return platformData.getKeyByPrimary(department.getId());
    }

    /**
     * E.g. Sales, whose parent East has parent Corp, yields Corp-East-Sales.
     */
    private String getFullName(String departmentName, String parentId, Map<String, Department> departmentMap) throws Exception {
        StringBuilder fullName = new StringBuilder();
        fullName.append(departmentName);
        // Walks up to the root, prepending each ancestor name; a parent id missing from
        // departmentMap ends the walk.
        while (StringUtils.isNotEmpty(parentId)) {
            Department department = departmentMap.get(parentId);
            if (department == null) {
                break;
            }
            String name = department.getName();
            fullName.insert(0, "-").insert(0, name);
            parentId = department.getParentId();
        }
        return fullName.toString();
    }

    /**
     * For tree sources, fills the full path of each synced department that still lacks one, then
     * publishes an id to full path map. Other sources return without setting the map.
     */
    private void refreshDepFullPath(CascadeData cascadeData) {
        if (isTreeTableData) {
            for (Entry<String, Department> entry : syncData) {
                Department department = entry.getValue();
                if (StringUtils.isNotEmpty(department.getFullPath())) {
                    continue;
                }
                refreshDepFullPath(department);
            }
        } else {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (Entry<String, Department> entry : syncData) {
            map.put(entry.getValue().getId(), entry.getValue().getFullPath());
        }
        cascadeData.setDepartmentFullPaths(map);
    }


    /**
     * Returns the path a child should store: this department's full path, -_-, then its id. A root
     * (no parent name) returns just its id and keeps an empty full path, and a child takes its
     * parent's id and the parent's returned string. E.g. root c, e under c, s under e: e gets path
     * c and s gets c-_-e. A department that already has a path is not recomputed.
     */
    private String refreshDepFullPath(Department department) {
        if (StringUtils.isEmpty(department.getFullPath())) {
            String parentName = departmentIdParentNames.get(department.getId());
            if (StringUtils.isEmpty(parentName)) {
                return department.getId();
            } else {
                Department dep = syncData.get(parentName);
                department.setParentId(dep.getId());
                department.setFullPath(refreshDepFullPath(dep));
            }
        }
        return department.getFullPath() + "-_-" + department.getId();
    }

    /**
     * Returns whether the department descends from one in removeIds. Answers are memoised in
     * keptIds and removedIdNames so that ancestors already decided are not walked again;
     * conflicting departments and roots count as kept.
     */
    private boolean remove(Set<String> removeIds, Map<String, String> removedIdNames, Set<String> keptIds, Entry<String, Department> item) {
        Department department = item.getValue();
        if (keptIds.contains(department.getId())) {
            return false;
        }
        if (removeIds.contains(department.getId()) || StringUtils.isEmpty(department.getParentId())) {
            keptIds.add(department.getId());
            return false;
        }
        if (removedIdNames.containsKey(department.getParentId()) ||
                removeIds.contains(department.getParentId())) {
            removedIdNames.put(department.getId(), item.getKey());
            return true;
        }
        // Parent not yet decided: decide it recursively and inherit the answer.
        if (remove(removeIds, removedIdNames, keptIds,
                platformData.getByPrimary(department.getParentId()))) {
            removedIdNames.put(department.getId(), item.getKey());
            return true;
        }
        keptIds.add(department.getId());
        return false;
    }

}
