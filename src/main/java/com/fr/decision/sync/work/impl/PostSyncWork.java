/*
 * Syncs posts keyed by name on top of the one-to-one template. preparePlatformData must run before
 * beforePrepareSyncData, because the id checker is built over platformData and softDataMap.
 * prepareSyncData turns each qualifying source row into a Post and chooses its id from the id
 * column, from an earlier row with the same name, from a soft-deleted post or by generating one.
 * afterPrepareSyncData then deletes the reused soft entries and publishes changed and failed ids
 * for later works.
 */
package com.fr.decision.sync.work.impl;

import com.fr.decision.authority.base.constant.RoleType;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.data.Post;
import com.fr.decision.sync.CascadeData;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.cache.CacheFactory;
import com.fr.decision.sync.data.RowData;
import com.fr.decision.sync.work.check.impl.PostIdChecker;
import com.fr.general.data.DataModel;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;

import java.util.Map;

public class PostSyncWork extends OneToOneSyncWork<Post> {

    /**
     * 岗位同步优先级
     */
    public final static int PROCESS_ORDER = 3;


    public PostSyncWork(PersonnelController controller, SyncDetail detail) {
        super(controller, detail);
    }


    @Override
    public void preparePlatformData() throws Exception {

        platformData = CacheFactory.getDefaultCache();

        for (Post post : controller.find(QueryFactory.create())) {
            // Platform names are trimmed in place before they become cache keys, so surrounding
            // spaces do not keep a stored post from matching a source name.
            post.setName(post.getName().trim());
            platformData.put(post.getName(), post);
        }
        // Soft-deleted posts are loaded as an id-to-name map, so prepareSyncData can reuse an id
        // by looking up the name.
        softDataMap = softDataController.findByType(SoftRoleType.fromInteger(this.roleType().toInteger()));
    }

    @Override
    public void beforePrepareSyncData(DataModel dataModel) throws Exception {
        syncData = CacheFactory.getDefaultCache();
        // The checker is built here because it needs the platform cache and soft data from
        // preparePlatformData, plus the new syncData cache. The boolean tells it whether the
        // source has a post id column.
        this.idChecker = new PostIdChecker(this.detail.getOperationType(),
                this.detail.getSourceConflictStrategy(),
                this.detail.getPostIdColumn() > -1,
                this.syncData,
                this.platformData,
                this.softDataMap);
    }

    @Override
    public void prepareSyncData(DataModel dataModel, RowData rowData) throws Exception {
        if (this.detail.getPostColumn() <= -1) {
            //没有对应列跳过
            return;
        }

        String postName = getTrimValueAt(dataModel, rowData.getRow(), this.detail.getPostColumn());

        //如果没有 部门 ，用户，名字，跳过

        if (StringUtils.isEmpty(postName) && rowData.getUser() == null) {
            //没有对应值跳过
            return;
        }

        if (rowData.getDepartment() == null) {
            //没有对应部门值跳过
            return;
        }

        // Each qualifying row builds its own enabled Post, stamped with this run's operation type,
        // even when an earlier row had the same name.
        Post post = new Post();
        post.enable(true)
                .lastOperationType(detail.getOperationType())
                .creationType(detail.getOperationType());
        post.name(postName);

        String id;
        // An id is read from the source only when an id column exists and the name is non-empty.
        // Otherwise a name already seen reuses the id of the first row with that name.
        if (detail.getPostIdColumn() > -1 && StringUtils.isNotEmpty(postName)) {
            id = getValueAt(dataModel, rowData.getRow(), detail.getPostIdColumn());
        } else {
            if (this.syncData.containsKey(postName)) {
                //保存相同的
                //取表中自带的id
                id = this.syncData.get(postName).getId();
            } else {
                //自动生成不重复的
                id = this.generateId(platformData.get(postName));
                // When a soft-deleted post has this name, its id replaces the generated one. The
                // name is removed through the inverse view so that id is reused only once, and
                // prepareDeleteNames records the name so the soft entry is deleted later.
                if (softDataMap.containsValue(postName)) {
                    this.prepareDeleteNames.add(postName);
                    //沿用软删除数据的id
                    id = softDataMap.inverse().remove(postName);
                }
            }

        }
        post.setId(id);

        // A true result means the checker rejected the post, so it is neither cached nor attached
        // to the row.
        if (this.idChecker.check(postName, post)) {
            //真正不能再进行同步了。
            return;
        }

        // Only the first row with a given name is cached. Later rows still attach their own Post
        // carrying the same id.
        if (!this.syncData.containsKey(postName)) {
            syncData.put(postName, post);
        }

        rowData.setPost(post);

    }


    @Override
    public CascadeData afterPrepareSyncData(CascadeData daChaLiu) throws Exception {
        // Soft entries whose ids were reused are deleted by name before the checker null check, so
        // this deletion happens even without a checker.
        softDataController.delete(this.prepareDeleteNames, SoftRoleType.POST);
        if (this.idChecker == null) {
            return daChaLiu;
        }
        // The checker is finished before its changed platform ids and failed ids are read and
        // published under PostSyncWork.
        this.idChecker.over();
        Map<String, String> changedPlatformIds = this.idChecker.getChangedPlatformIds();
        //新id的名字
        daChaLiu.setPlatformChangedIds(PostSyncWork.class, changedPlatformIds.keySet());
        //不支持的来源id.
        daChaLiu.setFailedSyncIds(PostSyncWork.class, this.idChecker.getFailedIds());
        return daChaLiu;
    }


    @Override
    public void clearDiffSource() throws Exception {
        // Removes every post whose creation type differs from this run's operation type.
        controller.remove(QueryFactory.create().addRestriction(RestrictionFactory.neq("creationType", detail.getOperationType())));
    }


    @Override
    public int processOrder() {
        return PROCESS_ORDER;
    }

    @Override
    protected int idColumn() {

        return this.detail.getPostIdColumn();
    }

    @Override
    protected Class<Post> dataClass() {
        return Post.class;
    }


    @Override
    protected RoleType roleType() {
        return RoleType.POST;
    }

    @Override
    protected String name(Post datum) {
        return datum.getName();
    }

}
