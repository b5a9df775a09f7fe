/*
 * Manages departments for user administration: it creates, renames and deletes them, builds the
 * beans for department and department-role trees, runs searches, and checks whether a user manages
 * a department. A single shared instance comes from getInstance. Writes go through the global
 * department controller in AuthorityContext, while reads that depend on the viewer use the
 * per-user controller from ControllerFactory. The id "decision-dep-root" stands for the virtual
 * top of the tree and is turned into a null parent id before storage queries. Adds and renames
 * clear matching soft-deleted department records, and adds, renames and deletes each submit an
 * operation log entry through MetricRegistry.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.GradeAuthorityController;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.controller.DepartmentController;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DepartmentService {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile DepartmentService instance;

    public static DepartmentService getInstance() {
        // The first check skips locking once the instance exists. The second check inside the lock
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (DepartmentService.class) {
                if (instance == null) {
                    instance = new DepartmentService();
                }
            }
        }
        return instance;
    }

    /**
     * 判断用户userId是否为部门departmentId的部门管理员
     *
     * @param departmentId 部门id
     * @param userId       用户id
     * @return 是管理员返回true
     */
    public boolean checkManagerDepartment(String departmentId, String userId) {
        // Platform admins manage every department and return true at once. Any exception during
        // the lookup is logged and returns false, so a failure denies the check instead of
        // propagating. A null non-root departmentId also fails at the contains call below and ends
        // up as false.
        try {
            if (UserService.getInstance().isAdmin(userId)) {
                return true;
            }

            GradeAuthorityController gradeAuthorityController = AuthorityContext.getInstance().getAuthorityController
                    (GradeAuthorityController.class);
            List<DepRole> managerDepRoles;
            // The virtual root has no department record, so management of it is checked against
            // the root department-role id instead.
            if (ComparatorUtils.equals(departmentId, "decision-dep-root")) {
                managerDepRoles = gradeAuthorityController.findManagerDepRole(QueryFactory.create().addRestriction
                        (RestrictionFactory.eq("id", "decision-dep-role-root")), userId);
                return managerDepRoles != null && !managerDepRoles.isEmpty();
            }
            // 部门职位id形如 "部门id@@@职位id"，取部门id部分
            if(departmentId.contains("@@@")){
                departmentId=departmentId.split("@@@")[0];
            }
            // The user manages the department only if the id-restricted query returns at least one
            // department for that user.
            List<Department> managerDeps = gradeAuthorityController.findManagerDepartmentsWithoutFake
                    (QueryFactory.create().addRestriction(RestrictionFactory.eq("id", departmentId)), userId);
            return managerDeps != null && !managerDeps.isEmpty();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }


    public DepartmentPostBean addDepartment(String parentDepartmentId, String departmentName) throws Exception {
        // The root sentinel becomes a null parent, so the new department is stored as top-level.
        // The duplicate check below runs before anything is built and throws
        // DuplicatedNameException if a sibling already has this name.
        String actualParentId = parentDepartmentId;
        if (ComparatorUtils.equals(parentDepartmentId, "decision-dep-root")) {
            actualParentId = null;
        }

        checkDuplicatedDepartmentName(actualParentId, departmentName);

        Department department = new Department()
                .name(departmentName)
                .parentId(actualParentId)
                .creationType(ManualOperationType.KEY)
                .lastOperationType(ManualOperationType.KEY)
                .enable(true);
        // The source check only applies when a real parent exists. Here parentDepartmentId equals
        // actualParentId, so the parent record is looked up by the same id.
        if (actualParentId != null) {
            UserSourceFactory.getInstance().checkSource(department,
                    (BaseUserDataRecord) AuthorityContext.getInstance().getDepartmentController
                            ().getById(parentDepartmentId));
        }
        AuthorityContext.getInstance().getDepartmentController().add(department);
        // Needs the department already stored, because the full path is read back by id. The
        // path's "/" separators become "-" to match the soft-data name. For example, "East" under
        // "Sales" gives "Sales/East" and then "Sales-East".
        deleteSoftData(getDepartmentFullPath(department.getId()).replaceAll("/", "-"));
        // The logged path is rebuilt from the parent id and the new name. For a root parent the
        // walk stops at once, so the path is just the name.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager",
                "Dec-Department", getDepartmentFullPath(parentDepartmentId, departmentName, "/"),
                "Dec-Log_Add"));

        // The bean is marked as not a parent because a newly added department has no children yet.
        return new DepartmentPostBean(department.getId(), false, false, department.getParentId(), "",
                department.getName());
    }


    public void deleteDepartment(String departmentId) throws Exception {
        // Logged before removal because getDepartmentFullPath needs the department still stored to
        // resolve its path. The root is logged under a fixed key instead of a path.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager",
                "Dec-Department", StringUtils.equals(departmentId, "decision-dep-root")
                        ? "Dec-Department_Root_Name" : getDepartmentFullPath(departmentId),
                "Dec-Log_Delete"));
        if ("decision-dep-root".equals(departmentId)) {
            // Deleting the root removes by the condition built from the manual-operation user
            // source, not by a single id.
            AuthorityContext.getInstance().getDepartmentController().remove(UserSourceFactory.getInstance
                    ().getUserSource
                    (ManualOperationType.KEY).createSourceCondition(QueryFactory.create()));
        } else {
            AuthorityContext.getInstance().getDepartmentController().remove(departmentId);
        }
    }

    /**
     * 编辑一个部门的时候需要验证新的同级部门名称不与已有的重复
     *
     * @param departmentId      departmentId
     * @param departmentNewName departmentNewName
     */
    public void editDepartment(String departmentId, String departmentNewName) throws Exception {
        Department department = AuthorityContext.getInstance().getDepartmentController().getById
                (departmentId);
        // The path is captured before renaming so that the log can show the old path next to the
        // new one.
        String beforeUpdate = getDepartmentFullPath(departmentId);
        // 部门名称没有变化时不进行更新
        if (!ComparatorUtils.equals(department.getName(), departmentNewName)) {
            // The duplicate check uses the department's own parent, so only a sibling with the
            // same name conflicts.
            checkDuplicatedDepartmentName(department.getParentId(), departmentNewName);
            department.setName(departmentNewName);
            AuthorityContext.getInstance().getDepartmentController().update(department);
            deleteSoftData(getDepartmentFullPath(department.getId()).replaceAll("/", "-"));
        }
        // The log entry is submitted even when the name did not change. Its detail is the
        // localized department label, a full-width colon and the old path.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager",
                "Dec-Department", getDepartmentFullPath(departmentId),
                "Dec-Log_Update", InterProviderFactory.getProvider().getLocText("Fine-Dec_Department") +
                "\uff1a" + beforeUpdate));
    }

    /**
     * The caller chooses the delimiter. The id-only overload below always uses "/".
     */
    public String getDepartmentFullPath(Department department, String delimiter) throws Exception {
        return getDepartmentFullPath(department.getParentId(), department.getName(), delimiter);
    }

    public String getDepartmentFullPath(String departmentId) throws Exception {
        // An empty id, the root sentinel and a missing department all return "", so callers cannot
        // tell these cases apart.
        if (StringUtils.isEmpty(departmentId) || ComparatorUtils.equals(departmentId, "decision-dep-root")) {
            return "";
        } else {
            Department department = AuthorityContext.getInstance().getDepartmentController().getById
                    (departmentId);
            if (department == null) {
                return "";
            }
            return getDepartmentFullPath(department.getParentId(), department.getName(), "/");
        }
    }

    public DepartmentPostBean getRootDepartment(String userId, DepartmentController departmentController) throws
            Exception {
        // The root bean is flagged true in both boolean arguments and has a null parent id, unlike
        // child beans, which pass false.
        Department department = departmentController.getDepartmentRoot(userId);
        List authorityDetails = department.getAuthorityDetailList();

        DepartmentPostBean departmentPostBean = new DepartmentPostBean(department.getId(),
                true, true, null, "", department.getName());
        ControllerFactory.setDepartmentPrivilegeDetails(departmentPostBean, authorityDetails);
        return departmentPostBean;
    }

    public DepartmentPostBean getRootDepartment(String userId) throws Exception {
        // Uses the department controller scoped to this user, so what is visible depends on the
        // user's rights.
        return getRootDepartment(userId, ControllerFactory.getInstance().getDepartmentController(userId));
    }


    public List<DepartmentPostBean> getDepartmentsUnderParentDepartment(String userId, String parentDepartmentId) throws Exception {
        // A LinkedHashMap keeps the controller's order, including the reordering below, all the
        // way into the returned list.
        Map<String, DepartmentPostBean> actualParentDepartmentBeans = new LinkedHashMap<>();

        String newParentId = parentDepartmentId;
        if (ComparatorUtils.equals(newParentId, "decision-dep-root")) {
            newParentId = null;
        }

        Department[] parentDepartments = ControllerFactory.getInstance().getDepartmentController(userId)
                .getDepartmentsUnderParentDepartment(userId, newParentId);
        if (ArrayUtils.isEmpty(parentDepartments)) {
            return new ArrayList<>();
        }
        // 根部门下同步部门排在手动创建的部门前面
        if (newParentId == null) {
            List<Department> departments = new LinkedList<>();
            Arrays.stream(parentDepartments).filter(department -> department.getCreationType() == SyncOperationType
                    .KEY).forEach(departments::add);
            Arrays.stream(parentDepartments).filter(department -> department.getCreationType() ==
                    ManualOperationType.KEY).forEach(departments::add);
            parentDepartments = departments.toArray(new Department[0]);
        }
        for (Department parentDepartment : parentDepartments) {
            // Each bean keeps the caller's parentDepartmentId, so the root sentinel is kept rather
            // than null. It starts with isParent false until hasChild corrects it.
            DepartmentPostBean departmentPostBean = new DepartmentPostBean(parentDepartment.getId(),
                    false, false, parentDepartmentId, "",
                    parentDepartment.getName());
            departmentPostBean.setCreationType(parentDepartment.getCreationType().toInteger());
            ControllerFactory.setDepartmentPrivilegeDetails(departmentPostBean, parentDepartment
                    .getAuthorityDetailList());
            actualParentDepartmentBeans.put(parentDepartment.getId(), departmentPostBean);
        }
        return hasChild(actualParentDepartmentBeans);
    }

    public List<DepartmentPostBean> getDepRolesUnderParentDepRole(String userId, String parentId) throws Exception {
        // Only department-level roles, those with an empty postId, are matched. Position roles
        // have a non-empty postId and are rejected below because they have no child departments.
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.eq
                ("postId", ""));
        DepRole depRole = AuthorityContext.getInstance().getDepartmentController().getDepRoleById(parentId);
        if (depRole == null || StringUtils.isNotEmpty(depRole.getPostId())) {
            FineLoggerFactory.getLogger().error("position has none child.");
            return new ArrayList<>();
        }
        String departmentId = depRole.getDepartmentId();
        // The root department role lists top-level departments through a null parent. Its own
        // record must still exist, or the null check above returns an empty list first.
        if (ComparatorUtils.equals(parentId, "decision-dep-role-root")) {
            departmentId = null;
        }
        Department[] parentDepartments = ControllerFactory.getInstance().getDepartmentController(userId)
                .getDepartmentsUnderParentDepartment(userId, departmentId);
        if (ArrayUtils.isEmpty(parentDepartments)) {
            return new ArrayList<>();
        }
        Map<String, DepartmentPostBean> actualParentDepartmentBeans = new LinkedHashMap<>();

        for (Department parentDepartment : parentDepartments) {
            // Beans start with an empty id and are keyed by department id. The loop below swaps in
            // the matching department-role id.
            DepartmentPostBean departmentPostBean = new DepartmentPostBean("", false, false, parentId, "",
                    parentDepartment.getName());
            ControllerFactory.setDepartmentPrivilegeDetails(departmentPostBean, parentDepartment
                    .getAuthorityDetailList());
            actualParentDepartmentBeans.put(parentDepartment.getId(), departmentPostBean);
        }

        List<DepRole> depRoles = AuthorityContext.getInstance().getDepartmentController()
                .findDepRoleIn("departmentId", actualParentDepartmentBeans.keySet(), queryCondition);
        // Indexes the fetched roles by their department id, so each bean can find its role by the
        // map key.
        Map<String, DepRole> departmentIdDepRole = CollectionUtil.convertToMap(depRoles,
                new CollectionUtil.SafeMapIteratee<DepRole, String>() {
                    @Override
                    public String convert(DepRole depRole) {
                        return depRole.getDepartmentId();
                    }
                });
        Iterator<Map.Entry<String, DepartmentPostBean>> iterator = actualParentDepartmentBeans.entrySet().iterator();
        // Departments without a department-level role are logged and removed through the iterator,
        // so they never appear in the result.
        while (iterator.hasNext()) {
            Map.Entry<String, DepartmentPostBean> next = iterator.next();
            DepRole role = departmentIdDepRole.get(next.getKey());
            if (role == null) {
                FineLoggerFactory.getLogger().error("Dep_role not exist. Department id is " + next.getKey());
                iterator.remove();
                continue;
            }
            next.getValue().setId(role.getId());
        }

        // Map keys are still department ids, which is what hasChild queries by, even though the
        // bean ids are now role ids.
        return hasChild(actualParentDepartmentBeans);
    }

    public List<DepartmentPostBean> searchDepartments(String userId, String keyword) throws Exception {
        // An empty keyword returns an empty list without querying.
        if (StringUtils.isEmpty(keyword)) {
            return new ArrayList<>();
        }
        return departments2DepartmentPostBean(ControllerFactory.getInstance().getDepartmentController(userId)
                .searchDepartments(userId, keyword));
    }

    public Map<String, Object> searchDepartments(String userId,
                                                 int page,
                                                 int pageSize,
                                                 String searchKey) throws Exception {
        DataList<Department> departments = ControllerFactory.getInstance().getDepartmentController(userId)
                .searchDepartments(userId, page, pageSize, searchKey);
        // Each fullPath is a chain of ids joined by "-_-". Every id from every result is collected
        // first, so one findIn call resolves all the names.
        Map<String, String> pathMap = new HashMap<>();
        for (Department department : departments.getList()) {
            if (StringUtils.isNotEmpty(department.getFullPath())) {
                for (String s : department.getFullPath().split("-_-")) {
                    pathMap.put(s, "");
                }
            }
        }
        List<Department> departmentList = AuthorityContext.getInstance().getDepartmentController()
                .findIn("id", pathMap.keySet(), QueryFactory.create());
        for (Department department : departmentList) {
            pathMap.put(department.getId(), department.getName());
        }
        List<DepartmentPostBean> departmentPostBeans = new ArrayList<>();
        for (Department department : departments.getList()) {
            List<String> names = new ArrayList<>();
            if (StringUtils.isNotEmpty(department.getFullPath())) {
                for (String s : department.getFullPath().split("-_-")) {
                    // Ids that findIn did not return keep their initial "" value. For example, the
                    // path "a-_-b" with only "a" found gives the names [name of a, ""].
                    names.add(pathMap.get(s));
                }
            }
            DepartmentPostBean departmentPostBean = new DepartmentPostBean(department.getId(), true, department
                    .getName(), names);
            departmentPostBean.setCreationType(department.getCreationType().toInteger());
            departmentPostBeans.add(departmentPostBean);
        }
        Map<String, Object> ret = new HashMap<>();
        ret.put("items", departmentPostBeans);
        ret.put("page", page);
        // For example, with 25 matches and a pageSize of 10, page 2 gives 25 > 20, so hasNext is
        // true, and page 3 gives 25 > 30, so hasNext is false.
        ret.put("hasNext", departments.getTotalCount() > page * pageSize);
        return ret;
    }

    public List<DepartmentPostBean> getDepartmentTree(String userId) throws Exception {
        // The user's visible tree comes back flat, and each entry's parent id is then mapped to a
        // bean.
        Department[] departments = ControllerFactory.getInstance().getDepartmentController(userId)
                .getDepartmentTree(userId);
        return departments2DepartmentPostBean(departments);
    }


    public List<DepartmentPostBean> searchDepRoles(String userId, String searchKey) throws Exception {
        List<DepartmentPostBean> departmentPostBeans = new ArrayList<>();
        if (StringUtils.isEmpty(searchKey)) {
            return departmentPostBeans;
        }
        // Like the keyword search, but each bean's id is the department's role id with an empty
        // postId. Its parent id is the parent department's role id, or the root role for top-level
        // departments.
        Department[] parentDepartments = ControllerFactory.getInstance().getDepartmentController(userId)
                .searchDepartments(userId, searchKey);
        QueryCondition validUserCondition = UserSourceFactory.getInstance().createValidUserCondition(null);

        for (Department department : parentDepartments) {
            String parentId = department.getParentId();
            String depRoleId = department.getId();
            String afterVisit;
            // A department counts as top-level when it has no parent id but does have an id of its
            // own.
            if (StringUtils.isEmpty(parentId) && StringUtils.isNotEmpty(depRoleId)) {
                afterVisit = "decision-dep-role-root";
            } else {
                DepRole parentDepRole = AuthorityContext.getInstance().getDepartmentController()
                        .getDepRole(parentId, "");
                if (parentDepRole == null) {
                    // A missing parent role is logged only at debug level, while a missing own
                    // role below is logged as an error. Either way the department is skipped.
                    FineLoggerFactory.getLogger().debug("parent dep_role not exist. Pid is {}", parentId);
                    continue;
                }
                afterVisit = parentDepRole.getId();
            }
            DepRole depRole = AuthorityContext.getInstance().getDepartmentController()
                    .getDepRole(department.getId(), "");
            if (depRole == null) {
                FineLoggerFactory.getLogger().error("Dep_role not exist. Department id is " + department.getId());
                continue;
            }
            DepartmentPostBean departmentPostBean = new DepartmentPostBean(depRole.getId(),
                    isParent(department.getId(), validUserCondition), true, afterVisit, "", department.getName());
            ControllerFactory.setDepartmentPrivilegeDetails(departmentPostBean, department.getAuthorityDetailList());
            departmentPostBeans.add(departmentPostBean);
        }

        return departmentPostBeans;
    }

    public long getDepartmentNums() throws Exception {
        // Counts through the global controller with an empty condition, so the total does not
        // depend on any user's view.
        return AuthorityContext.getInstance().getDepartmentController().getDepartmentCount(QueryFactory.create());
    }


    private List<DepartmentPostBean> hasChild(Map<String, DepartmentPostBean> departmentPostBeanMap) throws Exception {
        // One batch findHasChild query covers every key instead of one query per bean. An empty
        // map skips the query and returns an empty list.
        if (!departmentPostBeanMap.isEmpty()) {
            QueryCondition queryCondition = UserSourceFactory.getInstance().createValidUserCondition(QueryFactory
                    .create());
            List<Department> departmentList = AuthorityContext.getInstance().getDepartmentController().findHasChild
                    (departmentPostBeanMap.keySet(), queryCondition);
            for (Department department : departmentList) {
                // Looks beans up by the returned department id, so the map must be keyed by
                // department ids.
                departmentPostBeanMap.get(department.getId()).setIsParent(true);
            }
        }
        return new ArrayList<>(departmentPostBeanMap.values());
    }


    /**
     * Walks up the parent chain with one getById per level, collecting names from leaf to top. For
     * example, "East" under "Sales" gives ["East","Sales"], which is reversed and joined as
     * "Sales/East".
     */
    private String getDepartmentFullPath(String parentId, String departmentName, String delimiter)
            throws Exception {
        List<String> sb = new ArrayList<>();
        sb.add(departmentName);
        // The walk stops at a null parent or at the root sentinel, so the virtual root never
        // appears in the path.
        while (!ComparatorUtils.equals(parentId, "decision-dep-root") && parentId != null) {
            Department parDepartment = AuthorityContext.getInstance().getDepartmentController()
                    .getById(parentId);
            sb.add(parDepartment.getName());
            parentId = parDepartment.getParentId();
        }
        Collections.reverse(sb);
        return StableUtils.join(sb.toArray(new String[0]), delimiter);
    }


    private List<DepartmentPostBean> departments2DepartmentPostBean(Department[] parentDepartments) throws Exception {
        List<DepartmentPostBean> departmentPostBeans = new ArrayList<>();
        // isParent runs a separate hasChildren query for each department under this condition.
        QueryCondition validUserCondition = UserSourceFactory.getInstance().createValidUserCondition(null);
        for (Department department : parentDepartments) {
            String parentId = department.getParentId();
            String depId = department.getId();
            // An empty parent id becomes the root sentinel, so top-level entries point at the
            // virtual root the way tree callers expect.
            if (StringUtils.isEmpty(parentId)) {
                parentId = "decision-dep-root";
            }
            DepartmentPostBean departmentPostBean = new DepartmentPostBean(depId,
                    isParent(department.getId(), validUserCondition), true,
                    parentId, "", department.getName());
            ControllerFactory.setDepartmentPrivilegeDetails(departmentPostBean, department
                    .getAuthorityDetailList());
            departmentPostBeans.add(departmentPostBean);
        }
        return departmentPostBeans;
    }

    private boolean isParent(String departmentId, QueryCondition queryCondition) throws Exception {
        return AuthorityContext.getInstance().getDepartmentController().hasChildren(departmentId, queryCondition);
    }

    private void checkDuplicatedDepartmentName(String actualParentId, String departmentName) throws Exception {
        // The name must be unique only among children of the same parent. Two departments with the
        // same name under different parents are allowed.
        QueryCondition queryCondition = QueryFactory.create()
                .addRestriction(RestrictionFactory.and(new Restriction[]{
                        RestrictionFactory.eq("name", departmentName),
                        RestrictionFactory.eq("parentId", actualParentId)
                }));
        Department department = AuthorityContext.getInstance().getDepartmentController().findOne
                (queryCondition);
        if (department != null) {
            throw new DuplicatedNameException();
        }
    }

    private void deleteSoftData(String name) throws Exception {
        // Only soft-data records of the department type with exactly this deletedName are removed.
        QueryCondition queryCondition = QueryFactory.create().addRestriction(RestrictionFactory.and
                (new Restriction[]{RestrictionFactory.eq("deletedName", name), RestrictionFactory.eq
                        ("type", SoftRoleType.DEP)}));
        AuthorityContext.getInstance().getSoftDataController().remove(queryCondition);
    }
}
