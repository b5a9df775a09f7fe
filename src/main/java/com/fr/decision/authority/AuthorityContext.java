/*
 * Singleton that wires up the authority module and hands out its controllers. init builds a
 * session store on the option's database provider and puts one DAO per entity into a shared
 * controller session. It wraps each controller implementation in a proxy with method hooks bound
 * to the store: getters return the proxies, while unWrap returns the raw implementations. A static
 * extensible manager collects operator and expander providers and builds their controllers and
 * expanders during init, or at once if registration comes after init. init runs once per instance,
 * then registers the built-in types, seeds root records in a transaction and fires any queued
 * after-init events; reset replaces both the instance and the manager.
 */
package com.fr.decision.authority;

import com.fr.decision.authority.base.constant.DeviceType;
import com.fr.decision.authority.base.constant.ExpandRecordType;
import com.fr.decision.authority.base.constant.type.authority.AuthorityType;
import com.fr.decision.authority.base.constant.type.authority.AuthorizeAuthorityType;
import com.fr.decision.authority.base.constant.type.authority.ConnectionManagementAuthorityType;
import com.fr.decision.authority.base.constant.type.authority.EditAuthorityType;
import com.fr.decision.authority.base.constant.type.authority.NoneAuthorityType;
import com.fr.decision.authority.base.constant.type.authority.ViewAuthorityType;
import com.fr.decision.authority.base.constant.type.homepage.HomePageEntryType;
import com.fr.decision.authority.base.constant.type.homepage.HomePageType;
import com.fr.decision.authority.base.constant.type.homepage.HomePageUrlType;
import com.fr.decision.authority.base.constant.type.operation.OperationType;
import com.fr.decision.authority.base.extra.type.ExtraPropertyType;
import com.fr.decision.authority.base.extra.type.NonePropertyType;
import com.fr.decision.authority.base.extra.type.UserPropertyType;
import com.fr.decision.authority.checker.AuthorityInitialDataChecker;
import com.fr.decision.authority.controller.AuthorityController;
import com.fr.decision.authority.controller.AuthorityControllerImpl;
import com.fr.decision.authority.controller.CustomRoleController;
import com.fr.decision.authority.controller.CustomRoleControllerImpl;
import com.fr.decision.authority.controller.DefaultAuthorityController;
import com.fr.decision.authority.controller.DepartmentController;
import com.fr.decision.authority.controller.DepartmentControllerImpl;
import com.fr.decision.authority.controller.PostController;
import com.fr.decision.authority.controller.PostControllerImpl;
import com.fr.decision.authority.controller.SoftDataController;
import com.fr.decision.authority.controller.SoftDataControllerImpl;
import com.fr.decision.authority.controller.UserController;
import com.fr.decision.authority.controller.UserControllerImpl;
import com.fr.decision.authority.controller.personnel.PersonnelActionManager;
import com.fr.decision.authority.controller.personnel.PersonnelController;
import com.fr.decision.authority.controller.personnel.PersonnelWork;
import com.fr.decision.authority.controller.provider.expander.AuthorityExpander;
import com.fr.decision.authority.controller.provider.expander.AuthorityExpanderProvider;
import com.fr.decision.authority.controller.provider.expander.impl.HomePageExpander;
import com.fr.decision.authority.controller.provider.operator.AuthorityOperatorProvider;
import com.fr.decision.authority.controller.provider.operator.impl.ConnectionAuthorityOperator;
import com.fr.decision.authority.controller.provider.operator.impl.GradeAuthorityOperator;
import com.fr.decision.authority.dao.AuthorityDAO;
import com.fr.decision.authority.dao.AuthorityObjectDAO;
import com.fr.decision.authority.dao.CustomRoleDAO;
import com.fr.decision.authority.dao.DepRoleDAO;
import com.fr.decision.authority.dao.DepartmentDAO;
import com.fr.decision.authority.dao.ExtraPropertyDAO;
import com.fr.decision.authority.dao.PostDAO;
import com.fr.decision.authority.dao.SoftDataDao;
import com.fr.decision.authority.dao.UserDAO;
import com.fr.decision.authority.dao.UserRoleMiddleDAO;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.authority.data.BaseAuthority;
import com.fr.decision.authority.data.extra.ExtraPropertyKey;
import com.fr.decision.authority.data.extra.NonePropertyKey;
import com.fr.decision.authority.data.extra.user.type.MobileUserKey;
import com.fr.decision.authority.data.extra.user.type.PasswordChangeTimeKey;
import com.fr.decision.authority.data.extra.user.type.PasswordHistoryListKey;
import com.fr.decision.authority.data.extra.user.type.PlatformUserKey;
import com.fr.decision.authority.data.extra.user.type.UserProductTypeKey;
import com.fr.decision.authority.entity.AuthorityObjectEntity;
import com.fr.decision.authority.entity.DepRoleEntity;
import com.fr.decision.authority.event.AfterInitEvent;
import com.fr.decision.authority.operator.AuthorityInnerDataOperator;
import com.fr.decision.authority.session.controller.AuthorityControllerAccess;
import com.fr.decision.authority.session.controller.impl.ControllerSessionImpl;
import com.fr.decision.base.db.transaction.DataOperatorMethodHooks;
import com.fr.decision.base.util.ProxyUtil;
import com.fr.decision.sync.result.SyncResultData;
import com.fr.log.FineLoggerFactory;
import com.fr.module.tool.ActivatorToolBox;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.dao.DAOContext;
import com.fr.stable.db.data.BaseDataRecord;
import com.fr.stable.db.entity.BaseEntity;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.session.DAOSessionStore;
import com.fr.stable.db.transaction.TransactionProvider;
import com.fr.stable.query.condition.QueryCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 权限上下文
 */
