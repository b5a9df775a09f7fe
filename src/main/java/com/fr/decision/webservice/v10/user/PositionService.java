/*
 * Manages posts and their links to departments: creating, renaming and deleting posts, attaching
 * posts to or detaching them from a department, and turning department and post items from post
 * controllers into DepartmentPostBean lists for trees, flat lists and paged search. Write
 * operations go through the post controller of AuthorityContext, and each of them submits an
 * OperateMessage to MetricRegistry after its change. Read operations pick a controller per user
 * source through ControllerFactory. Creating or renaming a post first runs checkDuplicatedPost and
 * afterwards clears soft-deleted POST records under the new name. The one shared instance is
 * created lazily.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.data.BaseUserDataRecord;
import com.fr.decision.authority.data.DepItem;
import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.Post;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.user.DepPostUpdateBean;
import com.fr.decision.webservice.bean.user.DepartmentPostBean;
import com.fr.decision.webservice.exception.general.DuplicatedNameException;
import com.fr.decision.webservice.utils.ControllerFactory;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.utils.controller.PostController;
import com.fr.decision.webservice.v10.user.controller.SuperPostController;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 岗位服务类
 *
 */
public class PositionService {

    /**
     * Declared volatile so that double-checked locking in getInstance publishes a fully
     * constructed instance to threads that skip the lock.
     */
    private volatile static PositionService instance;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance; after the first creation the lock is no longer taken.
     */
    public static PositionService getInstance() {
        if (instance == null) {
            synchronized (PositionService.class) {
                if (instance == null) {
                    instance = new PositionService();
                }
            }
        }
        return instance;
    }

    /**
     * 添加一个岗位
     *
     * @param name 岗位名
     * @return 根据添加成功后的返回值，生成DepartmentPostBean返回
     * @throws Exception 添加时的过程遇到异常
     */
    public DepartmentPostBean addPosition(String name) throws Exception {
        // Delegates with an empty description, so the post is created, checked for duplicates,
        // logged and has its soft data cleared exactly as in addPosition(name, desc).
        String id = addPosition(name, "");
        DepartmentPostBean departmentPostBean = new DepartmentPostBean(id, false, false, StringUtils.EMPTY, StringUtils.EMPTY, name);
        // Matches the creation type that addPosition(name, desc) gives the stored Post, so the
        // returned bean describes what was saved.
        departmentPostBean.setCreationType(ManualOperationType.KEY.toInteger());
        return departmentPostBean;
    }


    /**
     * 添加一个岗位
     *
     * @param name 岗位名
     * @param desc 岗位描述
     * @return 添加成功后的岗位Id
     * @throws Exception 添加岗位出错的时候，抛出异常
     */
    public String addPosition(String name, String desc) throws Exception {
        // Throws DuplicatedNameException when any post already has exactly this name, so nothing
        // is added and nothing is logged.
        checkDuplicatedPost(name);
        Post post = new Post().name(name).creationType(ManualOperationType.KEY)
                .lastOperationType(ManualOperationType.KEY).enable(true)
                .description(desc);
        // The id returned at the end is read from this same Post object after add, not from a
        // later lookup.
        AuthorityContext.getInstance().getPostController().add(post);

        // Removes soft-deleted records whose deletedName equals the new post's name and whose type
        // is POST.
        deleteSoftData(post.getName());

        // Submitted only after add and deleteSoftData return; an exception in either leaves no log
        // entry.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post", name, "Dec-Log_Add"));
        return post.getId();
    }

    /**
     * 修改岗位信息
     *
     * @param id   岗位id
     * @param name 岗位名
     * @param desc 岗位描述
     * @throws Exception 修改时系统出错抛出异常
     */
    public void updatePosition(String id, String name, String desc) throws Exception {
        Post post = AuthorityContext.getInstance().getPostController().getById(id);

        // The duplicate check runs only when the name changes, so saving a post under its own
        // current name does not collide with itself.
        if (!ComparatorUtils.equals(name, post.getName())) {
            checkDuplicatedPost(name);
        }
        // Unlike updatePosition(id, name), this overload does not call deleteSoftData after the
        // update.
        post.name(name).description(desc);
        AuthorityContext.getInstance().getPostController().update(post);

        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post", name, "Dec-Log_Update"));
    }

