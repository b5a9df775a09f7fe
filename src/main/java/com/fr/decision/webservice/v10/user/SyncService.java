/*
 * Manages syncing users from the user dataset. setSyncConfig saves the new settings and clears
 * some or all previously synced users, roles, departments, posts and soft roles. It may also kick
 * online users. It then runs synchronize once on a background thread and re-registers the Quartz
 * job. synchronize stops overlapping runs through a status entry keyed by SYNC_USER_JOB_NAME: it
 * writes DOING before the work and SUCCESS or FAIL after. getSyncStatus reads that entry. The
 * scheduling methods share the job name and group constants.
 */
package com.fr.decision.webservice.v10.user;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.SoftRoleType;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.data.User;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.privilege.encrpt.PasswordValidatorFactory;
import com.fr.decision.sync.SourceConflictStrategy;
import com.fr.decision.sync.SyncDetail;
import com.fr.decision.sync.SyncUserStatus;
import com.fr.decision.sync.TableDataSyncAction;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.decision.util.TriggerUtil;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.exception.user.UserDataSetChangeUserNotKickOutException;
import com.fr.decision.webservice.exception.user.UserNotExistException;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.v10.config.ConfigService;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.decision.webservice.v10.user.sync.SyncUserJob;
import com.fr.event.EventDispatcher;
import com.fr.general.ComparatorUtils;
import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.log.FineLoggerFactory;
import com.fr.scheduler.QuartzContext;
import com.fr.scheduler.ScheduleJobManager;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class SyncService {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile SyncService instance;
    /**
     * Used both as the Quartz job name and as the key of the stored sync status.
     */
    private static final String SYNC_USER_JOB_NAME = "syncUser";
    private static final String SYNC_USER_JOB_GROUP = "syncGroup";

    /**
     * Lazy singleton: the second null check inside the lock stops two threads that both passed the
     * first check from each creating an instance.
     */
    public static SyncService getInstance() {
        if (instance == null) {
            synchronized (SyncService.class) {
                if (instance == null) {
                    instance = new SyncService();
                }
            }
        }
        return instance;
    }

    /**
     * The old bean and the current dataset name are read before setUserDataSetConfig saves the new
     * bean, so the name check below compares the old name with the new one. Despite its name,
     * curTurnOn comes from the new bean.
     */
    public void setSyncConfig(final UserDataSetBean config) throws Exception {
        final UserDataSetBean oldConfig = ConfigService.getInstance().getUserDataSetConfig();
        String newName = config.getDataSetName();
        String curName = UserDataSetConfig.getInstance().getDataSetName();
        boolean curTurnOn = config.isTurnOn();
        final SyncDetail detail = SyncDetail.parse(config);
        detail.setPasswordValidator(PasswordValidatorFactory.getInstance().getDefaultValidator());
        config.setSourceConflictStrategy(SourceConflictStrategy.IGNORE);
        ConfigService.getInstance().setUserDataSetConfig(config);
        // Synced data is kept only when the new config is enabled and the dataset name is
        // unchanged, and then only ID-column changes are handled; in every other case all synced
        // data is removed and online users are kicked.
        if (curTurnOn && ComparatorUtils.equals(newName, curName)) {
            dealWithIdChange(oldConfig, config);
        } else {
            //如果禁用了用户数据集，或者修改了用户数据集名字，之前同步的用户及权限数据就都清掉
            cleanupOldData();
            kickOutCurrentUsers(new UserDataSetChangeUserNotKickOutException());
        }
        // 如果用户数据集被禁用，同步用户数据也需要终止任务

        if (!curTurnOn) {
            // When disabled, the job is removed and no sync starts; synced data was already
            // cleared above.
            deleteSyncUserJob();
            return;
        }

        //1. 启动同步用户数据
        ExecutorService executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("syncUser"));
        // The sync runs asynchronously, so setSyncConfig returns at once. Failures are only logged
        // here, and callers learn the outcome through getSyncStatus.
        executorService.execute(() -> {
            SyncResultData syncResultData = null;
            try {
                syncResultData = synchronize(detail);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            // A null result comes from an exception, from a run already in progress, or from the
            // dataset being off. If the dataset was previously disabled, turnOn is set back to
            // false, so a first enable whose sync fails is undone.
            if (syncResultData == null && !oldConfig.isTurnOn()) {
                //如果同步没有结果,而之前的状态是没有启用用户数据集,就把状态改回没有启用的状态
                Configurations.update(new WorkerAdaptor(UserDataSetConfig.class) {
                    @Override
                    public void run() {
                        UserDataSetConfig.getInstance().setTurnOn(false);
                    }
                });
            }
            //2. 添加同步用户数据定时任务
            try {
                // This runs after any turnOn revert, so a reverted config makes
                // addOrUpdateSyncUserJob only delete the job.
                addOrUpdateSyncUserJob();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        });
        // shutdown lets the queued task finish and then frees the thread; each call creates its
        // own executor.
        executorService.shutdown();
    }

    /**
     * A finished status (SUCCESS or FAIL) is removed once read, so the next call returns null; a
     * DOING status stays until the run ends.
     */
    public SyncUserStatus getSyncStatus() throws Exception {
        SyncUserStatus info = (SyncUserStatus) DecisionStatusService.syncUserProcessService().get(SYNC_USER_JOB_NAME);
        if (info != null && info.getStatus() != SyncUserStatus.Status.DOING) {
            DecisionStatusService.syncUserProcessService().delete(SYNC_USER_JOB_NAME);
        }
        return info;
    }

    public SyncResultData synchronize() throws Exception {
        return synchronize(SyncDetail.generate());
    }

    /**
     * Returns null without work when the dataset is off or another run is DOING. On failure it
     * stores FAIL with the exception and rethrows, so the status and the caller both see the
     * error.
     */
    public SyncResultData synchronize(final SyncDetail detail) throws Exception {
        if (!UserDataSetConfig.getInstance().isTurnOn()) {
            return null;
        }
        SyncUserStatus syncStatus = (SyncUserStatus) DecisionStatusService.syncUserProcessService().get(SYNC_USER_JOB_NAME);
        if (syncStatus != null && syncStatus.getStatus() == SyncUserStatus.Status.DOING) {
            FineLoggerFactory.getLogger().error("already exist sync user job, please increase your sync rate and wait");
            return null;
        }
        // 当前状态update同步状态正在执行
        storeSyncResult(SyncUserStatus.Status.DOING, null, null);
        try {
            SyncResultData resultData = AuthorityContext.getInstance().doPersonnelWork(TableDataSyncAction.create(detail));
            // 当前状态update同步结果
            storeSyncResult(SyncUserStatus.Status.SUCCESS, resultData, null);
            return resultData;
        } catch (Exception e) {
            storeSyncResult(SyncUserStatus.Status.FAIL, null, e);
            throw e;
        }
    }

    /**
     * Returns -1 when the trigger has no next fire time, for example when no job is scheduled.
     */
    public long getNextScheduleTime() throws SchedulerException {
        Date runTime = TriggerUtil.getTriggerNextFireTime(SYNC_USER_JOB_NAME, SYNC_USER_JOB_GROUP);
        return runTime == null ? -1 : runTime.getTime();
    }

    public boolean validateCronExpression(String cron) throws Exception {
        return TriggerUtil.validateCronExpression(cron);
    }

    /**
     * The existence check means that removing a job which was never scheduled does nothing.
     */
    private void deleteSyncUserJob() throws SchedulerException {
        JobKey key = new JobKey(SYNC_USER_JOB_NAME, SYNC_USER_JOB_GROUP);
        if (QuartzContext.getInstance().getScheduler().checkExists(key)) {
            ScheduleJobManager.getInstance().removeJob(key.getName(), key.getGroup());
        }
    }

    /**
     * The existing job is always removed first, so a schedule change replaces the trigger instead
     * of adding a second job; with the dataset off, the method ends with no job.
     */
    private void addOrUpdateSyncUserJob() throws Exception {
        deleteSyncUserJob();
        JobKey key = new JobKey(SYNC_USER_JOB_NAME, SYNC_USER_JOB_GROUP);
        // 如果用户数据集启用，创建定时任务
        if (UserDataSetConfig.getInstance().isTurnOn()) {
            String scheduleType = UserDataSetConfig.getInstance().getScheduleType();
            HashMap jobDataMap = new HashMap();
            Trigger trigger = null;
            long interval = UserDataSetConfig.getInstance().getScheduleRate();
            // The rate is in seconds: a rate of 60 gives 60000 ms, and the first run is scheduled
            // one minute from now.
            long millis = interval * 1000;
            Date date = new Date(System.currentTimeMillis() + millis);
            // "2": 按频率同步, "4": 按 cron 表达式同步
            if (StringUtils.equals(scheduleType, "2")) {
                trigger = TriggerUtil.createSimpleQuartzTrigger(SYNC_USER_JOB_NAME, SYNC_USER_JOB_GROUP, millis, 0, -1,
                        0, 2, date, 2, null);
                // The interval is recorded as the rate in frequency mode, while cron mode records
                // 0.
                UserDataSetConfig.getInstance().setRate(interval);
            } else if (StringUtils.equals(scheduleType, "4")) {
                trigger = TriggerUtil.createCronQuartzTrigger(SYNC_USER_JOB_NAME, SYNC_USER_JOB_GROUP, UserDataSetConfig.getInstance().getScheduleCron(), 1, null, 2, null);
                UserDataSetConfig.getInstance().setRate(0);
            }
            // If the schedule type is neither value, the trigger stays null and is passed to
            // addJob as is.
            ScheduleJobManager.getInstance().addJob(key.getName(), key.getGroup(), "sync user job", SyncUserJob.class, trigger, jobDataMap);
        }
    }

    /**
     * 删除从同步拉取的数据
     */
    private void cleanupOldData() throws Exception {
        // 删除用户配置信息
        AuthorityContext.getInstance().getUserController().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY)));

        // 删除角色信息
        AuthorityContext.getInstance().getCustomRoleController().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY))
                .addRestriction(RestrictionFactory.neq("id", "super-user-custom-role")));

        //删除部门信息
        AuthorityContext.getInstance().getDepartmentController().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY)));

        //删除职位信息
        AuthorityContext.getInstance().getPostController().remove(QueryFactory.create()
                .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY)));

        // 删除同步用户权限信息
        AuthorityContext.getInstance().getAuthorityController().clearDepAuthorityValue("", "");

        // 删除软角色
        AuthorityContext.getInstance().getSoftDataController().remove(QueryFactory.create());

        // Reached only if every removal above succeeds; a failing removal throws out of
        // setSyncConfig before users are kicked or the job is changed.
        FineLoggerFactory.getLogger().info("user dataset name changed and sync data cleanup.");
    }

    /**
     * Each block fires only when a column moves from -1 (not selected) to a selected column. It
     * removes that kind's synced rows and the soft roles of the matching type. Other changes, such
     * as deselecting or switching columns, delete nothing.
     */
    private void dealWithIdChange(UserDataSetBean oldConfig, UserDataSetBean config) throws Exception {
        // 当原来不选ID，而现在选择ID的操作，需要删除之前同步的用户数据，软角色信息，并踢下线
        if (oldConfig.getUserIdColumn() == -1 && config.getUserIdColumn() != -1) {
            AuthorityContext.getInstance().getUserController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY)));

            AuthorityContext.getInstance().getSoftDataController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("type", SoftRoleType.USER)));

            // Only the user-ID change kicks online users, because their synced accounts were just
            // deleted.
            kickOutCurrentUsers(new UserNotExistException());
        }

        // 当原来不选ID，而现在选择ID的操作，需要删除之前同步的部门数据，软角色信息
        if (oldConfig.getDepartmentIdColumn() == -1 && config.getDepartmentIdColumn() != -1) {
            AuthorityContext.getInstance().getDepartmentController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY)));

            AuthorityContext.getInstance().getSoftDataController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("type", SoftRoleType.DEP)));
        }

        // 当原来不选ID，而现在选择ID的操作，需要删除之前同步的职位数据，软角色信息
        if (oldConfig.getPostIdColumn() == -1 && config.getPostIdColumn() != -1) {
            AuthorityContext.getInstance().getPostController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY)));

            AuthorityContext.getInstance().getSoftDataController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("type", SoftRoleType.POST)));
        }

        // 当原来不选ID，而现在选择ID的操作，需要删除之前同步的角色信息，软角色信息
        if (oldConfig.getRoleIdColumn() == -1 && config.getRoleIdColumn() != -1) {
            // As in cleanupOldData, the custom role with id super-user-custom-role is kept.
            AuthorityContext.getInstance().getCustomRoleController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("creationType", SyncOperationType.KEY))
                    .addRestriction(RestrictionFactory.neq("id", "super-user-custom-role")));

            AuthorityContext.getInstance().getSoftDataController().remove(QueryFactory.create()
                    .addRestriction(RestrictionFactory.eq("type", SoftRoleType.CUSTOM)));
        }
    }

    /**
     * 踢掉当前已登陆的用户
     * admin 用户不会被踢出
     */
    private void kickOutCurrentUsers(IntelligenceRuntimeException exception) {
        // Admins and manually created users are dropped from the online names, and the rest are
        // kicked. For example, online {admin, a, b} with b manual kicks only a. Errors are logged
        // and swallowed, so the config change still completes.
        try {
            Set<String> onlineUsers = SystemService.getInstance().getSystemOnlineUserNames();
            // admin 不踢
            onlineUsers.removeAll(UserService.getInstance().getAdminUserNameList());
            // Finds which of the online names belong to users with the manual creation type.
            List<User> users = AuthorityContext.getInstance().getUserController().findIn(
                    "userName", onlineUsers,
                    QueryFactory.create().addRestriction(RestrictionFactory.eq("creationType", ManualOperationType.KEY)));
            onlineUsers.removeAll(users.stream().map(User::getUserName).collect(Collectors.toCollection(LinkedList::new)));

            // The given exception goes with the event, so a dataset change and a user-ID change
            // report different errors to the kicked users.
            EventDispatcher.fire(KickOutUserEvent.KickOutUser, new KickOutConfig(exception, onlineUsers.toArray(new String[0])));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The entry is stored with 24*60*60*1000 = 86,400,000, one day in milliseconds, so an unread
     * status does not linger indefinitely.
     */
    private void storeSyncResult(SyncUserStatus.Status status, SyncResultData resultData, Exception error) throws Exception {
        DecisionStatusService.syncUserProcessService().put(SYNC_USER_JOB_NAME,
                new SyncUserStatus().status(status).resultData(resultData).error(error), 24 * 60 * 60 * 1000);
    }
}