public class AuthorityContext {

    /**
     * Current singleton. reset() replaces it, so a reference taken earlier keeps pointing at the
     * old, possibly initialized, instance.
     */
    private static AuthorityContext self = new AuthorityContext();

    /**
     * 扩展控制器对外入口，注意扩展控制器是全局共享的
     */
    private static AuthorityExtensibleManager extensibleManager = new AuthorityExtensibleManager();

    /**
     * Guarded by this object's monitor, which both init and dispatchAfterInitEvent hold; it
     * decides whether a dispatched event runs now or is queued.
     */
    private boolean initialized = false;

    /**
     * 对外暴露的各针对各Entity的Controller对象
     */
    private UserController userController = null;

    /**
     * These controller fields hold the hooked proxies, not the implementations, and stay null
     * until init assigns them, so the getters return null before then.
     */
    private SoftDataController softDataController = null;

    private DepartmentController departmentController = null;

    private PostController postController = null;

    private CustomRoleController customRoleController = null;

    private DefaultAuthorityController authorityController = null;

    /**
     * Assigned only in init, so doPersonnelWork uses null here as its not-initialized check.
     */
    private PersonnelActionManager personnelActionManager = null;

    /**
     * Maps an interface or service class to the unproxied object behind it, so callers can bypass
     * the method hooks; filled only inside init.
     */
    private Map<Class, Object> unWrapMap = new HashMap<Class, Object>();

    /**
     * Events dispatched before init finishes wait here until fireAfterInitEvent runs and clears
     * them.
     */
    private List<AfterInitEvent> afterInitEvents = new ArrayList<AfterInitEvent>();

    static {
        // Runs after the field initializer and replaces that manager with one preloaded with the
        // built-in home page expander and the grade and connection operators.
        initAuthorityExtensibleManager();
    }