    /**
     * 更新部门的岗位列表
     *
     * @param departmentId      部门id
     * @param depPostUpdateBean 新增岗位或删除岗位的参数
     * @return 更新的次数
     * @throws Exception 修改时发生错误
     */
    public int updateDepPositions(String departmentId, DepPostUpdateBean depPostUpdateBean) throws Exception {
        // Counts only link changes that were made: every processed add counts, but a remove counts
        // only when the link existed. Example: adding ["a", "b"] and removing ["c"] when c is not
        // linked returns 2.
        int count = 0;
        String[] addPostIds = depPostUpdateBean.getAddPostIds();
        // Each entry of getAddPostIds and getRemovePostIds is looked up as a Post. So every call
        // links posts to or unlinks them from this one department.
        final Department department = AuthorityContext.getInstance().getDepartmentController().getById(departmentId);
        // A null add or remove array is skipped; an empty array simply contributes zero.
        if (addPostIds != null) {
            for (String addPostId : addPostIds) {
                // checkSource is given the post and the target department before linking; if it
                // throws, the loop stops, and links already added in earlier iterations are not
                // undone by this method.
                UserSourceFactory.getInstance().checkSource((BaseUserDataRecord) AuthorityContext.getInstance().getPostController().getById(addPostId), department);
                AuthorityContext.getInstance().getPostController().addPostToDepartment(addPostId, departmentId);
                count++;
                // The log text is the department's full path joined to the post name with "-",
                // built by getDepartmentPostName.
                MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Department_Post",
                        getDepartmentPostName(departmentId, getPostNameById(addPostId)), "Dec-Log_Add"));
            }
        }
        String[] removePostIds = depPostUpdateBean.getRemovePostIds();
        if (removePostIds != null) {
            for (String removePostId : removePostIds) {
                UserSourceFactory.getInstance().checkSource((BaseUserDataRecord) AuthorityContext.getInstance().getPostController().getById(removePostId), department);
                // getDepRole returning null means the post is not linked to this department, so
                // that id is skipped without removal, count or log.
                if (AuthorityContext.getInstance().getDepartmentController().getDepRole(departmentId, removePostId) != null) {
                    AuthorityContext.getInstance().getPostController().removePostFromDepartment(removePostId, departmentId);
                    count++;
                    MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Department_Post",
                            getDepartmentPostName(departmentId, getPostNameById(removePostId)), "Dec-Log_Delete"));
                }

            }
        }
        return count;
    }

    /**
     * 删除岗位信息
     *
     * @param postId 岗位id
     * @throws Exception 系统处理异常，抛出
     */
    public void deletePosition(String postId) throws Exception {
        // The name is read before the post is removed so every log entry below can carry it; an
        // unknown id yields an empty name.
        String name = getPostNameById(postId);
        // Each department holding the post is unlinked and logged with its "/"-joined full path
        // before the post itself is removed at the end.
        for (Department department : AuthorityContext.getInstance().getDepartmentController().
                findByPost(postId, QueryFactory.create())) {
            AuthorityContext.getInstance().getPostController().removePostFromDepartment(postId, department.getId());
            // 记录日志
            MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Department_Post",
                    DepartmentService.getInstance().getDepartmentFullPath(department, "/") + "-" + name, "Dec-Log_Delete"));
        }
        AuthorityContext.getInstance().getPostController().remove(postId);
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post", name, "Dec-Log_Delete"));
    }

    /**
     * 根据岗位id获取岗位名
     *
     * @param postId 岗位id
     * @return 返回岗位名
     * @throws Exception 系统处理异常，抛出
     */
    public String getPostNameById(String postId) throws Exception {
        Post post = AuthorityContext.getInstance().getPostController().getById(postId);
        // A missing post gives an empty string instead of an exception, which the logging callers
        // then use as the name.
        if (post == null) {
            return StringUtils.EMPTY;
        }
        return post.getName();
    }

    /**
     * 获取岗位列表
     *
     * @param userSource  用户源
     * @param groupNodeId 节点id
     * @return 返回岗位的列表
     * @throws Exception 系统异常，抛出
     */
    public List<DepartmentPostBean> getPositions(String userSource, String groupNodeId) throws Exception {
        // The controller is chosen per user source, so the same call can read posts from different
        // sources.
        Post[] positionList = ControllerFactory.getInstance().getPostController(userSource).getPositions(userSource, groupNodeId);

        List<DepartmentPostBean> departmentPostBeanList = new ArrayList<DepartmentPostBean>();

        for (Post position : positionList) {
            // Beans from this flat list carry an empty parent id, unlike
            // getPositionsUnderParentDepartment, which sets groupNodeId.
            final DepartmentPostBean departmentPostBean = new DepartmentPostBean(position.getId(), false, false, StringUtils.EMPTY,
                    StringUtils.EMPTY, position.getName());
            departmentPostBean.setCreationType(position.getCreationType().toInteger());
            departmentPostBeanList.add(departmentPostBean);
        }
        return departmentPostBeanList;
    }

    /**
     * 根据部门节点id获取岗位列表
     *
     * @param userSourceName 用户源
     * @param groupNodeId    部门节点id
     * @param searchInfo     用户关键词
     * @return 返回岗位的列表
     * @throws Exception 系统异常，抛出
     */
    public List<DepartmentPostBean> getPositionsUnderParentDepartment(String userSourceName, String groupNodeId, String searchInfo) throws Exception {
        // "decision-dep-root" is the id the tree uses for its root; the controller receives null
        // for it, while the beans still record groupNodeId as their parent.
        String parentNodeId = ComparatorUtils.equals(groupNodeId, "decision-dep-root") ? null : groupNodeId;
        Post[] positionList = ControllerFactory.getInstance().getPostController(userSourceName).getPositionsUnderParentDepartment(userSourceName, parentNodeId, searchInfo);

        List<DepartmentPostBean> departmentPostBeanList = new ArrayList<DepartmentPostBean>();

        for (Post position : positionList) {
            final DepartmentPostBean departmentPostBean = new DepartmentPostBean(position.getId(), false, false, groupNodeId,
                    StringUtils.EMPTY, position.getName());
            departmentPostBean.setCreationType(position.getCreationType().toInteger());
            departmentPostBeanList.add(departmentPostBean);
        }
        return departmentPostBeanList;
    }

    /**
     * 根据部门id获取部门岗位列表
     *
     * @param userSource             用户源
     * @param nodeId                 部门节点的id
     * @param isShowNoRoleDepartMent 是否展示孤立岗位的虚拟部门
     * @return 部门列表
     * @throws Exception 系统处理异常，抛出
     */
    public List<DepartmentPostBean> getDepPositionsUnderParentDepartment(String userSource, String nodeId,
                                                                         boolean isShowNoRoleDepartMent) throws Exception {
        // Delegates with the post controller that ControllerFactory returns for this user source.
        return getDepPositionsUnderParentDepartment(userSource, ControllerFactory.getInstance()
                .getPostController(userSource), nodeId, isShowNoRoleDepartMent);
    }

    /**
     * 根据部门Id获取部门岗位列表
     *
     * @param userSourceName          用户源
     * @param postController          岗位的controller
     * @param groupNodeId             部门节点id
     * @param isShowNoRolesVirtualDep 是否展示孤立岗位的虚拟部门
     * @return 部门列表
     * @throws Exception 系统处理异常，抛出
     */
    public List<DepartmentPostBean> getDepPositionsUnderParentDepartment(String userSourceName, PostController postController,
                                                                         String groupNodeId, boolean isShowNoRolesVirtualDep) throws Exception {
        List<DepartmentPostBean> departmentPostBeanList = new ArrayList<DepartmentPostBean>();
        String parentNodeId = groupNodeId;
        // For the root node the query parent becomes null, and when requested a
        // "decision-no-dep-roles" entry is placed first in the list, before any queried item.
        if (ComparatorUtils.equals(groupNodeId, "decision-dep-root")) {
            parentNodeId = null;
            if (isShowNoRolesVirtualDep) {
                departmentPostBeanList.add(new DepartmentPostBean("decision-no-dep-roles", false, false, groupNodeId,
                        StringUtils.EMPTY, "decision-no-dep-roles"));
            }
        }
        DepItem[] departmentList = postController.getDepPositionsUnderParentDepartment(userSourceName, parentNodeId);

        // staffRoleParentIds gathers the department ids for the parent check below; the map lets a
        // department found there be looked up and flagged on its bean.
        Set<String> staffRoleParentIds = new HashSet<String>();
        Map<String, DepartmentPostBean> departmentPostBeanMap = new HashMap<String, DepartmentPostBean>();
        // Departments use their own id as bean id, while a post's bean id is derived by
        // createUniquePostId from both groupNodeId and the post id, not from the post id alone.
        for (DepItem depPost : departmentList) {
            if (depPost.isDepartment()) {
                staffRoleParentIds.add(depPost.getId());
                DepartmentPostBean departmentPostBean = new DepartmentPostBean(depPost.getId(), false, false,
                        groupNodeId, StringUtils.EMPTY, depPost.getDepartment().getName());
                departmentPostBean.setCreationType(depPost.getDepartment().getCreationType().toInteger());
                ControllerFactory.setDepartmentPrivilegeDetails(departmentPostBean, depPost.getDepartment().getAuthorityDetailList());
                departmentPostBeanMap.put(depPost.getId(), departmentPostBean);
                departmentPostBeanList.add(departmentPostBean);
            } else {
                DepartmentPostBean departmentPostBean = new DepartmentPostBean(WebServiceUtils.createUniquePostId(groupNodeId, depPost.getId()), false, false,
                        groupNodeId, StringUtils.EMPTY, depPost.getPost().getName());
                departmentPostBean.setCreationType(depPost.getPost().getCreationType().toInteger());
                departmentPostBeanList.add(departmentPostBean);
            }
        }

        // The extra queries run only when the node listed at least one department. A department
        // that has a post or a child department under the valid-user condition is flagged as a
        // parent; merging both results into one set flags a department that has both only once.
        if (!staffRoleParentIds.isEmpty()) {
            Set<Department> hasPostDepartment = new HashSet<Department>();
            QueryCondition condition = UserSourceFactory.getInstance().createValidUserCondition(null);
            hasPostDepartment.addAll(new HashSet<Department>(AuthorityContext.getInstance().getDepartmentController().findHasPost(staffRoleParentIds, condition)));
            hasPostDepartment.addAll(AuthorityContext.getInstance().getDepartmentController().findHasChild(staffRoleParentIds, condition));
            for (Department department : hasPostDepartment) {
                // get relies on every department the queries return being one of those listed
                // above, since their ids came from staffRoleParentIds.
                departmentPostBeanMap.get(department.getId()).setIsParent(true);
            }
        }
        return departmentPostBeanList;
    }

    /**
     * 获取部门树形根节点
     *
     * @param userSource 用户源
     * @return 返回部门树形根节点
     * @throws Exception 系统处理过程中出错时抛出异常
     */
    public DepartmentPostBean getDepRoleRoot(String userSource) throws Exception {
        // The root bean is built with true as its second constructor argument and a null parent
        // id, and it carries the root's privilege details.
        Department root = ControllerFactory.getInstance().getDepartmentController(userSource).getDepRoleRoot(userSource);
        DepartmentPostBean departmentPostBean = new DepartmentPostBean(root.getId(), true, false, null, StringUtils.EMPTY, root.getName());
        ControllerFactory.setDepartmentPrivilegeDetails(departmentPostBean, root.getAuthorityDetailList());
        return departmentPostBean;
    }

    /**
     * 根据查询信息获取与其相符合的岗位信息
     *
     * @param userSource    用户源
     * @param pageIndex     当前页数
     * @param pageSize      每一页的大小
     * @param nameLike      名字的搜索内容
     * @param operationType 筛选的条件
     * @return 返回符合当前筛选条件的内容
     * @throws Exception 系统处理异常
     */
    public Map<String, Object> searchDepPositions(String userSource, int pageIndex,
                                                  int pageSize, String nameLike,
                                                  OperationType... operationType) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        // The controller returns one page of items plus a total count used for hasNext below.
        DataList<DepItem> dataList = ControllerFactory.getInstance().getPostController(userSource)
                .searchDepRoles(userSource, pageIndex, pageSize, nameLike, operationType);
        List<DepartmentPostBean> responseData = new ArrayList<DepartmentPostBean>();
        for (DepItem departOrPost : dataList.getList()) {
            if (departOrPost.isDepartment()) {
                // Department items keep their own id; the parent names come from the item and are
                // passed on unchanged.
                responseData.add(new DepartmentPostBean(departOrPost.getId(), true, departOrPost.getDepartment().getName(),
                        departOrPost.getParentNames()));
            } else {
                // A post's bean id combines its parent department id with the post id, as in the
                // tree builders.
                responseData.add(new DepartmentPostBean(WebServiceUtils.createUniquePostId(departOrPost.getParentId(), departOrPost.getId()), false,
                        departOrPost.getPost().getName(), departOrPost.getParentNames()));
            }
        }
        result.put("items", responseData);
        result.put("page", pageIndex);
        // hasNext holds when more items exist than pages up to pageIndex can hold, which treats
        // pageIndex as counted from 1. Example: total 25 and pageSize 10 give true for pageIndex 2
        // (25 > 20) and false for pageIndex 3 (25 > 30 is false).
        result.put("hasNext", dataList.getTotalCount() > pageIndex * pageSize);
        return result;
    }

    /**
     * 部门岗位模糊搜索
     *
     * @param userSourceName 用户源
     * @param searchInfo     用户输入的关键词
     * @return 所有符合查询信息的部门岗位内容
     * @throws Exception 系统处理异常
     */
    public List<DepartmentPostBean> searchDepPositions(String userSourceName, String searchInfo) throws Exception {
        // Delegates with the post controller of this user source.
        return searchDepPositions(userSourceName, ControllerFactory.getInstance().getPostController(userSourceName), searchInfo);
    }

    /**
     * 部门岗位模糊搜索
     *
     * @param userSourceName 用户源
     * @param postController 岗位的controller
     * @param searchInfo     搜索内容
     * @return 返回符合条件的部门岗位
     * @throws Exception 系统处理异常
     */
    public List<DepartmentPostBean> searchDepPositions(String userSourceName, PostController postController, String searchInfo) throws Exception {
        // An empty or null keyword returns a new empty list without querying the controller.
        if (StringUtils.isEmpty(searchInfo)) {
            return new ArrayList<DepartmentPostBean>();
        }
        return depItem2DepartmentPostTreeNodeBean(postController.searchDepRoles(userSourceName, searchInfo));
    }

    /**
     * 获得部门岗位树形结构
     *
     * @param userSource 用户源
     * @return 返回部门岗位的树形结构
     * @throws Exception 系统处理异常
     */
    public List<DepartmentPostBean> getDepartmentPostTree(String userSource) throws Exception {
        // The whole department and post tree of the user source is converted by
        // depItem2DepartmentPostTreeNodeBean.
        return depItem2DepartmentPostTreeNodeBean(ControllerFactory.getInstance().getPostController(userSource).getDepartmentPostTree(userSource));
    }

    /**
     * 获得部门岗位名称列表
     *
     * @return 返回部门岗位名称列表
     * @throws Exception 系统处理异常
     */
    public List<DepartmentPostBean> getDepartmentPostNameList() throws Exception {
        // Reads the tree from SuperPostController.KEY with a null user source and converts it with
        // hasAuthority false, so each bean carries only display texts.
        return depItem2DepartmentPostListNodeBean(SuperPostController.KEY.getDepartmentPostTree(null), false);
    }

    /**
     * 修改岗位名
     *
     * @param id   岗位id
     * @param name 岗位名
     * @throws Exception 系统出错，抛出异常
     */
    public void updatePosition(String id, String name) throws Exception {
        Post post = AuthorityContext.getInstance().getPostController().getById(id);
        String oldName = post.getName();
        // As in the three-argument overload, the duplicate check is skipped when the name is
        // unchanged.
        if (!ComparatorUtils.equals(name, oldName)) {
            checkDuplicatedPost(name);
        }
        post.name(name);
        AuthorityContext.getInstance().getPostController().update(post);
        // Clears soft-deleted POST records under the new name once the rename is saved.
        deleteSoftData(post.getName());

        // The log entry adds a localized post label followed by the old name, so the entry records
        // both old and new names.
        MetricRegistry.getMetric().submit(OperateMessage.build("Dec-Module-User_Manager", "Dec-Post", name, "Dec-Log_Update",
                InterProviderFactory.getProvider().getLocText("Fine-Dec_Post") + "：" + oldName));
    }

    /**
     * 获取岗位数量
     *
     * @return 所有的岗位数量
     * @throws Exception 系统异常
     */
    public long getPostNums() throws Exception {
        // Counts posts with an empty query condition, so no restriction is applied.
        return AuthorityContext.getInstance().getPostController().getPostCount(QueryFactory.create());
    }

    /**
     * Linear scan that returns true as soon as any item names the given id as its parent, and
     * false for an empty array.
     */
    private boolean hasChildInDepPostList(DepItem[] result, String id) {
        for (DepItem departmentPost : result) {
            if (ComparatorUtils.equals(departmentPost.getParentId(), id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs two passes: the first gathers every parent id, so in the second a department is marked
     * as parent exactly when some item in the array names it as parent. Example: items D1 (no
     * parent), D2 (parent D1) and post P (parent D2) give D1 and D2 as parents and D1 the root id
     * as its parent. Departments with an empty parent id get "decision-dep-root"; posts keep their
     * raw parent id.
     */
    private List<DepartmentPostBean> depItem2DepartmentPostTreeNodeBean(DepItem[] result) throws Exception {
        List<DepartmentPostBean> arrayList = new ArrayList<DepartmentPostBean>();
        Set<String> parentIds = new HashSet<String>();
        for (DepItem departmentPost : result) {
            parentIds.add(departmentPost.getParentId());
        }

        for (DepItem departmentPost : result) {
            String id = departmentPost.getId();
            String parentId = departmentPost.getParentId();
            DepartmentPostBean bean;
            if (departmentPost.isDepartment()) {
                String pid = parentId;
                if (StringUtils.isEmpty(parentId)) {
                    pid = "decision-dep-root";
                }
                final boolean isParent = parentIds.contains(id);
                bean = new DepartmentPostBean(id, isParent, isParent, pid,
                        StringUtils.EMPTY, departmentPost.getDepartment().getName());
                ControllerFactory.setDepartmentPrivilegeDetails(bean, departmentPost.getDepartment().getAuthorityDetailList());
            } else {
                bean = new DepartmentPostBean(WebServiceUtils.createUniquePostId(parentId, id), false, false, parentId,
                        StringUtils.EMPTY, departmentPost.getPost().getName());
            }
            arrayList.add(bean);
        }
        return arrayList;
    }

    /**
     * With hasAuthority true each bean gets id, parent id and names; with false it gets only
     * parent flag and texts. A post's department name is looked up by its parent id and stays
     * empty when that department is not found. A department's pid becomes the root id only when
     * its own id is not empty.
     */
    private List<DepartmentPostBean> depItem2DepartmentPostListNodeBean(DepItem[] result, boolean hasAuthority) throws Exception {
        List<DepartmentPostBean> arrayList = new ArrayList<DepartmentPostBean>();
        DepartmentPostBean bean;
        for (DepItem departmentPost : result) {
            String id = departmentPost.getId();
            String parentId = departmentPost.getParentId();
            if (departmentPost.isDepartment()) {
                String pid = parentId;
                if (StringUtils.isEmpty(parentId) && StringUtils.isNotEmpty(id)) {
                    pid = "decision-dep-root";
                }
                if (hasAuthority) {
                    bean = new DepartmentPostBean(id, true, true, pid,
                            departmentPost.getDepartment().getName(), StringUtils.EMPTY);
                } else {
                    bean = new DepartmentPostBean();
                    bean.setIsParent(true);
                    bean.setpText(departmentPost.getDepartment().getName());
                }
            } else {
                Department department = AuthorityContext.getInstance().getDepartmentController().getById(departmentPost.getParentId());
                String departmentName = StringUtils.EMPTY;
                if (department != null) {
                    departmentName = department.getName();
                }
                if (hasAuthority) {
                    bean = new DepartmentPostBean(id, false, false, parentId,
                            departmentName, departmentPost.getPost().getName());
                } else {
                    bean = new DepartmentPostBean();
                    bean.setpText(departmentName);
                    bean.setText(departmentPost.getPost().getName());
                }
            }
            arrayList.add(bean);
        }
        return arrayList;
    }

    /**
     * The first argument goes to getDepartmentFullPath as a department id; updateDepPositions
     * passes departmentId here, and the result is the full path, "-", then the post name.
     */
    private String getDepartmentPostName(String postId, String postName) throws Exception {
        String fullName = DepartmentService.getInstance().getDepartmentFullPath(postId);
        return fullName + "-" + postName;
    }

    /**
     * Looks up one post whose name equals the given name exactly and throws
     * DuplicatedNameException when one exists.
     */
    private void checkDuplicatedPost(String name) throws Exception {
        if (AuthorityContext.getInstance().getPostController().findOne(
                QueryFactory.create().addRestriction(RestrictionFactory.eq("name", name))
        ) != null) {
            throw new DuplicatedNameException();
        }
    }

    /**
     * Removes soft data matching both the deleted name and the POST type, so soft records of other
     * types with that name are kept.
     */
    private void deleteSoftData(String name) throws Exception {
        AuthorityContext.getInstance().getSoftDataController().remove(QueryFactory.create().addRestriction(
                RestrictionFactory.and(RestrictionFactory.eq("deletedName", name),
                        RestrictionFactory.eq("type", SoftRoleType.POST))));
    }

}
