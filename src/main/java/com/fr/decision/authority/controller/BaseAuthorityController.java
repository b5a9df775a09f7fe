/*
 * Resolves and edits ACCEPT/REJECT authority rows for one kind of authority object, the kind being
 * whatever getAuthorityEntityType returns. It covers four holders: users, custom roles, dep roles
 * (a department and post pair) and posts. Reads merge a holder's own rows with rows inherited up
 * the object tree (findParent, findAllParentId, findAllChildrenId) and, for dep roles, up the
 * parent dep role chain. A user's own rows outrank role rows. Results come back as id sets, as
 * restrictions added to a caller's query, or as AuthorityDetail lists set on each returned object.
 * Writes replace one row and can also clear rows on the object's subtree, by SubQuery when a tree
 * hook supplies one and by id batches otherwise.
 */
package com.fr.decision.authority.controller;

import com.fr.decision.authority.base.AuthorityTreeNode;
import com.fr.decision.authority.base.constant.AuthorityValue;
import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.data.AuthorityRecord;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.detail.AcceptedAuthoritySource;
import com.fr.decision.authority.data.detail.AuthorityDetail;
import com.fr.decision.authority.data.detail.AuthoritySource;
import com.fr.decision.authority.entity.AuthorityEntity;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.CustomRoleEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.entity.DepartmentEntity;
import com.fr.decision.authority.entity.PostEntity;
import com.fr.decision.authority.entry.RoleEntry;
import com.fr.decision.authority.session.controller.ControllerSession;
import com.fr.decision.authority.util.EntityConvertUtil;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.base.util.UUIDUtil;
import com.fr.general.ComparatorUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.restriction.impl.EqRestriction;
import com.fr.stable.query.restriction.impl.InRestriction;
import com.fr.stable.query.restriction.impl.NotInRestriction;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * With the tree hooks as written here (null subqueries, empty child and parent sets, null parent),
 * every object behaves as a lone node. Every tree-aware merge below then reduces to the rows
 * stored on the object itself.
 */
public abstract class BaseAuthorityController<T extends BaseAuthority> extends AbstractController<T> implements AuthorityController<T> {
	/**
	 * The constructor is package-private, so only classes in this package can extend the
	 * controller; the session supplies every DAO used below.
	 */
	BaseAuthorityController(ControllerSession controllerSession)  {
		super(controllerSession);
	}

	/**
	 * Null here; each caller reads a null subquery as "children cannot be expressed as a query"
	 * and falls back to findPartChildrenId or findAllChildrenId id sets, queried in groups of 500.
	 */
	protected SubQuery subQueryAllChildrenId(String id) throws Exception  {
		return null;
	}

	/**
	 * Null here too, so setAuthorityValue deletes subtree rows in id batches, and
	 * createTreeRestriction uses eq/neq on single ids instead of in/not-in subqueries.
	 */
	protected SubQuery subQueryAllChildrenIdWithSelf(String id) throws Exception  {
		return null;
	}

	/**
	 * A null result ends the upward walks in findAuthorityByRoleId and
	 * findAuthorityEntityRecursive; with the default findParent every object answers null, so only
	 * rows on the object itself are ever found.
	 */
	protected String findParentId(String id) throws Exception  {
		T parentAuthority = findParent(id);
		return ((parentAuthority == null) ? null : parentAuthority.getId());
	}

	/**
	 * Keeps the order findChildren returns; with the default findChildren the list is empty.
	 */
	@Override
	public List<String> findChildrenId(String id, QueryCondition condition) throws Exception  {
		return CollectionUtil.map(findChildren(id, condition), new CollectionUtil.MapIteratee<T, String>() {

			public String convert(T authority) throws Exception  {
				return authority.getId();
			}
		});
	}

	/**
	 * Returns a new mutable set on each call because setAuthorityValue adds the root id to what it
	 * gets back; an empty set means no children, which makes the child walks in the merge methods
	 * do nothing.
	 */
	@Override
	public Set<String> findAllChildrenId(String id) throws Exception  {
		return new HashSet<String>();
	}

	/**
	 * Used only by the fake-authority checks to pick the child ids whose ACCEPT rows turn an
	 * object's details into FAKE; here it is the full child set.
	 */
	public Set<String> findPartChildrenId(String id) throws Exception  {
		return findAllChildrenId(id);
	}

	/**
	 * Null here, which makes clearAuthorityWithRoleRestriction delete rows on the root id only.
	 */
	@Override
	public SubQuery createAllManagerChildrenSubQuery(String userId, String id) throws Exception  {
		return null;
	}

	/**
	 * Empty by default; sortParentsFirst then gives every id depth 0, and upFindAuthorityEntity
	 * and createTreeRestriction find no ancestor relation at all.
	 */
	@Override
	public Set<String> findAllParentId(String id) throws Exception  {
		return new HashSet<String>();
	}

	@Override
	public void updateExpandData(BaseDataRecord group, int userId) throws Exception  {
		// 默认不需要
	}

	@Override
	public List<T> findChildren(String id, QueryCondition condition) throws Exception  {
		return new ArrayList<T>();
	}

	/**
	 * Null means "no parent" to findParentId and to every upward walk built on it.
	 */
	@Override
	public T findParent(String id) throws Exception  {
		return null;
	}

	/**
	 * Without a tree the result is the plain query result, in whatever order find returns it.
	 */
	@Override
	public List<T> findAuthorityTree(QueryCondition condition) throws Exception  {
		return find(condition);
	}

	/**
	 * Deletes only what the condition matches; no descendants are looked up.
	 */
	@Override
	public void removeRecursive(QueryCondition condition) throws Exception  {
		remove(condition);
	}

	/**
	 * Same resolution as calculateIdByAuthorityTreeNodeWithAuthoritySource, keeping only the ids.
	 * A node counts as accepted when the user or any of the user's roles reaches it, unless the
	 * user's own rejects remove it.
	 */
	public Set<String> calculateIdByAuthorityTreeNode(String userId, AuthorityType authorityType, AuthorityTreeNode node) throws Exception  {
		Map<String, AcceptedAuthoritySource> map = calculateIdByAuthorityTreeNodeWithAuthoritySource(userId, authorityType, node);

		return new HashSet<String>(map.keySet());
	}

	/**
	 * Walks from the given dep role up its parent chain, adding each level's accepted node ids and
	 * remembering the rejects met so far. A reject at a nearer level therefore beats an accept
	 * further up, while a nearer accept, already added, is not undone by a reject further up.
	 */
	public Set<String> calculateIdByDepRoleId(String depRoleId, AuthorityType authorityType, AuthorityTreeNode node) throws Exception  {
		Set<String> acceptIds = new HashSet<String>();
		Set<String> rejectIds = new HashSet<String>();
		do {
			LinkedList<Set<String>> set = getAcceptAndRejectSet(depRoleId, RoleType.DEP, authorityType, node.getAllNodeMapWithCache());
			Set<String> accept = set.get(0);
			Set<String> reject = set.get(1);
			// Example: dep role D rejects node N, its parent P accepts N and M. D's pass leaves N
			// in rejectIds; P's accept set {N, M} loses N, so the result is {M}.
			accept.removeAll(rejectIds);
			rejectIds.addAll(reject);
			acceptIds.addAll(accept);
			// The loop ends when getParentIdByDepRoleId returns null; the starting dep role is
			// always visited once.
			depRoleId = getParentIdByDepRoleId(depRoleId);
		} while (depRoleId != null);
		return acceptIds;
	}

	/**
	 * Custom roles have no parent chain here, so only the role's own accept set counts. Its
	 * rejects only trim that same role's accepts inside getAcceptAndRejectSet.
	 */
	public Set<String> calculateIdByCustomRoleId(String customRoleId, AuthorityType authorityType, AuthorityTreeNode node) throws Exception  {
		LinkedList<Set<String>> set = getAcceptAndRejectSet(customRoleId, RoleType.CUSTOM, authorityType, node.getAllNodeMapWithCache());
		return set.get(0);
	}

	/**
	 * Builds, for each accepted node id, the list of holders that grant it. The order is: user
	 * accepts, each custom role, each dep role with its parent chain, and each post. The user's
	 * rejects then remove their nodes from the map whatever granted them. Example: the user
	 * rejects N, a post accepts N and M; the map ends with M only, sourced to that post.
	 */
	public Map<String, AcceptedAuthoritySource> calculateIdByAuthorityTreeNodeWithAuthoritySource(String userId, AuthorityType authorityType, AuthorityTreeNode node) throws Exception  {
		Map<String, AuthorityTreeNode> allNodeMap = node.getAllNodeMapWithCache();

		Set<String> customRoleIds = new HashSet<String>();
		Set<String> depRoleIds = new HashSet<String>();
		Set<String> postIds = new HashSet<String>();
		// The three sets start empty and are read afterwards as the user's custom roles, dep roles
		// and posts.
		classifyUserRole(userId, customRoleIds, depRoleIds, postIds);

		// Only the user's accept set is recorded as a source now; the user's reject set is held
		// back until every role has been added.
		LinkedList<Set<String>> set = getAcceptAndRejectSet(userId, RoleType.USER, authorityType, allNodeMap);
		Set<String> userRejectIdsData = set.get(1);
		Map<String, AcceptedAuthoritySource> acceptedAuthoritySourceMap = new HashMap<String, AcceptedAuthoritySource>();
		putAuthoritySource(acceptedAuthoritySourceMap, RoleType.USER, userId, set.get(0));

		for (String customRoleId : customRoleIds) {
			Set<String> customRoleAcceptIds = getAcceptAndRejectSet(customRoleId, RoleType.CUSTOM, authorityType, allNodeMap).get(0);
			putAuthoritySource(acceptedAuthoritySourceMap, RoleType.CUSTOM, customRoleId, customRoleAcceptIds);
		}

		// Each of the user's dep roles starts with a fresh reject memory, so a reject in one dep
		// role's chain does not cancel an accept reached through another dep role of the same
		// user.
		for (String depRoleId : depRoleIds) {
			Set<String> rejectDataIdTemp = new HashSet<String>();
			do {
				LinkedList<Set<String>> depSet = getAcceptAndRejectSet(depRoleId, RoleType.DEP, authorityType, allNodeMap);
				Set<String> depAcceptIds = depSet.get(0);

				// Same nearer-level-wins rule as calculateIdByDepRoleId; here each level is also
				// recorded as its own source, so a node accepted at two levels lists both dep
				// roles.
				depAcceptIds.removeAll(rejectDataIdTemp);
				rejectDataIdTemp.addAll(depSet.get(1));

				putAuthoritySource(acceptedAuthoritySourceMap, RoleType.DEP, depRoleId, depAcceptIds);
				depRoleId = getParentIdByDepRoleId(depRoleId);
			} while (depRoleId != null);
		}

		for (String postId : postIds) {
			Set<String> postAcceptIds = getAcceptAndRejectSet(postId, RoleType.POST, authorityType, allNodeMap).get(0);
			putAuthoritySource(acceptedAuthoritySourceMap, RoleType.POST, postId, postAcceptIds);
		}
		// Applied last so the user's own rejects win over every custom role, dep role and post
		// accept.
		for (String rejectId : userRejectIdsData) {
			acceptedAuthoritySourceMap.remove(rejectId);
		}
		return acceptedAuthoritySourceMap;
	}

	/**
	 * Creates the entry the first time a node id is seen and then appends this holder to it, so a
	 * node granted by several holders ends with several sources.
	 */
	private void putAuthoritySource(Map<String, AcceptedAuthoritySource> map, RoleType roleType, String roleId, Set<String> acceptIds) {
		for (String acceptId : acceptIds) {
			AcceptedAuthoritySource authoritySource = map.get(acceptId);
			if (authoritySource == null) {
				authoritySource = new AcceptedAuthoritySource();
				map.put(acceptId, authoritySource);
			}
			authoritySource.addAuthoritySource(roleType, roleId);
		}
	}

	/**
	 * Marks accepted nodes in place on the node objects held in the cached map and returns the
	 * same root that was passed in. Nodes that are not accepted keep whatever value they already
	 * had.
	 */
	@Override
	public AuthorityTreeNode calculateByAuthorityTreeNode(String userId, AuthorityType authorityType, AuthorityTreeNode node) throws Exception  {
		Map<String, AuthorityTreeNode> allNodeMap = node.getAllNodeMapWithCache();
		//得到所有接受id
		for (String acceptId : calculateIdByAuthorityTreeNode(userId, authorityType, node)) {
			//接受id赋值
			allNodeMap.get(acceptId).setValue(AuthorityValue.ACCEPT);
		}
		return node;
	}

	/**
	 * The null type reaches the varargs overload as a one-element array holding null. That array
	 * is stripped to empty there, so it means every authority type.
	 */
	@Override
	public List<T> findByUser(String userId, QueryCondition condition) throws Exception {
		return findByUser(userId, null, condition);
	}

	@Override
	public List<T> findByUser(String userId, AuthorityType authorityType, QueryCondition condition) throws Exception {
		return findByUser(userId, authorityType, true, condition);
	}

	/**
	 * Details are attached and fake authority is enabled unless the longer overloads say
	 * otherwise.
	 */
	@Override
	public List<T> findByUser(String userId, AuthorityType authorityType, boolean attachDetail, QueryCondition condition) throws Exception {
		return findByUser(userId, authorityType, attachDetail, true, condition);
	}

	/**
	 * The two fake variants differ only in the last flag passed to attachUserAuthorityDetail,
	 * which decides whether an object with no ACCEPT can show FAKE details.
	 */
	@Override
	public List<T> findByUserWithFakeAuthority(String user, AuthorityType authorityType, QueryCondition condition) throws Exception {
		return findByUser(user, authorityType, true, true, condition);
	}