    /**
     * Always builds a fresh manager, so any providers registered on the previous one are dropped;
     * reset relies on this.
     */
    private static void initAuthorityExtensibleManager() {
        try {
            extensibleManager = new AuthorityExtensibleManager();

            extensibleManager.addExpander(new HomePageExpander());

            extensibleManager.addOperator(new GradeAuthorityOperator());
            extensibleManager.addOperator(new ConnectionAuthorityOperator());
        } catch (Exception e) {
            // Turns checked failures, such as a duplicate type from addExpander or addOperator,
            // into an unchecked exception so the static initializer can call this; only the
            // message is carried over.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 获取AuthorityContext实例
     *
     * @return 单例对象
     */
    public static AuthorityContext getInstance() {
        // After reset this returns the new, uninitialized instance.
        return self;
    }

    /**
     * 还原所有上下文到出厂状态
     */
    public static void reset() {
        // The new instance has no controllers, and the rebuilt manager holds only the built-in
        // providers, so external expanders and operators must be registered again before the next
        // init.
        self = new AuthorityContext();
        initAuthorityExtensibleManager();

        // Clears the static type registries; the next init refills the built-in entries through
        // registerInternalObjects.
        AuthorityType.reset();
        ExtraPropertyType.reset();
        ExtraPropertyKey.reset();
        HomePageType.reset();
        OperationType.reset();
    }

    /**
     * 扩展控制器注册
     *
     * @param expanderProvider 扩展控制器对象
     * @throws Exception 当注册类型值已经存在时，抛出Exception
     */
    public static void registerExpandRecordController(AuthorityExpanderProvider expanderProvider) throws Exception {
        int type = expanderProvider.getExpandType();
        // Only externally registered expanders go through this check; the built-in home page
        // expander is added straight to the manager. Duplicate types are rejected later by
        // addExpander.
        if (ExpandRecordType.isInternalType(type)) {
            throw new IllegalArgumentException("expandType of " + type + " is internal reserved, choose the value above 100");
        }

        extensibleManager.addExpander(expanderProvider);
    }

    /**
     * 取消注册扩展控制器
     *
     * @param expanderProvider 需要取消注册的扩展控制器
     * @throws Exception 异常
     */
    public static void unregisterExpandRecordController(AuthorityExpanderProvider expanderProvider) throws Exception {
        // Removal is keyed only by the provider's expand type, so any provider reporting the same
        // type removes the registered one; after init the live expander and its DAO are dropped
        // too.
        extensibleManager.removeExpander(expanderProvider);
    }

    /**
     * 注册扩展权限控制器
     *
     * @param operatorProvider 权限种类、控制器和接口类型对象
     * @throws IllegalArgumentException 当注册类型值已经存在时，抛出此异常
     */
    public static void registerExternalAuthorityController(AuthorityOperatorProvider operatorProvider) throws Exception {
        // Rejects a duplicate entity type or a controller class that is not an interface; if the
        // manager is already initialized, the controller is created at once.
        extensibleManager.addOperator(operatorProvider);
    }

    /**
     * 注册扩展权限类型
     *
     * @param type 权限类型
     * @throws Exception 异常
     */
    public static void registerAuthorityType(AuthorityType type) throws Exception {
        AuthorityType.registerAuthorityType(type);
    }

    /**
     * 初始化权限上下文核心，int调用相关DAO及控制器的业务逻辑，使供外部使用
     *
     * @param option 权限上下文选项，用于提供数据库的通用信息
     * @return AuthorityContext的返回对象，这样就可以直接getInstance().init(option).getxxController()了
     * @throws Exception 异常
     */
    public AuthorityContext init(ContextOption option) throws Exception {
        // Same as the three-argument form with no initial-data checker and no inner data operator.
        return init(option, null);
    }

    /**
     * 初始化权限上下文核心，int调用相关DAO及控制器的业务逻辑，使供外部使用
     *
     * @param option  权限上下文选项，用于提供数据库的通用信息
     * @param checker 检查默认数据的检查器
     * @return AuthorityContext的返回对象，这样就可以直接getInstance().init(option).getxxController()了
     * @throws Exception 异常
     */
    public AuthorityContext init(ContextOption option, AuthorityInitialDataChecker checker) throws Exception {
        // No inner data operator is registered on this path.
        return init(option, checker, null);
    }

    /**
     * 初始化权限上下文核心，int调用相关DAO及控制器的业务逻辑，使供外部使用
     *
     * @param option          权限上下文选项，用于提供数据库的通用信息
     * @param initialchecker  检查默认数据的检查器
     * @param operatorHandler 注册内部逻辑数据库操作的类
     * @return AuthorityContext的返回对象，这样就可以直接getInstance().init(option).getxxController()了
     * @throws Exception 异常
     */
    public AuthorityContext init(ContextOption option, AuthorityInitialDataChecker initialchecker, AuthorityInnerDataOperator operatorHandler) throws Exception {
        // The whole setup runs under this object's monitor, so a concurrent or repeated init fails
        // with IllegalAccessException instead of building a second set of controllers.
        synchronized (this) {
            if (initialized) {
                throw new IllegalAccessException("AuthorityContext has already initialized");
            }

            /**
             * 事务相关模块
             */
            DAOSessionStore store = new DAOSessionStore(option.getDBProvider());
            // This one DAOSession is shared by every DAO created below, so their work joins
            // whatever transaction is opened through the store.
            DAOSession session = store.getDAOSession();
            ControllerSessionImpl controllerSession = new ControllerSessionImpl(session, option.getDBProvider());
            // Lets callers get the store through unWrap(TransactionProvider.class) and drive
            // transactions themselves.
            unWrapMap.put(TransactionProvider.class, store);

            // Every entity DAO is attached to the controller session, which each controller
            // implementation receives in its constructor.
            controllerSession.setAuthorityDAO(new AuthorityDAO(session));
            controllerSession.setAuthorityObjectDAO(new AuthorityObjectDAO(session));
            controllerSession.setCustomRoleDAO(new CustomRoleDAO(session));
            controllerSession.setDepartmentDAO(new DepartmentDAO(session));
            controllerSession.setDepRoleDAO(new DepRoleDAO(session));
            controllerSession.setPostDAO(new PostDAO(session));
            controllerSession.setUserDAO(new UserDAO(session));
            controllerSession.setSoftDataDao(new SoftDataDao(session));
            controllerSession.setUserRoleMiddleDAO(new UserRoleMiddleDAO(session));
            controllerSession.setExtraPropertyDAO(new ExtraPropertyDAO(session));

            // One hooks object, built on the store, is shared by every proxy created below and by
            // the external controller proxies built in the manager.
            DataOperatorMethodHooks methodHooks = new DataOperatorMethodHooks(store);

            /**
             * 用户、软数据、部门、岗位、角色等controller相关模块
             */
            UserControllerImpl userController = new UserControllerImpl(controllerSession);
            // Each controller follows the same pattern: the raw implementation goes into unWrapMap
            // under its interface, and the proxied form goes into the field returned by its
            // getter.
            unWrapMap.put(UserController.class, userController);
            this.userController = ProxyUtil.createProxy(userController, UserController.class, methodHooks);

            SoftDataControllerImpl softDataController = new SoftDataControllerImpl(controllerSession);
            unWrapMap.put(SoftDataController.class, softDataController);
            this.softDataController = ProxyUtil.createProxy(softDataController, SoftDataController.class, methodHooks);

            DepartmentControllerImpl departmentController = new DepartmentControllerImpl(controllerSession);
            unWrapMap.put(DepartmentController.class, departmentController);
            this.departmentController = ProxyUtil.createProxy(departmentController, DepartmentController.class, methodHooks);

            PostControllerImpl postController = new PostControllerImpl(controllerSession);
            unWrapMap.put(PostController.class, postController);
            this.postController = ProxyUtil.createProxy(postController, PostController.class, methodHooks);

            CustomRoleControllerImpl customRoleController = new CustomRoleControllerImpl(controllerSession);
            unWrapMap.put(CustomRoleController.class, customRoleController);
            this.customRoleController = ProxyUtil.createProxy(customRoleController, CustomRoleController.class, methodHooks);

            // For a new manager the expander map is still empty at this point; it is filled by
            // extensibleManager.init below, so this controller can reach expanders only through
            // this same map object.
            AuthorityControllerImpl authorityController = new AuthorityControllerImpl(controllerSession, extensibleManager.getAuthorityExpanderMap());
            unWrapMap.put(AuthorityController.class, authorityController);
            // Registered under both interfaces so unWrap finds the implementation by either class.
            unWrapMap.put(DefaultAuthorityController.class, authorityController);
            this.authorityController = ProxyUtil.createProxy(authorityController, DefaultAuthorityController.class, methodHooks);

            // The access object wraps the raw implementation, so lookups made through the
            // controller session skip the proxy hooks.
            controllerSession.setAuthorityController(createAuthorityControllerAccess(authorityController));

            // Receives the raw implementations of the five entity controllers, not their proxies,
            // together with the store.
            personnelActionManager = new PersonnelActionManager(controllerSession, store,
                    userController, departmentController, postController, customRoleController, softDataController);
            unWrapMap.put(PersonnelController.class, personnelActionManager.getPersonnelController());

            // Must follow the personnel manager's creation, because every external controller is
            // built with its personnel controller; this creates the controllers and expanders for
            // all providers registered so far.
            extensibleManager.init(controllerSession, personnelActionManager.getPersonnelController(), methodHooks);
            // unWrap(DAOContext.class) returns the manager, whose getDAO looks up expander DAOs by
            // DAO class.
            unWrapMap.put(DAOContext.class, extensibleManager);

            // Set before the remaining steps, and the monitor is reentrant, so an event dispatched
            // from inside them on this thread runs immediately instead of being queued.
            initialized = true;

            registerInternalObjects();

            // Seeds the root records, and runs the optional checker, in one transaction of its
            // own.
            checkDefaultData(controllerSession, store, initialchecker);

            if (operatorHandler != null) {
                // Called only after the default data has been committed, with the same store and
                // session the controllers use.
                operatorHandler.onRegisterDataOperator(store, controllerSession);
            }

            FineLoggerFactory.getLogger().info("Authority refer initialize OK");

            // Queued events run while the monitor is still held, so dispatchAfterInitEvent calls
            // from other threads wait until these finish.
            fireAfterInitEvent();
        }


        // Returned so callers can chain getInstance().init(option) with a getter.
        return this;
    }

    public UserController getUserController() {
        return userController;
    }

    public SoftDataController getSoftDataController() {
        return softDataController;
    }

    public DepartmentController getDepartmentController() {
        return departmentController;
    }

    public PostController getPostController() {
        return postController;
    }

    public CustomRoleController getCustomRoleController() {
        return customRoleController;
    }

    public DefaultAuthorityController getAuthorityController() {
        return authorityController;
    }

    /**
     * Looks up the proxied controller registered under its interface class; an unknown class
     * throws IllegalAccessException rather than returning null.
     */
    public <T> T getAuthorityController(Class<T> controllerClass) throws Exception {
        return extensibleManager.getAuthorityController(controllerClass);
    }

    public <T extends BaseAuthority> AuthorityController<T> getExternalAuthorityController(Class<T> authorityClass) throws Exception {
         // Always throws; lookups go through getAuthorityController(Class).
         throw new Exception("getExternalAuthorityController is deprecated, use getAuthorityController(Class) instead");
    }

    /**
     * 执行一次权限数据变动工作
     *
     * @param work 权限数据变动工作
     * @return 同步结果
     * @throws Exception 异常
     */
    public SyncResultData doPersonnelWork(PersonnelWork work) throws Exception {
        // Guards the path where init has not yet created the personnel manager.
        if (personnelActionManager == null) {
            throw new IllegalAccessException("AuthorityContext is not initialized");
        }

        return personnelActionManager.doWork(work);
    }

    /**
     * 解包装
     * 提供通过类型从AuthorityContext中取得真正实现的方法
     *
     * @param clazz 解包类型
     * @param <T>   取得的值
     * @return 由解包类型对应的值或者空
     */
    public <T> T unWrap(Class<T> clazz) {
        // A null class yields null instead of a lookup.
        if (clazz == null) {
            return null;
        }

        Object obj = unWrapMap.get(clazz);
        // isInstance is false for a missing entry (null), so a miss falls through to the scan
        // below.
        if (clazz.isInstance(obj)) {
            return (T) obj;
        }

        // The fallback compares each external raw controller's exact runtime class, not its
        // interface. For example, unWrap(UserController.class) returns UserControllerImpl from the
        // map, while unWrap(UserControllerImpl.class) misses the map and, if no external
        // controller has that class, ends with null.
        for (AuthorityController controller : extensibleManager.rawAuthorityControllerMap.values()) {
            if (clazz.equals(controller.getClass())) {
                return (T) controller;
            }
        }

        return null;
    }

    /**
     * 分发AfterInitEvent，已初始化时立即执行，否则在初始化完成后执行
     *
     * @param event 需要分发的事件
     */
    public synchronized void dispatchAfterInitEvent(AfterInitEvent event) {
        // A null event is ignored and not queued.
        if (event == null) {
            return;
        }

        if (initialized) {
            // Runs on the caller's thread while holding the monitor; before init the event is
            // queued and runs later on the thread that calls init.
            event.run();
        } else {
            this.afterInitEvents.add(event);
        }
    }

    /**
     * Private so the static field, and reset, are the only sources of instances.
     */
    private AuthorityContext() {

    }

    /**
     * Gives the controller session parent and type lookups. A null class or Authority.class routes
     * to the built-in controller; any other class goes to the external raw controller registered
     * for that data class, and an unregistered class throws IllegalAccessException.
     */
    private AuthorityControllerAccess createAuthorityControllerAccess(final AuthorityController<Authority> controller) {
        return new AuthorityControllerAccess() {
            @Override
            public int getAuthorityEntityType(Class clazz) throws Exception {
                if (clazz == null || Authority.class.equals(clazz)) {
                    return controller.getAuthorityEntityType();
                }

                return extensibleManager.getRawAuthorityControllerByEntityClass(clazz).getAuthorityEntityType();
            }

            @Override
            public String findParentAuthorityId(String parentId) throws Exception {
                // A missing parent gives null instead of an exception.
                Authority authority = controller.findParent(parentId);

                return authority != null ? authority.getId() : null;
            }

            @Override
            public String findParentAuthorityId(String parentId, Class clazz) throws Exception {
                if (clazz == null || Authority.class.equals(clazz)) {
                    return findParentAuthorityId(parentId);
                }

                BaseAuthority authority = extensibleManager.getRawAuthorityControllerByEntityClass(clazz).findParent(parentId);

                return authority != null ? authority.getId() : null;
            }

            @Override
            public Set<String> findAllParentAuthorityId(String currentId) throws Exception {
                // Delegates straight to the built-in controller; the two-argument overload below
                // falls back to this method for null or Authority.class.
                return controller.findAllParentId(currentId);
            }

            @Override
            public Set<String> findAllParentAuthorityId(String parentId, Class clazz) throws Exception {
                if (clazz == null || Authority.class.equals(clazz)) {
                    return findAllParentAuthorityId(parentId);
                }

                return extensibleManager.getRawAuthorityControllerByEntityClass(clazz).findAllParentId(parentId);
            }
        };
    }

    /**
     * Called on every init; after reset the registries are empty again, so the built-in entries
     * are registered afresh.
     */
    private static void registerInternalObjects() throws Exception {

        //注册AuthorityType
        AuthorityType.registerAuthorityType(NoneAuthorityType.TYPE);
        AuthorityType.registerAuthorityType(ViewAuthorityType.TYPE);
        AuthorityType.registerAuthorityType(EditAuthorityType.TYPE);
        AuthorityType.registerAuthorityType(AuthorizeAuthorityType.TYPE);
        AuthorityType.registerAuthorityType(ConnectionManagementAuthorityType.TYPE);

        OperationType.registerAllOperationType();

        //注册ExtraPropertyType
        ExtraPropertyType.registerExtraPropertyType(NonePropertyType.TYPE);
        ExtraPropertyType.registerExtraPropertyType(UserPropertyType.TYPE);

        //注册ExtraPropertyKey
        ExtraPropertyKey.registerExtraPropertyKey(NonePropertyKey.KEY);
        ExtraPropertyKey.registerExtraPropertyKey(UserProductTypeKey.KEY);
        ExtraPropertyKey.registerExtraPropertyKey(PlatformUserKey.KEY);
        ExtraPropertyKey.registerExtraPropertyKey(MobileUserKey.KEY);
        ExtraPropertyKey.registerExtraPropertyKey(PasswordChangeTimeKey.KEY);
        ExtraPropertyKey.registerExtraPropertyKey(PasswordHistoryListKey.KEY);

        //注册HomePageType
        HomePageType.registerHomePageType(HomePageUrlType.TYPE);
        HomePageType.registerHomePageType(HomePageEntryType.TYPE);
    }

    /**
     * Opens a session and transaction on the store; any failure rolls back and is rethrown to
     * init, and the session is closed either way.
     */
    private void checkDefaultData(ControllerSessionImpl controllerSession, TransactionProvider provider, final AuthorityInitialDataChecker checker) throws Exception {
        try {
            provider.openSession();
            provider.beginTransaction();
            // 根部门角色、目录根节点和模板根节点
            if (controllerSession.getDepRoleDAO().getById("decision-dep-role-root") == null) {
                controllerSession.getDepRoleDAO().add(
                        new DepRoleEntity()
                                .id("decision-dep-role-root")
                                .departmentId("")
                                .postId("")
                );
            }

            // Unlike the role root, both tree roots use addOrUpdate, so every init rewrites their
            // display name, device type and expand type.
            controllerSession.getAuthorityObjectDAO().addOrUpdate(new AuthorityObjectEntity()
                    .id("decision-directory-root")
                    .displayName("Dec-Entry_Management")
                    .deviceType(new DeviceType().supportAll())
                    .expandType(3));

            controllerSession.getAuthorityObjectDAO().addOrUpdate(new AuthorityObjectEntity()
                    .id("decision-reportlet-root")
                    .displayName("")
                    .deviceType(new DeviceType().supportAll())
                    .expandType(4));

            // The checker runs inside the same transaction, so if it throws, the root records
            // written above are rolled back too.
            if (checker != null) {
                checker.run(controllerSession);
            }

            provider.commitTransaction();
        } catch (Exception e) {
            provider.rollbackTransaction();
            throw e;
        } finally {
            provider.closeSession();
        }
    }

    /**
     * Runs events in dispatch order; if one throws, the exception leaves init and the list is not
     * cleared.
     */
    private void fireAfterInitEvent() {
        for (AfterInitEvent event : afterInitEvents) {
            event.run();
        }

        afterInitEvents.clear();
    }

    /**
     * Works in two phases. Before init it only records providers, keyed by entity type or expand
     * type. init, or a later add, builds controllers and expanders from them. As a DAOContext it
     * returns expander DAOs by their class.
     */
    private static class AuthorityExtensibleManager implements DAOContext {
        /**
         * Once true, addOperator and addExpander build their objects immediately instead of
         * waiting for init.
         */
        private boolean inited = false;

        private ControllerSessionImpl controllerSession = null;

        private ProxyUtil.MethodHooks controllerMethodHooks = null;

        private PersonnelController personnelController = null;

        /**
         * Keyed by the provider's authority entity type (operators) or expand type (expanders);
         * duplicate keys are rejected on add.
         */
        private Map<Integer, AuthorityOperatorProvider> authorityOperatorProviderMap = ActivatorToolBox.sandbox(new HashMap<Integer, AuthorityOperatorProvider>());
        private Map<Integer, AuthorityExpanderProvider> authorityExpanderProviderMap = ActivatorToolBox.sandbox(new HashMap<Integer, AuthorityExpanderProvider>());

        /**
         * The first map holds hooked proxies keyed by controller interface, for
         * getAuthorityController; the second holds raw controllers keyed by authority data class,
         * for the controller session and unWrap.
         */
        private Map<Class, AuthorityController> authorityInterfaceClassMap = ActivatorToolBox.sandbox(new HashMap<Class, AuthorityController>());
        private Map<Class, AuthorityController> rawAuthorityControllerMap = ActivatorToolBox.sandbox(new HashMap<Class, AuthorityController>());
        private Map<Integer, AuthorityExpander> authorityExpanderMap = ActivatorToolBox.sandbox(new HashMap<Integer, AuthorityExpander>());

        /**
         * Keyed by each expander DAO's runtime class, so two expanders whose DAOs share a class
         * overwrite each other here.
         */
        private Map<Class, BaseDAO> expandDAOMap = ActivatorToolBox.sandbox(new HashMap<Class, BaseDAO>());

        /**
         * A second call does nothing, so providers added since then are built by the add methods
         * rather than here.
         */
        private void init(ControllerSessionImpl controllerSession, PersonnelController personnelController, ProxyUtil.MethodHooks controllerMethodHooks) throws Exception {
            if (inited) {
                return;
            }

            this.controllerSession = controllerSession;
            this.controllerMethodHooks = controllerMethodHooks;
            this.personnelController = personnelController;

            // Operator creation needs controllerSession and personnelController, which is why they
            // are assigned just above.
            for (Map.Entry<Integer, AuthorityOperatorProvider> entry : authorityOperatorProviderMap.entrySet()) {
                createOperator(entry.getValue());
            }

            // Each expander gets a DAO created on the controller session's DAOSession, the same
            // one used by the built-in DAOs.
            for (Map.Entry<Integer, AuthorityExpanderProvider> entry : authorityExpanderProviderMap.entrySet()) {
                AuthorityExpander expander = createExpander(entry.getValue(), controllerSession.getDAOSession());
                expandDAOMap.put(expander.getExpandDataDAO().getClass(), expander.getExpandDataDAO());
                authorityExpanderMap.put(entry.getKey(), expander);
            }

            inited = true;
        }

        private void addOperator(AuthorityOperatorProvider operatorProvider) throws Exception {
            int entityType = operatorProvider.getAuthorityEntityType();

            if (authorityOperatorProviderMap.containsKey(entityType)) {
                throw new IllegalArgumentException("entityType of " + entityType + " is already exist");
            }

            // createOperator types its proxy by this class, so a concrete class is refused here.
            if (!operatorProvider.getControllerInterfaceClass().isInterface()) {
                throw new IllegalArgumentException("getAuthorityDataClass method must return interface type");
            }

            authorityOperatorProviderMap.put(entityType, operatorProvider);
            if (inited) {
                createOperator(operatorProvider);
            }
        }

        private void createOperator(AuthorityOperatorProvider operatorProvider) {
            // The raw controller comes from the provider and is stored twice: unwrapped by data
            // class, and wrapped in a hooked proxy by interface class.
            AuthorityController controller = operatorProvider.createAuthorityController(controllerSession, personnelController);
            rawAuthorityControllerMap.put(operatorProvider.getAuthorityDataClass(), controller);
            authorityInterfaceClassMap.put(operatorProvider.getControllerInterfaceClass(),
                    (AuthorityController) ProxyUtil.createProxy(controller, operatorProvider.getControllerInterfaceClass(), controllerMethodHooks));

            // Logged at debug level only.
            FineLoggerFactory.getLogger().debug("Registered authority operator {} with authority type {}",
                    controller.getClass().getName(), operatorProvider.getAuthorityDataClass().getName());
        }

        private void addExpander(AuthorityExpanderProvider expanderProvider) throws Exception {
            int expandType = expanderProvider.getExpandType();
            // Duplicate expand types are rejected before anything is stored.
            if (authorityExpanderProviderMap.containsKey(expandType)) {
                throw new IllegalArgumentException("expandType of " + expandType + " is already exist");
            }

            authorityExpanderProviderMap.put(expandType, expanderProvider);

            // After init the expander is built and published immediately, including its DAO for
            // getDAO.
            if (inited) {
                AuthorityExpander expander = createExpander(expanderProvider, controllerSession.getDAOSession());
                expandDAOMap.put(expander.getExpandDataDAO().getClass(), expander.getExpandDataDAO());
                authorityExpanderMap.put(expandType, expander);
            }
        }

        private void removeExpander(AuthorityExpanderProvider expanderProvider) throws Exception {
            int expandType = expanderProvider.getExpandType();
            // An unregistered type is ignored without an error.
            authorityExpanderProviderMap.remove(expandType);
            if (inited) {
                AuthorityExpander expander = authorityExpanderMap.get(expandType);
                if (expander != null) {
                    expandDAOMap.remove(expander.getExpandDataDAO().getClass());
                    authorityExpanderMap.remove(expandType);
                }
            }
        }

        private <T> T getAuthorityController(Class<T> controllerClass) throws Exception {
            // Keyed by interface class, so the value is the proxy, not the raw controller.
            AuthorityController controller = authorityInterfaceClassMap.get(controllerClass);
            if (controller == null) {
                throw new IllegalAccessException("AuthorityController of " + controllerClass.getName() + " is not found");
            }

            return (T) controller;
        }

        private <T extends BaseAuthority> AuthorityController<T> getRawAuthorityControllerByEntityClass(Class<T> authorityClass) throws Exception {
            // Keyed by authority data class; the value is the raw controller without hooks.
            AuthorityController controller = rawAuthorityControllerMap.get(authorityClass);
            if (controller == null) {
                throw new IllegalAccessException("AuthorityController of AuthorityClass is not found");
            }

            return (AuthorityController<T>) controller;
        }

        private Map<Integer, AuthorityExpander> getAuthorityExpanderMap() {
            // Returns the live map, so holders of it see expanders added or removed later.
            return authorityExpanderMap;
        }

        /**
         * Creates the expand DAO once, captured for the returned expander; every other method
         * delegates to the provider on each call.
         */
        private <T extends BaseDataRecord, P extends BaseEntity> AuthorityExpander<T, P> createExpander(final AuthorityExpanderProvider<T, P> expanderProvider, DAOSession session) throws Exception {
            final BaseDAO<P> expandDAO = expanderProvider.createExpandDataDAO(session);
            FineLoggerFactory.getLogger().debug("Registered authority expander {}", expandDAO.getClass().getName());

            return new AuthorityExpander<T, P>() {
                @Override
                public Class<P> getEntityClass() {
                    return expanderProvider.getEntityClass();
                }

                @Override
                public Class<T> getDataRecordClass() {
                    return expanderProvider.getDataRecordClass();
                }

                @Override
                public int getExpandType() {
                    return expanderProvider.getExpandType();
                }

                @Override
                public BaseDAO<P> getExpandDataDAO() {
                    return expandDAO;
                }

                @Override
                public T convertToDataRecord(P entity) {
                    return expanderProvider.convertToDataRecord(entity);
                }

                @Override
                public P convertToDataEntity(T dataRecord) {
                    return expanderProvider.convertToDataEntity(dataRecord);
                }

                @Override
                public QueryCondition convertToEntityQueryCondition(QueryCondition queryCondition) {
                    return expanderProvider.convertToEntityQueryCondition(queryCondition);
                }
            };
        }

        @Override
        public <T> T getDAO(Class<T> daoClass) {
            // Returns null when no expander DAO of exactly that class is registered.
            return (T) expandDAOMap.get(daoClass);
        }
    }
}