	@Override
	public List<T> findByUserWithoutFakeAuthority(String user, AuthorityType authorityType, QueryCondition condition) throws Exception {
		return findByUser(user, authorityType, true, false, condition);
	}

	@Override
	public List<T> findByUser(String userId, AuthorityType authorityType, boolean attachDetail, boolean attachFakeAuthority, QueryCondition condition) throws Exception {
		return findByUser(userId, attachDetail, attachFakeAuthority, condition, authorityType);
	}

	/**
	 * Restricts the caller's query to the objects the user can reach and optionally attaches
	 * per-object details. The query is restricted only when the caller has not already filtered on
	 * id.
	 */
	@Override
	public List<T> findByUser(String userId, boolean attachDetail, boolean attachFakeAuthority, QueryCondition condition, AuthorityType... authorityTypes) throws Exception {
		//过滤掉数组中的null
		authorityTypes = ArrayUtils.removeAllOccurences(authorityTypes, null);
		// Empty after stripping nulls means every type; the details step relies on this array
		// being non-empty.
		if (ArrayUtils.isEmpty(authorityTypes)) {
			authorityTypes = AuthorityType.getAllTypes().toArray(new AuthorityType[0]);
		}

		// A null condition becomes an empty query, so the result is everything the merged id
		// filter allows.
		QueryCondition queryConditionCopy = condition == null ? QueryFactory.create() : condition.convertRestrictionColumnNames(new HashMap<String, String>());
		//获取用户自定义角色、组织角色、用户岗位
		Set<String> customRoleIds = new HashSet<String>();
		Set<String> depRoleIds = new HashSet<String>();
		Set<String> postIds = new HashSet<String>();
		classifyUserRole(userId, customRoleIds, depRoleIds, postIds);

		// The id filter is built from user, custom role and dep role rows; post rows take no part
		// in it and appear only in the attached details.
		if (needAddChildIdSet(queryConditionCopy)) {
			//得到用户、自定义角色、组织角色的所有权限实体，手动实现一个权限归并
			List<AuthorityEntity> userEntityList = findRoleAuthorityEntityList(userId, RoleType.USER, authorityTypes);
			List<AuthorityEntity> customRoleEntityList = findCustomAuthorityEntityByRoleIdSet(customRoleIds, authorityTypes);
			List<AuthorityEntity> depRoleEntityList = findDepAuthorityEntityByRoleIdSet(depRoleIds, authorityTypes);
			// Holds each accepted object plus its children that no reject blocks.
			Set<String> idSet = mergeAuthorityEntity4User(userEntityList, customRoleEntityList, depRoleEntityList);
			queryConditionCopy.addRestriction(RestrictionFactory.in("id", idSet));
		}

		List<T> resultAuthorityList = find(queryConditionCopy);
		//设置权限详情
		if (attachDetail) {
			// The role sets found above are reused here, so the user's roles are looked up once
			// per call.
			attachUserAuthorityDetail(resultAuthorityList, authorityTypes, userId, customRoleIds, depRoleIds, postIds, attachFakeAuthority);
		}
		FineLoggerFactory.getLogger().debug("Found {} authorities by user (userId={},condition={})", new Object[]{ Integer.valueOf(resultAuthorityList.size()), userId, condition });
		return resultAuthorityList;
	}

	@Override
	public List<T> findByCustomRole(String customRoleId, QueryCondition condition) throws Exception  {
		return findByCustomRole(customRoleId, null, condition);
	}

	@Override
	public List<T> findByCustomRole(String customRoleId, AuthorityType authorityType, QueryCondition condition) throws Exception  {
		return findByCustomRole(customRoleId, authorityType, true, condition);
	}

	/**
	 * When this method adds the merged id filter itself, the flag turns false and the details skip
	 * the fake-authority check. FAKE details therefore appear only when the caller supplied its
	 * own id filter.
	 */
	@Override
	public List<T> findByCustomRole(String customRoleId, AuthorityType authorityType, boolean attachDetail, QueryCondition condition) throws Exception  {
		QueryCondition queryConditionCopy = condition == null ? QueryFactory.create() : condition.convertRestrictionColumnNames(new HashMap<String, String>());
		boolean extraRestrictionWithoutFake = true;
		if (needAddChildIdSet(queryConditionCopy)) {
			List<AuthorityEntity> authorityEntityList = findRoleAuthorityEntityList(customRoleId, RoleType.CUSTOM, authorityType);
			// Restricts to the custom role's accepted objects and their unblocked children, as
			// merged by mergeAuthorityEntity.
			queryConditionCopy.addRestriction(getExtraRestriction(authorityEntityList));
			extraRestrictionWithoutFake = false;
		}
		List<T> resultAuthorityList = find(queryConditionCopy);
		if (attachDetail) {
			attachCustomAuthorityDetail(resultAuthorityList, authorityType, customRoleId, extraRestrictionWithoutFake);
		}
		FineLoggerFactory.getLogger().debug("Found {} authorities by custom role (customRoleId={},condition={})", new Object[]{ Integer.valueOf(resultAuthorityList.size()), customRoleId, condition });
		return resultAuthorityList;
	}

	@Override
	public List<T> findByPost(String postId, QueryCondition condition) throws Exception  {
		return findByPost(postId, null, true, condition);
	}

	/**
	 * Same flow as findByCustomRole, for a post's own rows; posts have no parent chain here.
	 */
	@Override
	public List<T> findByPost(String postId, AuthorityType authorityType, boolean attachDetail, QueryCondition condition) throws Exception  {
		QueryCondition queryConditionCopy = condition == null ? QueryFactory.create() : condition.convertRestrictionColumnNames(new HashMap<String, String>());
		boolean extraRestrictionWithoutFake = true;
		if (needAddChildIdSet(queryConditionCopy)) {
			List<AuthorityEntity> authorityEntityList = findRoleAuthorityEntityList(postId, RoleType.POST, authorityType);
			queryConditionCopy.addRestriction(getExtraRestriction(authorityEntityList));
			extraRestrictionWithoutFake = false;
		}

		List<T> resultAuthorityList = find(queryConditionCopy);
		if (attachDetail) {
			attachPostAuthorityDetail(resultAuthorityList, authorityType, postId, extraRestrictionWithoutFake);
		}
		FineLoggerFactory.getLogger().debug("Found {} authorities by post role (postId={},condition={})", new Object[]{ Integer.valueOf(resultAuthorityList.size()), postId, condition });
		return resultAuthorityList;
	}

	@Override
	public List<T> findByDepartmentAndPost(String departmentId, String postId, QueryCondition condition) throws Exception  {
		return findByDepartmentAndPost(departmentId, postId, null, condition);
	}

	/**
	 * Only the first dep role findDepRoleEntity returns for the pair is used; no match gives an
	 * empty list without running the caller's query. Details are attached in every case, with
	 * inherited dep role rows filling types the dep role itself leaves unset.
	 */
	@Override
	public List<T> findByDepartmentAndPost(String departmentId, String postId, AuthorityType authorityType, QueryCondition condition) throws Exception  {
		if (departmentId == null || postId == null) {
			throw new IllegalArgumentException("departmentId and postId could not be null");
		}
		QueryCondition queryConditionCopy = condition == null ? QueryFactory.create() : condition.convertRestrictionColumnNames(new HashMap<String, String>());
		List<DepRoleEntity> depRoleEntityList = findDepRoleEntity(departmentId, postId);

		if (depRoleEntityList.size() == 0) {
			return new ArrayList<T>();
		}
		DepRoleEntity depRole = depRoleEntityList.get(0);
		boolean extraRestrictionWithoutFake = true;
		if (needAddChildIdSet(queryConditionCopy)) {
			// Uses the dep role's rows merged with those of its parent dep roles, nearer levels
			// overriding.
			List<AuthorityEntity> authorityEntityList = findAuthorityEntityOfDepTree(depRole, authorityType);
			queryConditionCopy.addRestriction(getExtraRestriction(authorityEntityList));
			extraRestrictionWithoutFake = false;
		}
		List<T> resultAuthorityList = find(queryConditionCopy);
		attachDepAuthorityDetail(resultAuthorityList, authorityType, depRole, extraRestrictionWithoutFake);
		FineLoggerFactory.getLogger().debug("Found {} authorities by department and post (departmentId={},postId={},acondition={})", new Object[]{ Integer.valueOf(resultAuthorityList.size()), departmentId, postId, condition });
		return resultAuthorityList;
	}

	@Override
	public List<T> findByDepartment(String departmentId, QueryCondition condition) throws Exception  {
		// Delegates with an empty string as post id, which passes the null check; which dep role
		// it matches is decided by findDepRoleEntity.
		return findByDepartmentAndPost(departmentId, "", condition);
	}

	@Override
	public List<T> findByRootDepartment(QueryCondition condition) throws Exception  {
		return findByDepartmentAndPost("", "", condition);
	}

	/**
	 * Defaults removeSubTree to true, so rows on the object's descendants for this user and type
	 * are cleared too.
	 */
	@Override
	public void setUserAuthorityValue(String userId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType) throws Exception  {
		setUserAuthorityValue(userId, value, authorityEntityId, authorityType, true);
	}

	@Override
	public void setUserAuthorityValue(String userId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree) throws Exception  {
		setAuthorityValue(RoleType.USER, userId, value, authorityEntityId, authorityType, removeSubTree);
		FineLoggerFactory.getLogger().debug("Updated authority of user {} with authority {} {} {}", new Object[]{ userId, authorityEntityId, authorityType, value });
	}

	/**
	 * The delete is not narrowed by authorityEntityType or authorityType, so it removes the user's
	 * rows for every kind of authority object, not only this controller's.
	 */
	@Override
	public void clearUserAuthorityValue(String userId) throws Exception  {
		getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("roleType", RoleType.USER)).addRestriction(RestrictionFactory.eq("roleId", userId)));
		FineLoggerFactory.getLogger().debug("Removed all authority of user {}", new Object[]{ userId });
	}

	/**
	 * Clears only the row on this object, since removeSubTree is false; deleteAuthorityBatch
	 * narrows the delete to this controller's entity type and the given type.
	 */
	@Override
	public void clearUserAuthorityValue(String userId, String authorityEntityId, AuthorityType authorityType) throws Exception  {
		Map<RoleEntry, Set<String>> map = new HashMap<RoleEntry, Set<String>>();
		clearAuthorityValue(RoleType.USER, userId, authorityEntityId, false, map);
		deleteAuthorityBatch(map, authorityType);
		FineLoggerFactory.getLogger().debug("Removed authority of user {} with authority {} {}", new Object[]{ userId, authorityEntityId, authorityType });
	}

	@Override
	public void setCustomAuthorityValue(String customRoleId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType) throws Exception  {
		setCustomAuthorityValue(customRoleId, value, authorityEntityId, authorityType, true);
	}

	@Override
	public void setCustomAuthorityValue(String customRoleId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree) throws Exception  {
		setAuthorityValue(RoleType.CUSTOM, customRoleId, value, authorityEntityId, authorityType, removeSubTree);
		FineLoggerFactory.getLogger().debug("Updated authority of custom role {} with authority {} {} {}", new Object[]{ customRoleId, authorityEntityId, authorityType, value });
	}

	/**
	 * Like clearUserAuthorityValue(String), the delete spans every authority object kind and type
	 * for the custom role.
	 */
	@Override
	public void clearCustomAuthorityValue(String customRoleId) throws Exception  {
		getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM)).addRestriction(RestrictionFactory.eq("roleId", customRoleId)));
		FineLoggerFactory.getLogger().debug("Removed all authority of custom role {}", new Object[]{ customRoleId });
	}

	@Override
	public void clearCustomAuthorityValue(String customRoleId, String authorityEntityId, AuthorityType authorityType) throws Exception  {
		Map<RoleEntry, Set<String>> map = new HashMap<RoleEntry, Set<String>>();
		clearAuthorityValue(RoleType.CUSTOM, customRoleId, authorityEntityId, false, map);
		deleteAuthorityBatch(map, authorityType);
		FineLoggerFactory.getLogger().debug("Removed authority of custom role {} with authority {} {}", new Object[]{ customRoleId, authorityEntityId, authorityType });
	}

	@Override
	public void setDepAuthorityValue(String departmentId, String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType) throws Exception  {
		setDepAuthorityValue(departmentId, postId, value, authorityEntityId, authorityType, true);
	}

	@Override
	public void setDepAuthorityValue(String departmentId, String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree) throws Exception  {
		setDepAuthorityValue(departmentId, postId, value, authorityEntityId, authorityType, removeSubTree, false);
	}

	/**
	 * Only the first matching dep role is written; when the pair matches none, the call returns
	 * without writing or logging. With removeSubTree set, setAuthorityValue also clears rows of
	 * the dep role's child dep roles on the subtree.
	 */
	@Override
	public void setDepAuthorityValue(String departmentId, String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree, boolean enableFakeAuthority) throws Exception  {
		if (departmentId == null || postId == null) {
			throw new IllegalArgumentException("departmentId and postId could not be null");
		}
		List<DepRoleEntity> depRoleEntityList = findDepRoleEntity(departmentId, postId);
		if (depRoleEntityList.size() == 0) {
			return;
		}
		String depRoleId = depRoleEntityList.get(0).getId();
		setAuthorityValue(RoleType.DEP, depRoleId, value, authorityEntityId, authorityType, removeSubTree);
		FineLoggerFactory.getLogger().info("Updated authority of department {} and post {} with authority {} {} {}", new Object[]{ departmentId, postId, authorityEntityId, authorityType, value });
	}

	@Override
	public void setPostAuthorityValue(String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType) throws Exception  {
		setPostAuthorityValue(postId, value, authorityEntityId, authorityType, true);
	}

	/**
	 * Writes the row without logging, unlike the user, custom role and dep role setters.
	 */
	@Override
	public void setPostAuthorityValue(String postId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree) throws Exception  {
		setAuthorityValue(RoleType.POST, postId, value, authorityEntityId, authorityType, removeSubTree);
	}

	/**
	 * Like the other full clears, the delete is not narrowed by entity type or authority type.
	 */
	@Override
	public void clearDepAuthorityValue(String departmentId, String postId) throws Exception  {
		if (departmentId == null || postId == null) {
			throw new IllegalArgumentException("departmentId and postId could not be null");
		}
		List<DepRoleEntity> depRoleEntityList = findDepRoleEntity(departmentId, postId);
		if (depRoleEntityList.size() == 0) {
			return;
		}
		String depRoleId = depRoleEntityList.get(0).getId();
		//此处将同一组织角色下的所有权限全都删除
		getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP)).addRestriction(RestrictionFactory.eq("roleId", depRoleId)));
		FineLoggerFactory.getLogger().debug("Removed all authority of department {} and post {}", new Object[]{ departmentId, postId });
	}

	/**
	 * Clears only the one object's row for the first dep role matching the pair; no match returns
	 * silently.
	 */
	@Override
	public void clearDepAuthorityValue(String departmentId, String postId, String authorityEntityId, AuthorityType authorityType) throws Exception  {
		if (departmentId == null || postId == null) {
			throw new IllegalArgumentException("departmentId and postId could not be null");
		}
		List<DepRoleEntity> depRoleEntityList = findDepRoleEntity(departmentId, postId);

		if (depRoleEntityList.size() == 0) {
			return;
		}
		String depRoleId = depRoleEntityList.get(0).getId();
		Map<RoleEntry, Set<String>> map = new HashMap<RoleEntry, Set<String>>();
		clearAuthorityValue(RoleType.DEP, depRoleId, authorityEntityId, false, map);
		deleteAuthorityBatch(map, authorityType);
		FineLoggerFactory.getLogger().info("Removed authority of department {} and post {} with authority {} {}", new Object[]{ departmentId, postId, authorityEntityId, authorityType });
	}

	/**
	 * Deletes this entity type's rows that match the role type, the role restriction and the given
	 * types. The subtree under treeRootId is covered when createAllManagerChildrenSubQuery yields
	 * a subquery; otherwise only the root id's rows are deleted.
	 */
	@Override
	public void clearAuthorityWithRoleRestriction(Restriction roleRestriction, String authorityEntityId, RoleType roleType, String treeRootId, Set<AuthorityType> authorityTypeSet) throws Exception  {
		//加上结点ID
		SubQuery subQuery = createAllManagerChildrenSubQuery(authorityEntityId, treeRootId);
		Restriction treeRestriction = subQuery != null ? RestrictionFactory.inQuery("authorityEntityId", subQuery) : RestrictionFactory.eq("authorityEntityId", treeRootId);
		getSession().getAuthorityDAO().remove(QueryFactory.create()
				.addRestriction(RestrictionFactory.eq("roleType", roleType))
				.addRestriction(roleRestriction)
				.addRestriction(RestrictionFactory.eq("authorityEntityType", Integer.valueOf(getAuthorityEntityType())))
				.addRestriction(treeRestriction)
				.addRestriction(RestrictionFactory.in("authorityType", authorityTypeSet)));
	}

	/**
	 * Answers a single object and type by looking for the nearest rows up the object tree. The
	 * user's own rows are checked first, then custom roles, dep roles and posts in that order. Any
	 * role ACCEPT is enough.
	 */
	@Override
	public boolean doesUserHaveAuthority(String userId, String authorityId, AuthorityType authorityType) throws Exception  {
		boolean result = false;
		//得到权限实体
		Map<String, String> map = new HashMap<String, String>();
		// The map caches child-to-parent object ids, so later role lookups that climb the same
		// ancestry reuse earlier findParentId results.
		List<AuthorityEntity> authorityEntityList = findAuthorityByRoleId(userId, RoleType.USER, authorityId, authorityType, map);
		if (!authorityEntityList.isEmpty()) {
			// When more than one row comes back, the last ACCEPT or REJECT in list order decides;
			// rows with other values leave the result as it was.
			for (AuthorityEntity authorityEntity : authorityEntityList) {
				if (authorityEntity.getAuthority() == AuthorityValue.ACCEPT) {
					result = true;
				}
				if (authorityEntity.getAuthority() == AuthorityValue.REJECT) {
					result = false;
				}
			}
			//用户权限没有找到，则找其角色权限
		} else {
			// Role rows count only when the user has no row on the object or any ancestor. A user
			// REJECT found higher up therefore blocks every role accept.
			Set<String> customRoleIds = new HashSet<String>();
			Set<String> depRoleIds = new HashSet<String>();
			Set<String> postIds = new HashSet<String>();
			classifyUserRole(userId, customRoleIds, depRoleIds, postIds);

			if (!customRoleIds.isEmpty()) {
				//优先判断自定义角色
				result = doesCustomRoleHaveAuthority(customRoleIds, authorityId, authorityType, map);
			}
			// A custom role REJECT does not stop this step. Example: a custom role rejects N and a
			// dep role's parent accepts N; the custom check returns false, then the dep check
			// returns true.
			if (!result && !depRoleIds.isEmpty()) {
				//如果用户所属组织角色里有权限则优先判断组织角色
				result = doesDepRoleHaveAuthority(depRoleIds, authorityId, authorityType, map);
			}

			//用户的组织、岗位、自定义角色没有配置权限 绑定岗位权限
			if (!result && !postIds.isEmpty()) {
				result = doesPostHaveAuthority(postIds, authorityId, authorityType, map);
			}
		}

		if (result) {
			FineLoggerFactory.getLogger().debug("Found ACCEPT authority {} {} of user {}", new Object[]{ authorityId, authorityType, userId });
		} else {
			FineLoggerFactory.getLogger().debug("Found REJECT authority or could not find authority {} {} of user {}", new Object[]{ authorityId, authorityType, userId });
		}
		return result;
	}

	/**
	 * 判断自定义角色权限
	 */
	private boolean doesCustomRoleHaveAuthority(Set<String> customRoleIds, String authorityId, AuthorityType authorityType, Map<String, String> parentCache) throws Exception  {
		// A REJECT from one custom role does not outweigh an ACCEPT from another; the first role
		// whose nearest rows hold an ACCEPT ends the search.
		for (String customRoleId : customRoleIds) {
			List<AuthorityEntity> authorityEntityList = findAuthorityByRoleId(customRoleId, RoleType.CUSTOM, authorityId, authorityType, parentCache);
			if (!authorityEntityList.isEmpty()) {
				//判断分配权限只要有一个 ACCEPT 就认为有权限
				for (AuthorityEntity authorityEntity : authorityEntityList) {
					if (authorityEntity.getAuthority() == AuthorityValue.ACCEPT) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断组织角色权限
	 */
	private boolean doesDepRoleHaveAuthority(Set<String> depRoleIds, String authorityId, AuthorityType authorityType, Map<String, String> parentCache) throws Exception  {
		// This cache maps a dep role to its parent dep role and lasts for one call. The
		// object-tree cache passed in is shared across all holder checks.
		Map<String, String> parentIdCache = new HashMap<String, String>();
		for (String depRoleId : depRoleIds) {
			List<AuthorityEntity> authorityEntityList = findAuthorityByDepRoleId(depRoleId, authorityId, authorityType, parentCache, parentIdCache);
			if (!authorityEntityList.isEmpty()) {
				//判断分配权限只要有一个 ACCEPT 就认为有权限
				for (AuthorityEntity authorityEntity : authorityEntityList) {
					if (authorityEntity.getAuthority() == AuthorityValue.ACCEPT) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断所有岗位权限
	 */
	private boolean doesPostHaveAuthority(Set<String> postIds, String authorityId, AuthorityType authorityType, Map<String, String> parentCache) throws Exception  {
		for (String postId : postIds) {
			for (AuthorityEntity authorityEntity : findAuthorityByRoleId(postId, RoleType.POST, authorityId, authorityType, parentCache)) {
				if (authorityEntity.getAuthority() == AuthorityValue.ACCEPT) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * First climbs the object tree for this dep role, inside findAuthorityByRoleId. Only when
	 * nothing is found anywhere up that tree does it move to the parent dep role and climb again.
	 * Example: D has no rows for N or its ancestors, and parent dep role P rejects N; P's REJECT
	 * is returned and the caller sees no ACCEPT.
	 */
	private List<AuthorityEntity> findAuthorityByDepRoleId(String depRoleId, String authorityId, AuthorityType authorityType, Map<String, String> parentCache, Map<String, String> parentIdCache) throws Exception  {
		List<AuthorityEntity> result = findAuthorityByRoleId(depRoleId, RoleType.DEP, authorityId, authorityType, parentCache);
		if (result.isEmpty()) {
			String parentDepRoleId = null;
			if (parentIdCache.containsKey(depRoleId)) {
				parentDepRoleId = parentIdCache.get(depRoleId);
			} else {
				parentDepRoleId = getParentIdByDepRoleId(depRoleId);
			}
			// A null parent is not cached, so a root dep role asks getParentIdByDepRoleId again
			// each time it is reached.
			if (parentDepRoleId != null) {
				parentIdCache.put(depRoleId, parentDepRoleId);
				return findAuthorityByDepRoleId(parentDepRoleId, authorityId, authorityType, parentCache, parentIdCache);
			}
		}
		return result;
	}

	/**
	 * 根据角色id获取对应的权限
	 */
	private List<AuthorityEntity> findAuthorityByRoleId(String roleId, RoleType roleType, String authorityId, AuthorityType authorityType, Map<String, String> parentCache) throws Exception  {
		// Returns the rows at the nearest level that has any, for one holder and type. Example:
		// N's parent is P and P's parent is R, and the holder has a row on R only; the queries on
		// N and P come back empty, and R's rows are returned. One query runs per level climbed.
		List<AuthorityEntity> result = getSession().getAuthorityDAO().find(QueryFactory.create()
				.addRestriction(RestrictionFactory.eq("roleId", roleId))
				.addRestriction(RestrictionFactory.eq("authorityEntityId", authorityId))
				.addRestriction(RestrictionFactory.eq("authorityType", authorityType))
				.addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()))
				.addRestriction(RestrictionFactory.eq("roleType", roleType)));
		if (result.isEmpty()) {
			String parentId = null;
			if (parentCache.containsKey(authorityId)) {
				parentId = parentCache.get(authorityId);
			} else {
				parentId = findParentId(authorityId);
			}
			// Only non-null parents are cached, so the root's lookup is repeated by later calls.
			if (parentId != null) {
				parentCache.put(authorityId, parentId);
				return findAuthorityByRoleId(roleId, roleType, parentId, authorityType, parentCache);
			}
		}
		return result;
	}

	/**
	 * Queries in slices of at most 1000 ids: 2500 ids run as 1000, 1000 and 500. The map keeps
	 * insertion order; an id with no rows gets no key, and an empty list gives an empty map.
	 */
	@Override
	public Map<String, List<AuthorityRecord>> findAuthorityRecord(List<String> idList) throws Exception  {
		Map<String, List<AuthorityRecord>> map = new LinkedHashMap<String, List<AuthorityRecord>>();
		int i = 0;
		while (i < idList.size()) {
			int i2 = idList.size() - i;
			if (i2 > 1000) {
				i2 = 1000;
			}
			findAuthorityRecordInBatch(idList.subList(i, i + i2), map);
			i += i2;
		}
		return map;
	}


	/**
	 * Returns every holder's rows on one object of this entity type, with no filter on authority
	 * type.
	 */
	@Override
	public List<AuthorityRecord> findAuthorityRecord(String authorityId) throws Exception  {
		return CollectionUtil.map(getSession().getAuthorityDAO().find(QueryFactory.create()
		.addRestriction(RestrictionFactory.eq("authorityEntityId", authorityId))
		.addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()))
		), new CollectionUtil.MapIteratee<AuthorityEntity, AuthorityRecord>() {
			@Override
			public AuthorityRecord convert(AuthorityEntity recordDetail) throws Exception {
				return EntityConvertUtil.toAuthorityRecord(recordDetail);
			}
		});
	}

	/**
	 * A null or empty detail array adds no filter. Otherwise only rows on objects whose expandType
	 * is in the array are returned.
	 */
	@Override
	public List<AuthorityRecord> findAuthorityRecordByRoleId(String roleId, RoleType roleType, Integer[] roleTypeDetails) throws Exception  {
		QueryCondition queryCondition = QueryFactory.create();
		if (ArrayUtils.isNotEmpty(roleTypeDetails)) {
			Set<Integer> roleTypeDetailSet = new HashSet<Integer>(Arrays.asList(roleTypeDetails));
			queryCondition.addRestriction(RestrictionFactory.inQuery("authorityEntityId", createDistinctSubQuery("id", AuthorityObjectEntity.class, RestrictionFactory.in("expandType", roleTypeDetailSet))));
		}
		return CollectionUtil.map(
				getSession().getAuthorityDAO().find(queryCondition
				.addRestriction(RestrictionFactory.eq("roleId", roleId))
				.addRestriction(RestrictionFactory.eq("roleType", roleType))
				.addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()))
		), new CollectionUtil.MapIteratee<AuthorityEntity, AuthorityRecord>() {
			@Override
			public AuthorityRecord convert(AuthorityEntity recordDetail) throws Exception {
				return EntityConvertUtil.toAuthorityRecord(recordDetail);
			}
		});
	}

	/**
	 * Runs every existence check before deleting anything, so an unknown object, user, custom role
	 * or dep role throws with the stored rows untouched. Post records are not checked. After the
	 * checks, all rows on the object of this entity type are replaced by the given records.
	 */
	@Override
	public void overwriteAuthorityRecord(String authorityId, List<AuthorityRecord> recordList) throws Exception  {
		T authority = getById(authorityId);
		if (authority == null) {
			throw new IllegalArgumentException("Authority with id " + authorityId + " not found");
		}
		Set<String> userIdsNeedCheck = new HashSet<String>();
		Set<String> customRoleIdsNeedCheck = new HashSet<String>();
		Set<String> depRoleIdsNeedCheck = new HashSet<String>();
		for (AuthorityRecord record : recordList) {
			if (record.getRoleType() == RoleType.USER) {
				userIdsNeedCheck.add(record.getRoleId());
			} else if (record.getRoleType() == RoleType.CUSTOM) {
				customRoleIdsNeedCheck.add(record.getRoleId());
			} else if (record.getRoleType() == RoleType.DEP) {
				depRoleIdsNeedCheck.add(record.getRoleId());
			}
		}
		// Ids left after removing those the projection found are the missing ones; all of them are
		// listed in the exception message.
		if (userIdsNeedCheck.size() > 0) {
			Collection<?> ids = getSession().getUserDAO().findInProjection(QueryFactory.create().addRestriction(RestrictionFactory.in("id", userIdsNeedCheck)), new String[]{"id"});
			userIdsNeedCheck.removeAll(ids);
			if (userIdsNeedCheck.size() > 0) {
				throw new IllegalArgumentException("User with ids (" + formatStringSet(userIdsNeedCheck) + ") not found");
			}
		}
		if (customRoleIdsNeedCheck.size() > 0) {
			Collection<?> ids = getSession().getCustomRoleDAO().findInProjection(QueryFactory.create().addRestriction(RestrictionFactory.in("id", customRoleIdsNeedCheck)), new String[]{"id"});
			customRoleIdsNeedCheck.removeAll(ids);
			if (customRoleIdsNeedCheck.size() > 0) {
				throw new IllegalArgumentException("Custom role with ids (" + formatStringSet(customRoleIdsNeedCheck) + ") not found");
			}
		}
		if (depRoleIdsNeedCheck.size() > 0) {
			Collection<?> ids = getSession().getDepRoleDAO().findInProjection(QueryFactory.create().addRestriction(RestrictionFactory.in("id", depRoleIdsNeedCheck)), new String[]{"id"});
			depRoleIdsNeedCheck.removeAll(ids);
			if (depRoleIdsNeedCheck.size() > 0) {
				throw new IllegalArgumentException("Dep role with ids (" + formatStringSet(depRoleIdsNeedCheck) + ") not found");
			}
		}
		// The delete spans every holder and type on the object, so holders absent from the list
		// lose their rows.
		getSession().getAuthorityDAO().remove(QueryFactory.create().addRestriction(RestrictionFactory.eq("authorityEntityId", authorityId)).addRestriction(RestrictionFactory.eq("authorityEntityType", Integer.valueOf(getAuthorityEntityType()))));
		// The passed records are modified in place: an empty id gets a generated one, and the
		// object id and entity type are overwritten before insert.
		for (AuthorityRecord record : recordList) {
			if (StringUtils.isEmpty(record.getId())) {
				record.setId(UUIDUtil.generate());
			}
			record.setAuthorityEntityId(authorityId);
			record.setAuthorityEntityType(getAuthorityEntityType());
			getSession().getAuthorityDAO().add(EntityConvertUtil.toAuthorityEntity(record));
		}
	}

	/**
	 * The count is over whatever the condition matches; this controller's entity type is not added
	 * to it.
	 */
	@Override
	public long getAuthorityCount(QueryCondition condition) throws Exception  {
		return getSession().getAuthorityDAO().count(condition);
	}

	//~~~~~~~~~Method for findByUser 开始~~~~~~~~~~~~~~~~~
	private List<AuthorityEntity> findRoleAuthorityEntityList(String roleId, RoleType roleType, AuthorityType... authorityTypeArgs) throws Exception  {
		// Nulls are stripped here because callers pass through single possibly-null types; an
		// empty array then adds no type filter.
		authorityTypeArgs = ArrayUtils.removeAllOccurences(authorityTypeArgs, null);
		QueryCondition condition = QueryFactory.create()
				.addRestriction(RestrictionFactory.eq("roleType", roleType))
				.addRestriction(RestrictionFactory.eq("roleId", roleId))
				.addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()));
		addAuthorityTypeRestriction(condition, authorityTypeArgs);
		return getSession().getAuthorityDAO().find(condition);
	}

	/**
	 * An empty set returns at once, so no query is built with an empty in-list.
	 */
	private List<AuthorityEntity> findCustomAuthorityEntityByRoleIdSet(Set<String> customRoleId, AuthorityType... authorityTypeArgs) throws Exception  {
		if (customRoleId.size() == 0) {
			return new ArrayList<AuthorityEntity>();
		}
		QueryCondition condition = QueryFactory.create()
		.addRestriction(RestrictionFactory.eq("roleType", RoleType.CUSTOM))
		.addRestriction(RestrictionFactory.in("roleId", customRoleId))
		.addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()));
		addAuthorityTypeRestriction(condition, authorityTypeArgs);
		return getSession().getAuthorityDAO().find(condition);
	}

	/**
	 * Concatenates each dep role's merged rows; a row inherited by two of the user's dep roles
	 * appears twice.
	 */
	private List<AuthorityEntity> findDepAuthorityEntity(List<DepRoleEntity> depRoleList, AuthorityType... authorityTypeArgs) throws Exception  {
		List<AuthorityEntity> result = new ArrayList<AuthorityEntity>();
		for (DepRoleEntity depRole : depRoleList) {
			result.addAll(findAuthorityEntityOfDepTree(depRole, authorityTypeArgs));
		}
		return result;
	}

	/**
	 * One type adds an eq and a partial list adds an in. An empty array adds no filter, and so
	 * does an array as long as getAllTypes, which is taken to mean every type. Example: 3 of 5
	 * types adds in(authorityType, {those 3}).
	 */
	private QueryCondition addAuthorityTypeRestriction(QueryCondition condition, AuthorityType... authorityTypeArgs) {
		if (ArrayUtils.isNotEmpty(authorityTypeArgs)) {
			if (authorityTypeArgs.length == 1) {
				condition.addRestriction(RestrictionFactory.eq("authorityType", authorityTypeArgs[0]));
			} else if (authorityTypeArgs.length != AuthorityType.getAllTypes().size()) {
				condition.addRestriction(RestrictionFactory.in("authorityType", Sets.newHashSet(authorityTypeArgs)));
			}
		}
		return condition;
	}

	/**
	 * An empty id set skips the dep role query and yields an empty list.
	 */
	private List<AuthorityEntity> findDepAuthorityEntityByRoleIdSet(Set<String> depRoleIds, AuthorityType... authorityTypeArgs) throws Exception  {
		List<DepRoleEntity> depRoleList = new ArrayList<DepRoleEntity>();
		if (depRoleIds.size() > 0) {
			depRoleList = getSession().getDepRoleDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.in("id", depRoleIds)));
		}
		return findDepAuthorityEntity(depRoleList, authorityTypeArgs);
	}

	/**
	 * Returns the surviving accept rows followed by the surviving reject rows after merging the
	 * dep role with its parent chain. The caches are fresh for each call.
	 */
	private List<AuthorityEntity> findAuthorityEntityOfDepTree(DepRoleEntity depRole, AuthorityType... authorityTypeArgs) throws Exception  {
		authorityTypeArgs = ArrayUtils.removeAllOccurences(authorityTypeArgs, null);
		Map<String, AuthorityEntity> acceptMap = new HashMap<String, AuthorityEntity>();
		Map<String, AuthorityEntity> rejectMap = new HashMap<String, AuthorityEntity>();
		Map<String, DepartmentEntity> deptEntityCache = new HashMap<String, DepartmentEntity>();
		Map<String, DepRoleEntity> depRoleEntityCache = new HashMap<String, DepRoleEntity>();
		findAuthorityEntityOfEachDep(depRole, acceptMap, rejectMap, deptEntityCache,depRoleEntityCache, authorityTypeArgs);
		List<AuthorityEntity> authorityEntityList = new ArrayList<AuthorityEntity>(acceptMap.values());
		authorityEntityList.addAll(rejectMap.values());
		return authorityEntityList;
	}

	/**
	 * Recurses once per dep role level, so the chain length sets the number of queries.
	 */
	private void findAuthorityEntityOfEachDep(DepRoleEntity depRole, Map<String, AuthorityEntity> acceptMap,
											  Map<String, AuthorityEntity> rejectMap, Map<String, DepartmentEntity> deptEntityCache, Map<String, DepRoleEntity> depRoleEntityCache, AuthorityType... authorityTypeArgs) throws Exception  {
		QueryCondition condition = QueryFactory.create()
				.addRestriction(RestrictionFactory.eq("roleId", depRole.getId()))
				.addRestriction(RestrictionFactory.eq("roleType", RoleType.DEP))
				.addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()));
		addAuthorityTypeRestriction(condition, authorityTypeArgs);
		List<AuthorityEntity> authorityEntityList = getSession().getAuthorityDAO().find(condition);
		// The parent dep role's rows, inherited from above, are merged first and this role's own
		// rows on top of them, so a later accept or reject overrides an inherited one.
		DepRoleEntity parentDepRoleEntity = getParentDepRole(depRole, deptEntityCache, depRoleEntityCache);
		if (parentDepRoleEntity != null) {
			findAuthorityEntityOfEachDep(parentDepRoleEntity, acceptMap, rejectMap, deptEntityCache, depRoleEntityCache, authorityTypeArgs);
		}
		// Laid on top after the parent levels, so this level's rows override inherited ones.
		mergeAuthorityEntityMap(acceptMap, rejectMap, authorityEntityList);
	}

	//~~~~~~~~~Method for findByUser 结束~~~~~~~~~~~~~~~~~

	private void setAuthorityValue(RoleType roleType, String roleId, AuthorityValue value, String authorityEntityId, AuthorityType authorityType, boolean removeSubTree) throws Exception  {
		// Deletes the holder's existing row for this exact object and type first, so one call
		// leaves a single row from this method for that key.
		getSession().getAuthorityDAO().remove(QueryFactory.create()
				.addRestriction(RestrictionFactory.eq("roleType", roleType))
				.addRestriction(RestrictionFactory.eq("roleId", roleId))
				.addRestriction(RestrictionFactory.eq("authorityEntityType", Integer.valueOf(getAuthorityEntityType())))
				.addRestriction(RestrictionFactory.eq("authorityEntityId", authorityEntityId))
				.addRestriction(RestrictionFactory.eq("authorityType", authorityType)));

		// With removeSubTree, descendant rows of the same holder and type are cleared, so the new
		// value is not hidden by lower overrides.
		if (removeSubTree) {
			//删除子节点的权限值
			Restriction roleRestriction = null;
			// Computed for every holder type but used only for dep roles, where it widens the
			// delete to the dep role's child dep roles.
			SubQuery subQuery = subQueryAllChildIdsByDepRoleId(roleId, true);
			if (roleType == RoleType.DEP && subQuery != null) {
				roleRestriction = RestrictionFactory.inQuery("roleId", subQuery);
			} else {
				roleRestriction = RestrictionFactory.eq("roleId", roleId);
			}
			// 若能实现ID子查询则使用查询的方式
			SubQuery allChildIdsSubQuery = subQueryAllChildrenIdWithSelf(authorityEntityId);
			// The subquery covers the object itself as well as its descendants, so this delete
			// repeats the first one for the object.
			if (allChildIdsSubQuery != null) {
				getSession().getAuthorityDAO().remove(QueryFactory.create()
						.addRestriction(RestrictionFactory.eq("roleType", roleType))
						.addRestriction(roleRestriction)
						.addRestriction(RestrictionFactory.eq("authorityEntityType", Integer.valueOf(getAuthorityEntityType())))
						.addRestriction(RestrictionFactory.inQuery("authorityEntityId", allChildIdsSubQuery))
						.addRestriction(RestrictionFactory.eq("authorityType", authorityType)));
			} else {
				//不能实现ID子查询则只能通过findAllChildrenId，按照500个一组来删除
				Set<String> idSet = findAllChildrenId(authorityEntityId);
				// The object's own id joins the batch so it is covered as in the subquery path.
				// Example: 1200 ids are removed in groups of 500, 500 and 200.
				idSet.add(authorityEntityId);
				List<Set<String>> idGroupList = CollectionUtil.splitSet(idSet, 500);
				for (Set<String> idGroup : idGroupList) {
					getSession().getAuthorityDAO().remove(QueryFactory.create()
							.addRestriction(RestrictionFactory.eq("roleType", roleType))
							.addRestriction(roleRestriction)
							.addRestriction(RestrictionFactory.eq("authorityEntityType", Integer.valueOf(getAuthorityEntityType())))
							.addRestriction(RestrictionFactory.in("authorityEntityId", idGroup))
							.addRestriction(RestrictionFactory.eq("authorityType", authorityType)));
				}
			}
		}
		// The new row always gets a fresh UUID; any previous row's id is not reused.
		AuthorityEntity newAuthority = new AuthorityEntity()
				.id(UUIDUtil.generate())
				.authority(value)
				.authorityType(authorityType)
				.authorityEntityId(authorityEntityId)
				.authorityEntityType(getAuthorityEntityType())
				.roleId(roleId)
				.roleType(roleType);
		getSession().getAuthorityDAO().add(newAuthority);
	}

	/**
	 * Only collects ids into removeBatch; nothing is deleted until deleteAuthorityBatch runs.
	 * Every caller in this class passes removeSubTree false, so only the one object id is
	 * collected.
	 */
	private void clearAuthorityValue(RoleType roleType, String roleId, String authorityEntityId, boolean removeSubTree, Map<RoleEntry, Set<String>> removeBatch) throws Exception  {
		Set<String> removeSet = new HashSet<String>();
		removeSet.add(authorityEntityId);
		CollectionUtil.addToSetMap(new RoleEntry(roleId, roleType), removeSet, removeBatch);
		if (removeSubTree) {
			//删除子节点的权限值
			removeAuthorityValueOfChild(roleType, roleId, authorityEntityId, removeBatch);
		}
	}

	/**
	 * 将所有子节点加入待删除的权限集合
	 */
	private void removeAuthorityValueOfChild(RoleType roleType, String roleId, String authorityEntityId, Map<RoleEntry, Set<String>> removeBatch) throws Exception  {
		// An empty child set adds no entry, so the batch does not get a role key with an empty id
		// set.
		Set<String> childIdSet = findAllChildrenId(authorityEntityId);
		if (childIdSet.size() > 0)
		{
			CollectionUtil.addToSetMap(new RoleEntry(roleId, roleType), childIdSet, removeBatch);
		}
	}

	/*
	 * 把接受权限的节点及其未被拒绝的子节点归并为权限id集合
	*/
	private Set<String> mergeAuthorityEntity(List<AuthorityEntity> authorityEntityList) throws Exception  {
		// For one holder, each accepted object goes into the result with the children its accept
		// reaches. A child is dropped, together with its descendants, when it rejects every type
		// its accepting ancestor accepts. Example: A accepts type X and child B rejects X; C under
		// B is not accepted, so the result is {A}.
		Map<String, Set<AuthorityType>> acceptAuthorityMap = new HashMap<String, Set<AuthorityType>>();
		Map<String, Set<AuthorityType>> rejectAuthorityMap = new HashMap<String, Set<AuthorityType>>();

		classifyByAuthorityValue(authorityEntityList, acceptAuthorityMap, rejectAuthorityMap);

		Set<String> result = new HashSet<String>(acceptAuthorityMap.keySet());
		// Parents-first order decides which accept's walk reaches a child first; see
		// sortParentsFirst.
		for (String authorityId : sortParentsFirst(acceptAuthorityMap.keySet())) {
			Set<AuthorityType> acceptAuthorityTypeList = acceptAuthorityMap.get(authorityId);
			findChildAcceptableAuthorityEntityId(authorityId, acceptAuthorityTypeList, acceptAuthorityMap, rejectAuthorityMap, result);
		}
		return result;
	}

	/**
	 * Merges user, custom role and dep role rows into one set of reachable object ids for a user.
	 * The user's rejects trim all accepts by type. A role's reject blocks children only under an
	 * accept from the same kind of role, or when both role kinds reject.
	 */
	private Set<String> mergeAuthorityEntity4User(List<AuthorityEntity> userAuthorityEntityList, List<AuthorityEntity> customRoleAuthorityEntityList, List<AuthorityEntity> depRoleAuthorityEntityList) throws Exception  {
		Map<String, Set<AuthorityType>> userAcceptMap = new HashMap<String, Set<AuthorityType>>();
		Map<String, Set<AuthorityType>> userRejectMap = new HashMap<String, Set<AuthorityType>>();

		classifyByAuthorityValue(userAuthorityEntityList, userAcceptMap, userRejectMap);

		Map<String, Set<AuthorityType>> customRoleAcceptMap = new HashMap<String, Set<AuthorityType>>();
		Map<String, Set<AuthorityType>> customRoleRejectMap = new HashMap<String, Set<AuthorityType>>();

		// The multi-role split drops an object's rejects wherever any role in that list accepts
		// it.
		classifyByAuthorityValueMultiRole(customRoleAuthorityEntityList, customRoleAcceptMap, customRoleRejectMap);

		Map<String, Set<AuthorityType>> depRoleAcceptMap = new HashMap<String, Set<AuthorityType>>();
		Map<String, Set<AuthorityType>> depRoleRejectMap = new HashMap<String, Set<AuthorityType>>();

		classifyByAuthorityValueMultiRole(depRoleAuthorityEntityList, depRoleAcceptMap, depRoleRejectMap);

		// Example: a custom role accepts N for types X and Y, and the user rejects N for X; after
		// removeFromMap the final accept on N is {Y}.
		Map<String, Set<AuthorityType>> finalAcceptMap = new HashMap<String, Set<AuthorityType>>();//最终的接受map
		Map<String, Set<AuthorityType>> finalRejectMap = new HashMap<String, Set<AuthorityType>>();//最终的拒绝map
		CollectionUtil.addToSetMapAll(finalAcceptMap, userAcceptMap);
		CollectionUtil.addToSetMapAll(finalAcceptMap, customRoleAcceptMap);
		CollectionUtil.addToSetMapAll(finalAcceptMap, depRoleAcceptMap);
		removeFromMap(finalAcceptMap, userRejectMap);

		CollectionUtil.addToSetMapAll(finalRejectMap, userRejectMap);
		CollectionUtil.addToSetMapAll(finalRejectMap, customRoleRejectMap);
		CollectionUtil.addToSetMapAll(finalRejectMap, depRoleRejectMap);
		removeFromMap(finalRejectMap, finalAcceptMap);

		Set<String> result = new HashSet<String>(finalAcceptMap.keySet());
		// Walks with the final accepted types, but reads the six per-source maps so the child
		// rules can tell which kind of holder rejects.
		for (String authorityId : sortParentsFirst(finalAcceptMap.keySet())) {
			Set<AuthorityType> acceptAuthorityTypeList = finalAcceptMap.get(authorityId);
			findChildAcceptableAuthorityEntityId(authorityId, acceptAuthorityTypeList, userAcceptMap, userRejectMap, customRoleAcceptMap, customRoleRejectMap, depRoleAcceptMap, depRoleRejectMap, result);
		}
		return result;
	}

	/**
	 * Upper accepted entities are walked before those below them, so a lower accept's children are
	 * not removed again by the walk of an upper accept that a reject lies between.
	 */
	private List<String> sortParentsFirst(Set<String> authorityIds) throws Exception {
		// Depth is the number of ancestors findAllParentId reports: R=0, P=1, N=2 sort as R, P, N.
		// List.sort is stable, so equal depths keep the set's iteration order.
		Map<String, Integer> depthMap = new HashMap<String, Integer>();
		for (String authorityId : authorityIds) {
			depthMap.put(authorityId, findAllParentId(authorityId).size());
		}
		List<String> sorted = new ArrayList<String>(authorityIds);
		sorted.sort(Comparator.comparing(depthMap::get));
		return sorted;
	}

	/**
	 * Removes the source's types from the destination key by key and drops a key once its set is
	 * empty. Keys missing from either map are left alone.
	 */
	private void removeFromMap(Map<String, Set<AuthorityType>> dest, Map<String, Set<AuthorityType>> source) {
		for (String authorityId : source.keySet()) {
			Set<AuthorityType> destSet = dest.get(authorityId);
			Set<AuthorityType> rejectSet = source.get(authorityId);
			if (destSet == null || rejectSet == null) {
				continue;
			}
			destSet.removeAll(rejectSet);
			if (destSet.size() == 0) {
				dest.remove(authorityId);
			}
		}
	}

	/**
	 * A child that is accepted itself, or already in the result, is skipped: its own walk or an
	 * earlier walk handles it.
	 */
	private void findChildAcceptableAuthorityEntityId(String authorityId, Set<AuthorityType> acceptAuthorityTypeList, Map<String, Set<AuthorityType>> acceptAuthorityMap, Map<String, Set<AuthorityType>> rejectAuthorityMap, Set<String> result) throws Exception  {
		Set<String> allChildIds = findAllChildrenId(authorityId);
		Set<String> needRemoveSet = new HashSet<String>();
		for (String childId : allChildIds) {
			if (acceptAuthorityMap.containsKey(childId) || result.contains(childId)) {
				continue;
			}
			Set<AuthorityType> rejectAuthorityTypeList = rejectAuthorityMap.get(childId);

			// Blocking needs the child's rejects to cover every accepted type. Example: A accepts
			// {X, Y} and child B rejects {X}; B still joins the result.
			if (rejectAuthorityTypeList != null && rejectAuthorityTypeList.containsAll(acceptAuthorityTypeList)) {
				needRemoveSet.addAll(findAllChildrenId(childId));
			} else {
				result.add(childId);
			}
		}
		//保证那些子节点上又定义了一次权限的不会被remove
		needRemoveSet.removeAll(acceptAuthorityMap.keySet());
		//将被拒绝节点下的子节点删除
		result.removeAll(needRemoveSet);
	}

	/**
	 * Child rules, in order: a user reject covering the accepted types blocks. A dep reject blocks
	 * only when no custom role rejects the child and the accept came from dep roles alone. A
	 * custom reject blocks only when no dep role rejects the child and the accept came from custom
	 * roles alone. Both role kinds rejecting blocks whatever the source. Example: a user accepts A
	 * and a dep role rejects child B; B stays in the result.
	 */
	private void findChildAcceptableAuthorityEntityId(String authorityId, Set<AuthorityType> acceptAuthorityTypeList, Map<String, Set<AuthorityType>> userAcceptMap, Map<String, Set<AuthorityType>> userRejectMap, Map<String, Set<AuthorityType>> customRoleAcceptMap, Map<String, Set<AuthorityType>> customRoleRejectMap, Map<String, Set<AuthorityType>> depRoleAcceptMap, Map<String, Set<AuthorityType>> depRoleRejectMap, Set<String> result) throws Exception  {
		boolean isUserAuthorityOn = userAcceptMap.containsKey(authorityId);
		boolean isCustomRoleAuthorityOn = customRoleAcceptMap.containsKey(authorityId);
		boolean isDepRoleAuthorityOn = depRoleAcceptMap.containsKey(authorityId);

		Set<String> allChildIds = findAllChildrenId(authorityId);
		Set<String> needRemoveSet = new HashSet<String>();
		for (String childId : allChildIds) {
			// Children accepted by any source are left to their own walk.
			if (userAcceptMap.containsKey(childId) || customRoleAcceptMap.containsKey(childId) || depRoleAcceptMap.containsKey(childId) || result.contains(childId)) {
				continue;
			}
			Set<AuthorityType> userRejectTypeList = userRejectMap.get(childId);
			Set<AuthorityType> customRoleRejectTypeList = customRoleRejectMap.get(childId);
			Set<AuthorityType> depRoleRejectTypeList = depRoleRejectMap.get(childId);

			if (userRejectTypeList != null && userRejectTypeList.containsAll(acceptAuthorityTypeList)) {
				needRemoveSet.addAll(findAllChildrenId(childId));
				continue;
			}
			if (depRoleRejectTypeList != null && depRoleRejectTypeList.containsAll(acceptAuthorityTypeList) && customRoleRejectTypeList == null && !isCustomRoleAuthorityOn && !isUserAuthorityOn) {
				needRemoveSet.addAll(findAllChildrenId(childId));
				continue;
			}
			if (customRoleRejectTypeList != null && customRoleRejectTypeList.containsAll(acceptAuthorityTypeList) && depRoleRejectTypeList == null && !isDepRoleAuthorityOn && !isUserAuthorityOn) {
				needRemoveSet.addAll(findAllChildrenId(childId));
				continue;
			}
			if (depRoleRejectTypeList != null && depRoleRejectTypeList.containsAll(acceptAuthorityTypeList) && customRoleRejectTypeList != null && customRoleRejectTypeList.containsAll(acceptAuthorityTypeList)) {
				needRemoveSet.addAll(findAllChildrenId(childId));
				continue;
			}
			// Reached when no rule blocks the child, including when the rejects cover only some of
			// the accepted types.
			result.add(childId);
		}
		// The descendants of a blocked child are removed as well, except those accepted directly.
		needRemoveSet.removeAll(userAcceptMap.keySet());
		needRemoveSet.removeAll(customRoleAcceptMap.keySet());
		needRemoveSet.removeAll(depRoleAcceptMap.keySet());
		result.removeAll(needRemoveSet);
	}

	/**
	 * An empty merged set still adds an in-restriction on id, with no ids in it.
	 */
	private Restriction getExtraRestriction(List<AuthorityEntity> authorityEntityList) throws Exception  {
		Set<String> extraAuthorityIds = mergeAuthorityEntity(authorityEntityList);
		return RestrictionFactory.in("id", extraAuthorityIds);
	}

	/*
		手工维护接受和拒绝的权限map，key由权限实体id、权限实体类型和权限类型组合而成，按权限值合并一批权限实体
	*/
	private void mergeAuthorityEntityMap(Map<String, AuthorityEntity> acceptMap, Map<String, AuthorityEntity> rejectMap, List<AuthorityEntity> authorityEntityList) throws Exception {
		// Merges one dep role level into the running maps, keyed by combineAuthorityInfoAsKey. The
		// steps run in order: drop inherited accepts below this level's rejects of the same type,
		// drop inherited rejects below this level's accepts, add this level's accepts, then let
		// this level's rejects replace same-key accepts.
		if (authorityEntityList == null || authorityEntityList.size() == 0) {
			return;
		}
		List<AuthorityEntity> acceptList = new ArrayList<AuthorityEntity>();
		List<AuthorityEntity> rejectList = new ArrayList<AuthorityEntity>();
		for (AuthorityEntity entity : authorityEntityList) {
			if (entity.getAuthority() == AuthorityValue.ACCEPT) {
				acceptList.add(entity);
			}
			if (entity.getAuthority() == AuthorityValue.REJECT) {
				rejectList.add(entity);
			}
		}

		// An inherited accept under one of this level's rejects of the same type is dropped before
		// this level's own accepts are laid on top.
		for (AuthorityEntity reject : rejectList) {
			// Example: parent dep role P accepts N for type X, and this level rejects N's ancestor
			// M for X; P's accept on N is removed.
			Iterator<AuthorityEntity> inherited = acceptMap.values().iterator();
			while (inherited.hasNext()) {
				AuthorityEntity accept = inherited.next();
				// Only strict ancestors count here; a reject on the same object and type is
				// handled in the final step through the shared key.
				if (accept.getAuthorityType() == reject.getAuthorityType() && upFindAuthorityEntity(accept.getAuthorityEntityId(), reject.getAuthorityEntityId())) {
					inherited.remove();
				}
			}
		}

		for (AuthorityEntity accept : acceptList) {
			//组合三个信息作为key
			String key = combineAuthorityInfoAsKey(accept);
			Set<String> needRemove = new HashSet<String>();
			for (Map.Entry<String, AuthorityEntity> entry : rejectMap.entrySet()) {
				AuthorityEntity rejectEntity = entry.getValue();
				// Inherited rejects lying below this accept are removed whatever their type.
				if (upFindAuthorityEntity(rejectEntity.getAuthorityEntityId(), accept.getAuthorityEntityId())) {
					needRemove.add(entry.getKey());
				}
			}
			for (String removeKey : needRemove) {
				rejectMap.remove(removeKey);
			}
			acceptMap.put(key, accept);
		}

		// Runs last, so on the same object and type this level's reject replaces an accept from
		// this level or above.
		for (AuthorityEntity reject : rejectList) {
			String key = combineAuthorityInfoAsKey(reject);
			acceptMap.remove(key);
			rejectMap.put(key, reject);
		}
	}

	/*
		判断在以authorityEntityId为根节点的树中是否能向上遍历找到parentAuthorityEntityId
	*/
	private boolean upFindAuthorityEntity(String authorityEntityId, String parentAuthorityEntityId) throws Exception  {
		// True when the second id is among the first id's ancestors; with the default
		// findAllParentId it is false for every pair.
		Set<String> allParentId = findAllParentId(authorityEntityId);
		return allParentId.contains(parentAuthorityEntityId);
	}

	/**
	 * Returns the rows at the nearest level that holds a row of any requested type, then stops
	 * climbing. Example: types {X, Y} and N has an X row only; only that row comes back, and Y is
	 * not looked for higher up. An empty type set returns an empty list without a query.
	 */
	private List<AuthorityEntity> findAuthorityEntityRecursive(String roleId, String authorityId, RoleType roleType, Set<AuthorityType> authorityTypeSet) throws Exception  {
		List<AuthorityEntity> result = new ArrayList<AuthorityEntity>();
		if (authorityTypeSet.size() > 0) {
			result = getSession().getAuthorityDAO().find(QueryFactory.create()
					.addRestriction(RestrictionFactory.eq("roleType", roleType))
					.addRestriction(RestrictionFactory.eq("roleId", roleId))
					.addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()))
					.addRestriction(RestrictionFactory.eq("authorityEntityId", authorityId))
					.addRestriction(RestrictionFactory.in("authorityType", authorityTypeSet)));
			if (result.isEmpty()) {
				String parentId = findParentId(authorityId);
				if (parentId != null) {
					return findAuthorityEntityRecursive(roleId, parentId, roleType, authorityTypeSet);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the holder's ACCEPT rows on the given children, using the subquery when there is one
	 * and otherwise id groups of 500 to keep each in-list bounded.
	 */
	private List<AuthorityEntity> getChildrenAcceptAuthority(String roleId, Set<String> allChildId, SubQuery allChildIdSQ,
															 RoleType roleType, Set<AuthorityType> authorityTypeSet) throws Exception  {
		List<AuthorityEntity> authorityEntityList = new ArrayList<AuthorityEntity>();
		List<Restriction> basicRestriction = new ArrayList<Restriction>();
		basicRestriction.add(RestrictionFactory.eq("roleType", roleType));
		basicRestriction.add(RestrictionFactory.eq("roleId", roleId));
		basicRestriction.add(RestrictionFactory.eq("authorityEntityType", Integer.valueOf(getAuthorityEntityType())));
		basicRestriction.add(RestrictionFactory.in("authorityType", authorityTypeSet));
		basicRestriction.add(RestrictionFactory.eq("authority", AuthorityValue.ACCEPT));
		if (allChildIdSQ != null) {
			// 该Session的实现类支持ID子查询
			basicRestriction.add(RestrictionFactory.inQuery("authorityEntityId", allChildIdSQ));
			authorityEntityList = getSession().getAuthorityDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.and(basicRestriction)));
		} else {
			//批量查询，确保不超过in的上限
			List<Set<String>> groupList = CollectionUtil.splitSet(allChildId, 500);
			for (Set<String> idGroup : groupList) {
				authorityEntityList.addAll(getSession().getAuthorityDAO().find(QueryFactory.create()
						.addRestriction(RestrictionFactory.and(basicRestriction))
						.addRestriction(RestrictionFactory.in("authorityEntityId", idGroup))));
			}
		}
		return authorityEntityList;
	}

	/**
	 * For each object, the custom role's nearest rows become its details. When FAKE checking
	 * applies and none of them is an ACCEPT, an ACCEPT the role holds on some child turns the
	 * details into FAKE entries.
	 */
	private void attachCustomAuthorityDetail(List<T> resultAuthorityList, AuthorityType authorityTypeArg, String customRoleId, boolean extraRestrictionWithoutFake) throws Exception  {
		for (T authority : resultAuthorityList) {
			Set<AuthorityType> authorityTypeSet = new HashSet<AuthorityType>();
			// A null type means every type; the set is rebuilt for each object.
			if (authorityTypeArg == null) {
				authorityTypeSet.addAll(AuthorityType.getAllTypes());
			} else {
				authorityTypeSet.add(authorityTypeArg);
			}
			Set<AuthorityType> allAuthorityTypeSet = new HashSet<AuthorityType>(authorityTypeSet);
			List<AuthorityEntity> customRoleIdAuthorityEntityList = findAuthorityEntityRecursive(customRoleId, authority.getId(), RoleType.CUSTOM, authorityTypeSet);

			List<AuthorityDetail> authorityDetailList = new ArrayList<AuthorityDetail>();
			for (AuthorityEntity entity : customRoleIdAuthorityEntityList) {
				authorityDetailList.add(new AuthorityDetail().authorityType(entity.getAuthorityType()).authorityValue(entity.getAuthority()));
			}

			// Example: the role has no rows on N or above and accepts child C for type X; the
			// details of N become [X: FAKE].
			if (extraRestrictionWithoutFake) {
				Set<String> allChildId1 = new HashSet<String>();
				SubQuery allChildIdSQ1 = subQueryAllChildrenId(authority.getId());
				if (allChildIdSQ1 == null) {
					allChildId1 = findPartChildrenId(authority.getId());
				}
				if (checkAuthorityDetailReject(authorityDetailList, allChildIdSQ1, allChildId1, customRoleId, RoleType.CUSTOM, true)) {
					dealWithCustomRoleFakeAuthority(customRoleId, allAuthorityTypeSet, authorityDetailList, allChildIdSQ1, allChildId1);
				}
			}
			authority.setAuthorityDetailList(authorityDetailList);
		}
	}

	/**
	 * Same steps as attachCustomAuthorityDetail, for a post's rows.
	 */
	private void attachPostAuthorityDetail(List<T> resultAuthorityList, AuthorityType authorityTypeArg, String postId, boolean extraRestrictionWithoutFake) throws Exception  {
		for (T authority : resultAuthorityList) {
			Set<AuthorityType> authorityTypeSet = new HashSet<AuthorityType>();
			if (authorityTypeArg == null) {
				authorityTypeSet.addAll(AuthorityType.getAllTypes());
			} else {
				authorityTypeSet.add(authorityTypeArg);
			}

			List<AuthorityEntity> postIdAuthorityEntityList = findAuthorityEntityRecursive(postId, authority.getId(), RoleType.POST, authorityTypeSet);

			List<AuthorityDetail> authorityDetailList = new ArrayList<AuthorityDetail>();
			for (AuthorityEntity entity : postIdAuthorityEntityList) {
				authorityDetailList.add(new AuthorityDetail().authorityType(entity.getAuthorityType()).authorityValue(entity.getAuthority()));
			}

			if (extraRestrictionWithoutFake) {
				Set<String> allChildId1 = new HashSet<String>();
				SubQuery allChildIdSQ1 = subQueryAllChildrenId(authority.getId());
				if (allChildIdSQ1 == null) {
					allChildId1 = findPartChildrenId(authority.getId());
				}

				if (checkAuthorityDetailReject(authorityDetailList, allChildIdSQ1, allChildId1, postId, RoleType.POST, true)) {
					dealWithPostFakeAuthority(postId, authorityTypeSet, authorityDetailList, allChildIdSQ1, allChildId1);
				}
			}

			authority.setAuthorityDetailList(authorityDetailList);
		}
	}

	/**
	 * 附加组织角色的权限详情，当前组织角色未设置的权限类型向上从父组织角色继承
	 */
	private void attachDepAuthorityDetail(List<T> authorityList, AuthorityType authorityType, DepRoleEntity depRole, boolean removeFakeAuthority) throws Exception  {
		// The caches last across all objects in the list, so each parent dep role is loaded once
		// per call.
		Map<String, DepartmentEntity> deptEntityCache = new HashMap<String, DepartmentEntity>();
		Map<String, DepRoleEntity> depRoleEntityCache = new HashMap<String, DepRoleEntity>();
		for (T authority : authorityList) {
			Set<AuthorityType> authorityTypeSet = new HashSet<AuthorityType>();
			if (authorityType == null) {
				authorityTypeSet.addAll(AuthorityType.getAllTypes());
			} else {
				authorityTypeSet.add(authorityType);
			}

			Set<AuthorityType> allAuthorityTypeSet = new HashSet<AuthorityType>(authorityTypeSet);
			List<AuthorityDetail> authorityDetailList = new ArrayList<AuthorityDetail>();
			DepRoleEntity currentDepRole = depRole;
			// Types settled at a nearer dep role are removed before climbing, so ancestors fill
			// only the rest. Example: types {X, Y}, D rejects X and parent P accepts X and Y; the
			// details are X REJECT from D and Y ACCEPT from P.
			do {
				List<AuthorityEntity> authorityEntityList = findAuthorityEntityRecursive(currentDepRole.getId(), authority.getId(), RoleType.DEP, authorityTypeSet);
				for (AuthorityEntity entity : authorityEntityList) {
					authorityTypeSet.remove(entity.getAuthorityType());
					authorityDetailList.add(new AuthorityDetail().authorityType(entity.getAuthorityType()).authorityValue(entity.getAuthority()));
				}
				if (authorityTypeSet.size() == 0) {
					break;
				}
				currentDepRole = getParentDepRole(currentDepRole, deptEntityCache, depRoleEntityCache);
			} while (currentDepRole != null);

			if (removeFakeAuthority) {
				Set<String> allChildId = new HashSet<String>();
				SubQuery allChildIdSQ = subQueryAllChildrenId(authority.getId());
				if (allChildIdSQ == null) {
					allChildId = findPartChildrenId(authority.getId());
				}

				// checkDB is false, so a detail list with no ACCEPT, including an empty one, goes
				// straight to the climbing FAKE lookup.
				if (checkAuthorityDetailReject(authorityDetailList, allChildIdSQ, allChildId, depRole.getId(), RoleType.DEP, false)) {
					dealWithDepRoleFakeAuthority(depRole, allAuthorityTypeSet, authorityDetailList, allChildIdSQ, allChildId, deptEntityCache, depRoleEntityCache);
				}
			}

			authority.setAuthorityDetailList(authorityDetailList);
		}
	}

	/**
	 * The user's custom roles, dep roles and posts are loaded once before the loop and reused for
	 * every object.
	 */
	private void attachUserAuthorityDetail(List<T> resultAuthorityList, AuthorityType[] authorityTypeArgs, String userId,
										   Set<String> customRoleIds, Set<String> depRoleIds, Set<String> postIds, boolean removeFakeAuthority) throws Exception  {
		Map<String, DepartmentEntity> deptCache = new HashMap<String, DepartmentEntity>();
		Map<String, PostEntity> postCache = new HashMap<String, PostEntity>();
		Map<String, DepRoleEntity> depRoleCache = new HashMap<String, DepRoleEntity>();
		List<CustomRoleEntity> customRoleList = new ArrayList<CustomRoleEntity>();
		if (!customRoleIds.isEmpty()) {
			customRoleList = getSession().getCustomRoleDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.in("id", customRoleIds)));
		}
		List<DepRoleEntity> depRoleList = new ArrayList<DepRoleEntity>();
		if (!depRoleIds.isEmpty()) {
			depRoleList = getSession().getDepRoleDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.in("id", depRoleIds)));
		}
		List<PostEntity> postList = new ArrayList<PostEntity>();
		if (!postIds.isEmpty()) {
			postList = getSession().getPostDAO().find(QueryFactory.create().addRestriction(RestrictionFactory.in("id", postIds)));
		}

		for (T authority : resultAuthorityList) {
			// The types array arrives stripped of nulls and non-empty from findByUser.
			Set<AuthorityType> authorityTypeSet = Sets.newHashSet(authorityTypeArgs);
			//保留一份所有权限类型的副本
			Set<AuthorityType> allAuthorityTypeSet = new HashSet<AuthorityType>(authorityTypeSet);
			List<AuthorityDetail> authorityDetailList = new ArrayList<AuthorityDetail>();
			List<AuthorityEntity> userIdAuthorityEntityList = findAuthorityEntityRecursive(userId, authority.getId(), RoleType.USER, authorityTypeSet);
			for (AuthorityEntity entity : userIdAuthorityEntityList) {
				// Types the user settles are removed, so roles add details only for the types the
				// user leaves open.
				authorityTypeSet.remove(entity.getAuthorityType());
				authorityDetailList.add(new AuthorityDetail().authorityType(entity.getAuthorityType()).authorityValue(entity.getAuthority()).authoritySource(new AuthoritySource().roleType(RoleType.USER)));
			}

			// Measured before role details are added: true only when the user has rows and all of
			// them are REJECT.
			boolean isTotalReject = totalReject(authorityDetailList);
			dealWithRoleAuthority(authority, authorityTypeSet, customRoleList, depRoleList, postList, authorityDetailList, deptCache, postCache, depRoleCache);

			if (removeFakeAuthority) {
				Set<String> allChildId = new HashSet<String>();
				SubQuery allChildIdSQ = subQueryAllChildrenId(authority.getId());
				if (allChildIdSQ == null) {
					allChildId = findPartChildrenId(authority.getId());
				}
				// If the user rejects everything, FAKE requires the user's own ACCEPT on a child.
				// Otherwise no ACCEPT among the details is enough to try the user and every role
				// for child accepts.
				if (checkAuthorityDetailReject(authorityDetailList, allChildIdSQ, allChildId, userId, RoleType.USER, isTotalReject)) {
					dealWithUserRoleFakeAuthority(userId, allAuthorityTypeSet, authorityDetailList, allChildIdSQ, allChildId, customRoleList, postList, depRoleList, deptCache, depRoleCache);
				}
			}

			authority.setAuthorityDetailList(authorityDetailList);
		}
	}

	/**
	 * Adds role details for the types the user left open. Each custom role and each post adds its
	 * own nearest rows, so one type can get several details. Each dep role climbs its own chain
	 * with its own copy of the open types.
	 */
	private void dealWithRoleAuthority(T authority, Set<AuthorityType> authorityTypeSet,
									   List<CustomRoleEntity> customRoleList, List<DepRoleEntity> depRoleList, List<PostEntity> postList,
									   List<AuthorityDetail> authorityDetailList, Map<String, DepartmentEntity> deptCache,
									   Map<String, PostEntity> postCache, Map<String, DepRoleEntity> depRoleCache) throws Exception  {
		if (CollectionUtils.isEmpty(authorityTypeSet)) {
			return;
		}
		for (CustomRoleEntity customRole : customRoleList) {
			List<AuthorityEntity> customRoleIdAuthorityEntityList = findAuthorityEntityRecursive(customRole.getId(), authority.getId(), RoleType.CUSTOM, authorityTypeSet);
			for (AuthorityEntity entity : customRoleIdAuthorityEntityList) {
				authorityDetailList.add(new AuthorityDetail()
						.authorityType(entity.getAuthorityType())
						.authorityValue(entity.getAuthority())
						.authoritySource(new AuthoritySource().roleType(RoleType.CUSTOM).customRole(EntityConvertUtil.toCustomRole(customRole))));
			}
		}

		// Shared across all of the user's dep roles, so a parent dep role reached from two chains
		// adds a detail only once per key. The key is the dep role id joined with the class name
		// of the row's authority type.
		Set<String> keySet = new HashSet<String>();
		for (DepRoleEntity depRole : depRoleList) {
			Set<AuthorityType> currentAuthorityTypeSet = new HashSet<AuthorityType>(authorityTypeSet);
			DepRoleEntity currentDepRole = depRole;
			do {
				List<AuthorityEntity> authorityEntityList = findAuthorityEntityRecursive(currentDepRole.getId(), authority.getId(), RoleType.DEP, currentAuthorityTypeSet);
				if (!authorityEntityList.isEmpty()) {
					for (AuthorityEntity entity : authorityEntityList) {
						currentAuthorityTypeSet.remove(entity.getAuthorityType());

						//判断是否继承过权限
						String key = currentDepRole.getId() + entity.getAuthorityType().getClass().getName();
						if (keySet.contains(key)) {
							continue;
						}

						authorityDetailList.add(new AuthorityDetail()
								.authorityType(entity.getAuthorityType())
								.authorityValue(entity.getAuthority())
								.authoritySource(new AuthoritySource().roleType(RoleType.DEP)
										.departmentPost(
												EntityConvertUtil.toDepartment(getDepartmentEntityWithCache(currentDepRole.getDepartmentId(), deptCache)),
												EntityConvertUtil.toPost(getPostEntityWithCache(currentDepRole.getPostId(), postCache)))));
						keySet.add(key);
					}
					// The climb stops early only after a level with rows settles every open type;
					// otherwise it continues to the root.
					if (currentAuthorityTypeSet.isEmpty()) {
						break;
					}
				}
				currentDepRole = getParentDepRole(currentDepRole, deptCache, depRoleCache);
			} while (currentDepRole != null);
		}

		for (PostEntity postGroup : postList) {
			List<AuthorityEntity> postEntityAuthorityEntityList = findAuthorityEntityRecursive(postGroup.getId(), authority.getId(), RoleType.POST, authorityTypeSet);
			for (AuthorityEntity entity : postEntityAuthorityEntityList) {
				authorityDetailList.add(new AuthorityDetail()
						.authorityType(entity.getAuthorityType())
						.authorityValue(entity.getAuthority())
						.authoritySource(new AuthoritySource().roleType(RoleType.POST)
								.post(EntityConvertUtil.toPost(postGroup))));
			}
		}
	}

	/**
	 * Replaces the details with one FAKE entry per distinct type among the child accepts, in order
	 * of first appearance; with no child accepts the details are left as they are.
	 */
	private void dealWithCustomRoleFakeAuthority(String customRoleId, Set<AuthorityType> allAuthorityTypeSet, List<AuthorityDetail> authorityDetailList, SubQuery allChildIdSQ, Set<String> allChildId) throws Exception {
		List<AuthorityEntity> list = getChildrenAcceptAuthority(customRoleId, allChildId, allChildIdSQ, RoleType.CUSTOM, allAuthorityTypeSet);
		if (!list.isEmpty()) {
			authorityDetailList.clear();
			Set<AuthorityType> authorityTypeSet = new HashSet<AuthorityType>();
			for (AuthorityEntity entity : list) {
				if (!authorityTypeSet.contains(entity.getAuthorityType())) {
					authorityDetailList.add(new AuthorityDetail()
							.authorityType(entity.getAuthorityType())
							.authorityValue(AuthorityValue.FAKE));
					authorityTypeSet.add(entity.getAuthorityType());
				}
			}
		}
	}

	private void dealWithPostFakeAuthority(String postId, Set<AuthorityType> allAuthorityTypeSet, List<AuthorityDetail> authorityDetailList, SubQuery allChildIdSQ, Set<String> allChildId) throws Exception {
		List<AuthorityEntity> list = getChildrenAcceptAuthority(postId, allChildId, allChildIdSQ, RoleType.POST, allAuthorityTypeSet);
		if (!list.isEmpty()) {
			authorityDetailList.clear();
			Set<AuthorityType> authorityTypeSet = new HashSet<AuthorityType>();
			for (AuthorityEntity entity : list) {
				if (!authorityTypeSet.contains(entity.getAuthorityType())) {
					authorityDetailList.add(new AuthorityDetail()
							.authorityType(entity.getAuthorityType())
							.authorityValue(AuthorityValue.FAKE));
					authorityTypeSet.add(entity.getAuthorityType());
				}
			}
		}
	}

	/**
	 * 不要忘记继承组织角色权限
	 */
	private void dealWithDepRoleFakeAuthority(DepRoleEntity depRole, Set<AuthorityType> allAuthorityTypeSet, List<AuthorityDetail> authorityDetailList, SubQuery allChildIdSQ,
											  Set<String> allChildId, Map<String, DepartmentEntity> deptCache, Map<String, DepRoleEntity> depRoleCache) throws Exception  {
		// Climbs from the dep role upward and stops at the first level holding child accepts, so
		// the nearest dep role alone decides the FAKE types.
		DepRoleEntity depRoleEntity = depRole;
		do {
			List<AuthorityEntity> list = getChildrenAcceptAuthority(depRoleEntity.getId(), allChildId, allChildIdSQ, RoleType.DEP, allAuthorityTypeSet);
			if (!list.isEmpty()) {
				authorityDetailList.clear();
				Set<AuthorityType> authorityTypeSet = new HashSet<AuthorityType>();
				for (AuthorityEntity entity : list) {
					if (!authorityTypeSet.contains(entity.getAuthorityType())) {
						authorityDetailList.add(new AuthorityDetail()
								.authorityType(entity.getAuthorityType())
								.authorityValue(AuthorityValue.FAKE));
						authorityTypeSet.add(entity.getAuthorityType());
					}
				}
				return;
			}
			depRoleEntity = getParentDepRole(depRoleEntity, deptCache, depRoleCache);
		} while (depRoleEntity != null);
	}

	/**
	 * 不要忘了从用户继承用户组、岗位、组织角色的权限，这样处理FAKE值
	 */
	private void dealWithUserRoleFakeAuthority(String userId, Set<AuthorityType> allAuthorityTypeSet, List<AuthorityDetail> authorityDetailList, SubQuery allChildIdSQ,
											   Set<String> allChildId,  List<CustomRoleEntity> customRoleList,
											   List<PostEntity> postList, List<DepRoleEntity> depRoleList, Map<String, DepartmentEntity> deptCache, Map<String, DepRoleEntity> depRoleCache) throws Exception  {
		boolean needProceed = false;
		// The first holder with child accepts supplies the FAKE types, tried in the order user,
		// custom roles, posts, then each dep role with its parents. Example: the user has none and
		// post Q accepts child C for X; the details become [X: FAKE].
		List<AuthorityEntity> list = getChildrenAcceptAuthority(userId, allChildId, allChildIdSQ, RoleType.USER, allAuthorityTypeSet);
		if (!list.isEmpty()) {
			needProceed = true;
		} else {
			//用户自身在子节点上没有接受权限，依次查找自定义角色、岗位、组织角色
			for (CustomRoleEntity requiredCustomRole : customRoleList) {
				list = getChildrenAcceptAuthority(requiredCustomRole.getId(), allChildId, allChildIdSQ, RoleType.CUSTOM, allAuthorityTypeSet);
				if (!list.isEmpty()) {
					needProceed = true;
					break;
				}
			}
			if (!needProceed) {
				for (PostEntity requiredPost : postList) {
					list = getChildrenAcceptAuthority(requiredPost.getId(), allChildId, allChildIdSQ, RoleType.POST, allAuthorityTypeSet);
					if (!list.isEmpty()) {
						needProceed = true;
						break;
					}
				}
			}
			if (!needProceed) {
				for (DepRoleEntity depRole : depRoleList) {
					DepRoleEntity depRoleEntityInLoop = depRole;
					while (true) {
						list = getChildrenAcceptAuthority(depRoleEntityInLoop.getId(), allChildId, allChildIdSQ, RoleType.DEP, allAuthorityTypeSet);
						if (!list.isEmpty()) {
							needProceed = true;
							break;
						}
						depRoleEntityInLoop = getParentDepRole(depRoleEntityInLoop, deptCache, depRoleCache);
						if (depRoleEntityInLoop == null) {
							break;
						}
					}
					if (needProceed) {
						break;
					}
				}
			}
		}
		// When nothing is found, the details keep their real values.
		if (needProceed) {
			authorityDetailList.clear();
			Set<AuthorityType> authorityTypeSet = new HashSet<AuthorityType>();
			for (AuthorityEntity entity : list) {
				if (!authorityTypeSet.contains(entity.getAuthorityType())) {
					authorityDetailList.add(new AuthorityDetail()
							.authorityType(entity.getAuthorityType())
							.authorityValue(AuthorityValue.FAKE));
					authorityTypeSet.add(entity.getAuthorityType());
				}
			}
		}
	}

	private boolean checkAuthorityDetailReject(List<AuthorityDetail> authorityDetailList, SubQuery allChildIdSQ, Set<String> allChildIdSet,
											   String roleId, RoleType roleType, boolean checkDB) throws Exception {
		// Any real ACCEPT among the details means the object is granted, so no FAKE is needed.
		for (AuthorityDetail detail : authorityDetailList) {
			if (detail.getAuthorityValue() == AuthorityValue.ACCEPT) {
				return false;
			}
		}
		// Without checkDB, a list with no ACCEPT counts as rejected with no database lookup.
		if(!checkDB)
		{
			return true;
		}
		List<Restriction> basicRestriction = new ArrayList<Restriction>();
		basicRestriction.add(RestrictionFactory.eq("roleId", roleId));
		basicRestriction.add(RestrictionFactory.eq("roleType", roleType));
		basicRestriction.add(RestrictionFactory.eq("authority", AuthorityValue.ACCEPT));
		basicRestriction.add(RestrictionFactory.eq("authorityEntityType", Integer.valueOf(getAuthorityEntityType())));
		AuthorityEntity result = null;
		// findOne with the subquery answers whether the holder accepts any child; the batch path
		// stops at the first group with a hit.
		if (allChildIdSQ != null) {
			basicRestriction.add(RestrictionFactory.inQuery("authorityEntityId", allChildIdSQ));
			result = getSession().getAuthorityDAO().findOne(QueryFactory.create().addRestriction(RestrictionFactory.and(basicRestriction)));
		} else {
			List<Set<String>> groupList = CollectionUtil.splitSet(allChildIdSet, 500);
			for (Set<String> idGroup : groupList) {
				result = getSession().getAuthorityDAO().findOne(QueryFactory.create().addRestriction(RestrictionFactory.and(basicRestriction)).addRestriction(RestrictionFactory.in("authorityEntityId", idGroup)));
				if (result != null) {
					return true;
				}
			}
		}
		return result != null;
	}

	/**
	 * Deletes, for one authority type and this entity type, every collected holder/object pair. It
	 * modifies removeBatch, so each caller builds a fresh map.
	 */
	private void deleteAuthorityBatch(Map<RoleEntry, Set<String>> removeBatch, AuthorityType authorityType) throws Exception  {
		if (removeBatch.isEmpty()) {
			return;
		}
		// Iterates over a copy because empty entries are removed from removeBatch inside the loop.
		Set<RoleEntry> roleIdSet = new HashSet<RoleEntry>(removeBatch.keySet());
		long dataListSize = 0L;
		for (RoleEntry roleId : roleIdSet) {
			Set<String> dataIdSet = removeBatch.get(roleId);
			if (dataIdSet == null || dataIdSet.isEmpty()) {
				removeBatch.remove(roleId);
			} else {
				dataListSize += dataIdSet.size();
			}
		}
		// Example: two holders with 30 and 10 ids give an average of 20. If the table has 5000
		// rows, every stored object id is preloaded so the in-lists can shrink to ids that have
		// rows.
		long average = dataListSize / removeBatch.size();
		long allAuthorityCount = getSession().getAuthorityDAO().count(QueryFactory.create());
		Set<String> authorizedDataIdSet = null;
		// The preload reads authorityEntityId across the whole table, with no entity type filter.
		if (allAuthorityCount < 10000L && average > 10L) {
			authorizedDataIdSet = CollectionUtil.mapToSet(getSession().getAuthorityDAO().findInProjection(QueryFactory.create(), new String[]{"authorityEntityId"}), new CollectionUtil.SafeMapIteratee<Object, String>() {

				@Override
				public String convert(Object t) {
					return (String) t;
				}
			});
		}

		List<Restriction> deleteBatch = new ArrayList<Restriction>();
		for (RoleEntry roleEntry : removeBatch.keySet()) {
			Set<String> removeDataIdSet = removeBatch.get(roleEntry);
			if (authorizedDataIdSet != null) {
				removeDataIdSet.retainAll(authorizedDataIdSet);
			}
			if (removeDataIdSet.isEmpty()) {
				continue;
			}
			// One AND term per holder; holders whose ids all fell away are skipped.
			deleteBatch.add(RestrictionFactory.and(new Restriction[]{RestrictionFactory.eq("roleType", roleEntry.getRoleType()),
					RestrictionFactory.eq("roleId", roleEntry.getRoleId()),
					RestrictionFactory.in("authorityEntityId", removeDataIdSet)}));
		}
		if (deleteBatch.isEmpty()) {
			return;
		}
		int offset = 0;
		while (offset < deleteBatch.size()) {
			// Terms are ORed in chunks of 1000 per delete: 2300 terms run as 1000, 1000 and 300.
			int endIndex = offset + 1000;
			if (endIndex > deleteBatch.size()) {
				endIndex = deleteBatch.size();
			}
			List<Restriction> batch = deleteBatch.subList(offset, endIndex);
			getSession().getAuthorityDAO().remove(QueryFactory.create()
					.addRestriction(RestrictionFactory.eq("authorityEntityType", Integer.valueOf(getAuthorityEntityType())))
					.addRestriction(RestrictionFactory.eq("authorityType", authorityType))
					.addRestriction(RestrictionFactory.or(batch)));
			offset = endIndex;
		}
	}

	private void findAuthorityRecordInBatch(List<String> authorityIdList, Map<String, List<AuthorityRecord>> resultCache) throws Exception  {
		// The id list is turned into a set, so duplicate ids are queried once; rows are appended
		// to the shared map under their object id.
		List<AuthorityEntity> allInOneList = getSession().getAuthorityDAO().find(QueryFactory.create()
				.addRestriction(RestrictionFactory.in("authorityEntityId", new HashSet<String>(authorityIdList)))
				.addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType())));
		for (AuthorityEntity authority : allInOneList) {
			List<AuthorityRecord> recordList = resultCache.get(authority.getAuthorityEntityId());
			if (recordList == null) {
				recordList = new ArrayList<AuthorityRecord>();
				resultCache.put(authority.getAuthorityEntityId(), recordList);
			}
			recordList.add(EntityConvertUtil.toAuthorityRecord(authority));
		}
	}

	/**
	 * Rows whose value is neither ACCEPT nor REJECT are skipped.
	 */
	private static void classifyByAuthorityValue(List<AuthorityEntity> authorityEntityList, Map<String, Set<AuthorityType>> acceptAuthorityMap, Map<String, Set<AuthorityType>> rejectAuthorityMap) throws Exception  {
		for (AuthorityEntity entity : authorityEntityList) {
			if (entity.getAuthority() == AuthorityValue.ACCEPT) {
				CollectionUtil.addToSetMap(entity.getAuthorityEntityId(), entity.getAuthorityType(), acceptAuthorityMap);
			} else if (entity.getAuthority() == AuthorityValue.REJECT) {
				CollectionUtil.addToSetMap(entity.getAuthorityEntityId(), entity.getAuthorityType(), rejectAuthorityMap);
			}
		}
	}

	/**
	 * 多个角色的权限合并时，只要有一个角色接受就不再记为拒绝
	 */
	private static void classifyByAuthorityValueMultiRole(List<AuthorityEntity> authorityEntityList, Map<String, Set<AuthorityType>> acceptAuthorityMap, Map<String, Set<AuthorityType>> rejectAuthorityMap) throws Exception  {
		// Example: role 1 accepts N for X and role 2 rejects N for Y; N's reject entry is dropped
		// whole, including Y.
		Map<String, Set<AuthorityType>> acceptMap = new HashMap<String, Set<AuthorityType>>();
		Map<String, Set<AuthorityType>> rejectMap = new HashMap<String, Set<AuthorityType>>();
		classifyByAuthorityValue(authorityEntityList, acceptMap, rejectMap);
		for (String authorityId : acceptMap.keySet()) {
			rejectMap.remove(authorityId);
		}
		CollectionUtil.addToSetMapAll(acceptAuthorityMap, acceptMap);
		CollectionUtil.addToSetMapAll(rejectAuthorityMap, rejectMap);
	}

	/**
	 * Plain concatenation without a separator: object id a1, entity type 3 and type number 2 give
	 * a132. A null type leaves off the last part.
	 */
	private static String combineAuthorityInfoAsKey(AuthorityEntity entity) {
		String key = entity.getAuthorityEntityId() + entity.getAuthorityEntityType();
		if (entity.getAuthorityType() != null) {
			key = key + entity.getAuthorityType().toInteger();
		}
		return key;
	}

	/**
	 * Comma-joins in the set's iteration order; an empty set gives an empty string.
	 */
	private static String formatStringSet(Set<String> stringSet) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (String item : stringSet) {
			if (first) {
				first = false;
			} else {
				builder.append(",");
			}
			builder.append(item);
		}
		return builder.toString();
	}

	/**
	 * 查询条件中已经有针对id的限制时，不再追加权限id集合
	 */
	private boolean needAddChildIdSet(QueryCondition condition) {
		// Only the top-level child restrictions are inspected. An id filter nested deeper, or of
		// another restriction kind, still lets the merged id filter be added.
		if (condition.getRestriction() != null) {
			List<Restriction> childRestrictions = condition.getRestriction().getChildRestrictions();
			if (childRestrictions != null && !childRestrictions.isEmpty()) {
				for (Restriction restriction : childRestrictions) {
					if (ComparatorUtils.equals(restriction.getColumnName(), "id")
							&& (restriction instanceof InRestriction || restriction instanceof NotInRestriction
							|| restriction instanceof EqRestriction)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * An empty list is not a total reject; any ACCEPT or FAKE entry also makes it false.
	 */
	private boolean totalReject(List<AuthorityDetail> authorityDetailList) {
		if (authorityDetailList.isEmpty()) {
			return false;
		}
		int rejectCount = 0;
		for (AuthorityDetail detail : authorityDetailList) {
			if (detail.getAuthorityValue() == AuthorityValue.REJECT) {
				rejectCount++;
			}
		}
		return rejectCount == authorityDetailList.size();
	}

	/**
	 * ORs one term per accepted id. Each term is the accept's subtree (or the id alone without a
	 * subquery), minus the subtrees of rejects lying below that accept. Example: accept A, reject
	 * B under A and C elsewhere give (in subtree(A)) AND (not in subtree(B)). No accept ids gives
	 * null.
	 */
	Restriction createTreeRestriction(Set<String> acceptIds, Set<String> rejectIds, String columnName) throws Exception  {
		List<Restriction> restrictionList = new ArrayList<Restriction>();
		for (String acceptId : acceptIds) {
			List<Restriction> andRestrictionList = new ArrayList<Restriction>();
			//排除位于接受节点之下的拒绝节点
			for (String rejectId : rejectIds) {
				if (findAllParentId(rejectId).contains(acceptId)) {
					SubQuery rejectSubQuery = subQueryAllChildrenIdWithSelf(rejectId);
					if (rejectSubQuery != null) {
						andRestrictionList.add(RestrictionFactory.notInQuery(columnName, rejectSubQuery));
						continue;
					}
					andRestrictionList.add(RestrictionFactory.neq(columnName, rejectId));
				}
			}
			SubQuery acceptSubQuery = subQueryAllChildrenIdWithSelf(acceptId);
			if (acceptSubQuery != null) {
				andRestrictionList.add(RestrictionFactory.inQuery(columnName, acceptSubQuery));
			} else {
				andRestrictionList.add(RestrictionFactory.eq(columnName, acceptId));
			}
			if (!andRestrictionList.isEmpty()) {
				restrictionList.add(RestrictionFactory.and(andRestrictionList));
			}
		}
		return restrictionList.isEmpty() ? null : RestrictionFactory.or(restrictionList);
	}

	/**
	 * 取includeIds对应子树的所有结点，去掉其中excludeIds对应的子树
	 */
	private Set<String> getSetByTreeNodeMap(Set<String> includeIds, Set<String> excludeIds, Map<String, AuthorityTreeNode> allNodeMap) {
		// An exclude only cuts the subtree when it lies inside the include's subtree. Every id
		// must be a key of allNodeMap, which getAcceptAndRejectSet ensures with retainAll.
		Set<String> result = new HashSet<String>();
		for (String includeId : includeIds) {
			Set<String> nodeIdSet = new HashSet<String>(allNodeMap.get(includeId).getAllNodeIdSet());
			for (String excludeId : excludeIds) {
				if (nodeIdSet.contains(excludeId)) {
					nodeIdSet.removeAll(new HashSet<String>(allNodeMap.get(excludeId).getAllNodeIdSet()));
				}
			}
			result.addAll(nodeIdSet);
		}
		return result;
	}

	/**
	 * 返回的列表中第一个为接受的结点id集合，第二个为拒绝的结点id集合
	 */
	private LinkedList<Set<String>> getAcceptAndRejectSet(String roleId, RoleType roleType, AuthorityType authorityType, Map<String, AuthorityTreeNode> allNodeMap) throws Exception  {
		// Example: accept A and reject B under A give accept = subtree(A) minus subtree(B) and
		// reject = subtree(B). An accept deeper under B would reopen its own subtree in the accept
		// set and be cut from the reject set.
		LinkedList<Set<String>> result = new LinkedList<Set<String>>();
		Set<String> allNodeIds = allNodeMap.keySet();
		Set<String> acceptIds = new HashSet<String>();
		Set<String> rejectIds = new HashSet<String>();
		classifyAuthority(roleId, roleType, authorityType, acceptIds, rejectIds);
		// Ids not in the given tree are dropped before the subtree lookups, which would otherwise
		// fail on a missing map entry.
		acceptIds.retainAll(allNodeIds);
		rejectIds.retainAll(allNodeIds);
		Set<String> acceptNodeIds = getSetByTreeNodeMap(acceptIds, rejectIds, allNodeMap);
		Set<String> rejectNodeIds = getSetByTreeNodeMap(rejectIds, acceptIds, allNodeMap);
		result.add(acceptNodeIds);
		result.add(rejectNodeIds);
		return result;
	}

	/**
	 * Fills the two sets with one holder's ACCEPT and REJECT object ids for a single type; other
	 * values are ignored.
	 */
	private void classifyAuthority(String roleId, RoleType roleType, AuthorityType authorityType, Set<String> acceptIds, Set<String> rejectIds) throws Exception  {
		QueryCondition condition = QueryFactory.create()
				.addRestriction(RestrictionFactory.eq("authorityEntityType", getAuthorityEntityType()))
				.addRestriction(RestrictionFactory.eq("roleId", roleId))
				.addRestriction(RestrictionFactory.eq("authorityType", authorityType))
				.addRestriction(RestrictionFactory.eq("roleType", roleType));
		List<AuthorityEntity> authorityEntityList = getSession().getAuthorityDAO().find(condition);
		if (authorityEntityList != null) {
			for (AuthorityEntity entity : authorityEntityList) {
				AuthorityValue authority = entity.getAuthority();
				if (authority == AuthorityValue.ACCEPT) {
					acceptIds.add(entity.getAuthorityEntityId());
				} else if (authority == AuthorityValue.REJECT) {
					rejectIds.add(entity.getAuthorityEntityId());
				}
			}
		}
	}

	/**
	 * Returns null when no subquery can be built, so callers must treat null as "no reject
	 * filter".
	 */
	Restriction createUserRejectRestriction(String columnName, Class entityClass, Restriction restriction) {
		SubQuery subQuery = createDistinctSubQuery(columnName, entityClass, restriction);
		return subQuery != null ? RestrictionFactory.notInQuery(columnName, subQuery) : null;
	}

}
