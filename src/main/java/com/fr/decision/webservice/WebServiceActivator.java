/*
 * Wires the decision web service module into the host module lifecycle. prepare contributes
 * persisted message and entity classes, socket.io handlers, Spring scan packages and cluster
 * tickets. start fills static registries, starts monitors, timers and jobs, and subscribes event
 * listeners; stop resets most of those registries and stops the monitor, recorder and timers. On
 * connect, a socket client's session id is mapped to its login token in the
 * fine_web_socket_service state hub, and the same session id keys the data connections it opens,
 * so disconnect deletes that entry and shuts those connections. Login, logout, message and init
 * events are passed to providers from ExtraDecisionClassManager, and each provider's failure is
 * only logged, so later providers still run.
 */
package com.fr.decision.webservice;

import com.fr.base.ServerConfig;
import com.fr.base.TemplateUtils;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.config.Configuration;
import com.fr.config.UrlTokenLimiterConfig;
import com.fr.config.WmsLayerUrlLimiterConfig;
import com.fr.decision.ExtraDecisionClassManager;
import com.fr.decision.api.registry.VisitDetectorRegistry;
import com.fr.decision.authority.base.constant.type.operation.ManualOperationType;
import com.fr.decision.authorize.impl.AbstractPassport;
import com.fr.decision.authorize.impl.DefaultPassport;
import com.fr.decision.authorize.impl.Passports;
import com.fr.decision.cache.DecisionCacheProxy;
import com.fr.decision.cache.DecisionCacheRefreshEvent;
import com.fr.decision.cache.DecisionCacheRefreshInfo;
import com.fr.decision.cache.DecisionLoadingCache;
import com.fr.decision.config.Encryption;
import com.fr.decision.config.EncryptionConfig;
import com.fr.decision.config.FSConfig;
import com.fr.decision.db.DecisionDBEntityKey;
import com.fr.decision.fun.DecisionInitEventProvider;
import com.fr.decision.fun.LogInOutEventProvider;
import com.fr.decision.fun.MessageEventProvider;
import com.fr.decision.label.entity.LabelEntity;
import com.fr.decision.label.entity.LabelIndexEntity;
import com.fr.decision.migration.manager.finedb.FineDBTransferManager;
import com.fr.decision.mobile.MobileContext;
import com.fr.decision.mobile.entity.MobileDeviceEntity;
import com.fr.decision.record.LockMessage;
import com.fr.decision.record.LoginMessage;
import com.fr.decision.record.LogoutMessage;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.security.entity.BlockIpEntity;
import com.fr.decision.system.SystemContext;
import com.fr.decision.system.bean.message.Message;
import com.fr.decision.system.entity.BackupNodeEntity;
import com.fr.decision.system.entity.FavoriteEntryEntity;
import com.fr.decision.system.entity.InternationalEntity;
import com.fr.decision.system.entity.LoginDetailInfoEntity;
import com.fr.decision.system.entity.LoginLockEntity;
import com.fr.decision.system.entity.message.MessageEntity;
import com.fr.decision.system.entity.message.MobileMessageEntity;
import com.fr.decision.system.entity.message.SystemMessageEntity;
import com.fr.decision.system.gc.SystemGcCheckActionDefaultImpl;
import com.fr.decision.system.message.MessageTableRelation;
import com.fr.decision.system.monitor.EstimateMonitor;
import com.fr.decision.system.monitor.controller.FineSystemMonitorController;
import com.fr.decision.system.monitor.gc.type.GcTypeFactory;
import com.fr.decision.system.monitor.gc.type.MajorGc;
import com.fr.decision.system.monitor.gc.type.MinorGc;
import com.fr.decision.system.session.RemoveTimeoutSessionJob;
import com.fr.decision.system.session.TimeoutAdminDeleteSessionException;
import com.fr.decision.system.session.TimeoutDefaultSessionException;
import com.fr.decision.system.session.TimeoutIntelliSessionException;
import com.fr.decision.system.session.TimeoutLifecycleSessionException;
import com.fr.decision.system.session.TimeoutSessionInfoReminderImpl;
import com.fr.decision.system.session.TimeoutSessionTipsProvider;
import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.decision.webservice.bean.authentication.LoginResponseInfoBean;
import com.fr.decision.webservice.bean.config.RefreshTokenBean;
import com.fr.decision.webservice.bean.data.transfer.builder.TransferDataFactory;
import com.fr.decision.webservice.bean.data.transfer.builder.TransferInternalDataBuilders;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferDirectoryDataBuilder;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferHomepageDataBuilder;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferInternalDataFactory;
import com.fr.decision.webservice.bean.data.transfer.builder.internal.TransferLinkDataBuilder;
import com.fr.decision.webservice.bean.entry.builder.DirectoryBuilder;
import com.fr.decision.webservice.bean.entry.builder.EntryBeanBuilders;
import com.fr.decision.webservice.bean.entry.builder.FileBuilder;
import com.fr.decision.webservice.bean.entry.builder.HomePageBuilder;
import com.fr.decision.webservice.bean.entry.builder.LinkBuilder;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.exception.login.LoginInfoNotAvailableException;
import com.fr.decision.webservice.impl.captcha.CaptchaEmailSender;
import com.fr.decision.webservice.impl.captcha.CaptchaSMSSender;
import com.fr.decision.webservice.impl.captcha.CaptchaSender;
import com.fr.decision.webservice.impl.privilege.CustomRolePrivilegeProcessor;
import com.fr.decision.webservice.impl.privilege.DepartmentPostPrivilegeProcessor;
import com.fr.decision.webservice.impl.privilege.PostPrivilegeProcessor;
import com.fr.decision.webservice.impl.privilege.RoleTypePrivilegeProcessFactory;
import com.fr.decision.webservice.impl.privilege.UserPrivilegeProcessor;
import com.fr.decision.webservice.impl.privilege.external.ConnectionAuthPrivilegeType;
import com.fr.decision.webservice.impl.privilege.external.CustomRoleGradeAuthPrivilegeType;
import com.fr.decision.webservice.impl.privilege.external.DepRoleGradeAuthPrivilegeType;
import com.fr.decision.webservice.impl.privilege.internal.DecisionManagePrivilegeType;
import com.fr.decision.webservice.impl.privilege.internal.EntryPrivilegeType;
import com.fr.decision.webservice.impl.privilege.internal.HomePagePrivilegeType;
import com.fr.decision.webservice.impl.template.DigitalSignTemplateAuthType;
import com.fr.decision.webservice.impl.template.PasswordTemplateAuthType;
import com.fr.decision.webservice.impl.template.RolePrivilegeTemplateAuthType;
import com.fr.decision.webservice.impl.template.TemplateAuthType;
import com.fr.decision.webservice.impl.user.type.DecisionUserProductType;
import com.fr.decision.webservice.impl.user.type.DefaultUserProductType;
import com.fr.decision.webservice.impl.user.type.MobileUserProductType;
import com.fr.decision.webservice.impl.user.type.UserProductType;
import com.fr.decision.webservice.impl.user.type.builder.DefaultUserProductTypeBuilder;
import com.fr.decision.webservice.impl.user.type.builder.UserProductTypeBuilder;
import com.fr.decision.webservice.interceptor.URLRateLimiterInterceptor;
import com.fr.decision.webservice.interceptor.detector.impl.AppearanceConfigVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.AuthorityConfigVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.ConnectionConfigVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.EntryConfigVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.IntelligentOperationConfigVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.MapEditVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.MobileConfigVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.PluginManagerVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.RegisterConfigVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.SecurityConfigVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.ServerConfigVisitDetector;
import com.fr.decision.webservice.interceptor.detector.impl.UserConfigVisitDetector;
import com.fr.decision.webservice.interceptor.event.RequestBeginEndEvent;
import com.fr.decision.webservice.interceptor.event.RequestBeginEndEventInfo;
import com.fr.decision.webservice.interceptor.handler.DecisionEntryHyperlinkChecker;
import com.fr.decision.webservice.interceptor.handler.DecisionRequestChecker;
import com.fr.decision.webservice.interceptor.handler.HyperlinkTokenSaveHelper;
import com.fr.decision.webservice.interceptor.handler.PreHandlerFactory;
import com.fr.decision.webservice.interceptor.handler.redirect.NonRedirectAction;
import com.fr.decision.webservice.interceptor.handler.redirect.RedirectAction;
import com.fr.decision.webservice.login.LogInOutResultInfo;
import com.fr.decision.webservice.utils.DecisionStatusService;
import com.fr.decision.webservice.utils.UserSourceFactory;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.utils.user.source.ManualUserType;
import com.fr.decision.webservice.utils.user.source.SyncUserType;
import com.fr.decision.webservice.v10.backup.module.BaseModuleBackup;
import com.fr.decision.webservice.v10.backup.module.ConfigBackup;
import com.fr.decision.webservice.v10.backup.module.JarBackup;
import com.fr.decision.webservice.v10.backup.module.JarBackupCluster;
import com.fr.decision.webservice.v10.backup.module.PluginsBackup;
import com.fr.decision.webservice.v10.datasource.connection.ConnectionService;
import com.fr.decision.webservice.v10.datasource.connection.processor.impl.ConnectionPluginProcessor;
import com.fr.decision.webservice.v10.datasource.dataset.processor.impl.DataSetProcessorFactory;
import com.fr.decision.webservice.v10.encryption.trigger.BBSEncryptionTrigger;
import com.fr.decision.webservice.v10.encryption.trigger.CommonRepoEncryptionTrigger;
import com.fr.decision.webservice.v10.encryption.trigger.DatabaseEncryptionTrigger;
import com.fr.decision.webservice.v10.encryption.trigger.EmailEncryptionTrigger;
import com.fr.decision.webservice.v10.encryption.trigger.PassportEncryptionTrigger;
import com.fr.decision.webservice.v10.encryption.trigger.StateServiceEncryptionTrigger;
import com.fr.decision.webservice.v10.encryption.trigger.TemplateAuthEncryptionTrigger;
import com.fr.decision.webservice.v10.encryption.trigger.WebSocketEncryptionTrigger;
import com.fr.decision.webservice.v10.entry.delete.BaseEntryDelete;
import com.fr.decision.webservice.v10.entry.delete.DirectoryEntryDelete;
import com.fr.decision.webservice.v10.entry.delete.NormalEntryDelete;
import com.fr.decision.webservice.v10.entry.expansion.AllOpenExpansionType;
import com.fr.decision.webservice.v10.entry.expansion.BaseExpansionType;
import com.fr.decision.webservice.v10.entry.expansion.DefaultExpansionType;
import com.fr.decision.webservice.v10.entry.search.BaseEntrySearchType;
import com.fr.decision.webservice.v10.entry.search.EntrySearchType;
import com.fr.decision.webservice.v10.entry.search.FavoriteNodeSearchType;
import com.fr.decision.webservice.v10.log.LogService;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.decision.webservice.v10.login.controller.FineLoginController;
import com.fr.decision.webservice.v10.login.event.DecisionInitEvent;
import com.fr.decision.webservice.v10.login.event.LogInOutEvent;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.decision.webservice.v10.login.slider.SliderVerificationService;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.decision.webservice.v10.message.event.MessageEvent;
import com.fr.decision.webservice.v10.mobile.MobileService;
import com.fr.decision.webservice.v10.plugin.helper.category.impl.PluginResourceLoader;
import com.fr.decision.webservice.v10.plugin.helper.category.impl.UpmResourceLoader;
import com.fr.decision.webservice.v10.sms.SMSService;
import com.fr.decision.webservice.v10.user.UserDetailInfoHandler;
import com.fr.decision.websocket.AuthenticListener;
import com.fr.event.Event;
import com.fr.event.Listener;
import com.fr.health.gc.SystemGcCheckActionContext;
import com.fr.intelli.record.scene.MetricKey;
import com.fr.intelligence.IntelligenceRuntimeException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.plugin.PluginStoreConstants;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.observer.PluginEventType;
import com.fr.security.JwtUtils;
import com.fr.security.SecurityConfig;
import com.fr.security.encryption.storage.trigger.EncryptionTriggerManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.DBProvider;
import com.fr.stable.db.context.ContextOption;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.WebContextProvider;
import com.fr.startup.ServerStartupKey;
import com.fr.store.Converter;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;
import com.fr.transaction.WorkerAdaptor;
import com.fr.web.Browser;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.session.TimeoutSessionInfoProvider;
import com.fr.web.session.TimeoutSessionRecorder;
import com.fr.web.session.TimeoutSessionType;
import com.fr.web.socketio.ConnectHolder;
import com.fr.web.socketio.ConnectKey;
import com.fr.web.socketio.DisconnectHolder;
import com.fr.web.socketio.DisconnectKey;
import com.fr.web.socketio.EventHolder;
import com.fr.web.socketio.EventKey;
import com.fr.web.socketio.MultiTypeEventHolder;
import com.fr.web.socketio.MultiTypeEventKey;
import com.fr.web.utils.UserInfoHandleFactory;
import com.fr.web.utils.WebUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Module activator: start, stop and prepare are the lifecycle hooks, and the helpers addMutable,
 * listenEvent and leftFindSingleton are inherited.
 */
public class WebServiceActivator extends Activator implements Prepare {
	public WebServiceActivator() {
	}

	/**
	 * Runs the setup steps strictly in this order. checkDefaultData comes first, so the default
	 * encryption entry exists before the rest of startup. Several steps catch and log their own
	 * exceptions, so one failed part does not stop later registrations.
	 */
	public void start() {
		checkDefaultData();
		this.registerModulePrivilege();
		this.initMonitor();
		this.initSystemContext();
		this.initMobileContext();
		this.initServiceTimer();
		this.registerCaptchaSender();
		this.registerUserProductType();
		this.registerUserSource();
		this.registerBackupModule();
		this.registerEntryDelete();
		this.registerEntrySearchType();
		this.registerEntryBeanBuilders();
		this.registerUserInfoHandler();
		this.kickOutUser();
		this.registerTemplateAuthType();
		this.registerRolePrivilegeProcessor();
		this.registerInternalPrivilegeType();
		this.registerExternalPrivilegeType();
		this.registerEntityTypes();
		this.registerTimeoutSession();
		this.registerTransferDataBuilders();
		this.registerLoginEvent();
		this.registerLogoutEvent();
		this.registerMessageEvent();
		this.registerGcEvent();
		this.registerBeforeInitEvent();
		this.registerURLLimit();
		this.clearSyncUserStatus();
		this.initFrontSeed();
		this.registerEncryption();
		this.registerDecisionCacheRefreshEvent();
		this.registerRequestCheckers();
		this.registerMobileFunctionPoints();
		this.registerDataSourceProcessors();
		this.registerGcAction();
		this.registerRequestBeginEvent();
		registerRequestEndEvent();
		registerPassportEvent();
		registerCommonTemplateId();
		registerExpansionType();
	}
	/**
	 * Adds the user detail handler to UserInfoHandleFactory. stop does not reset that factory.
	 */
	private void registerUserInfoHandler() {
		UserInfoHandleFactory.registerUserInfoHandler(new UserDetailInfoHandler());
	}

	/**
	 * Undoes start by clearing the static registries and factories it filled, and by stopping the
	 * estimate monitor, the slider timer, the timeout session recorder and the timeout session
	 * removal job. Listeners added with listenEvent are not removed here.
	 */
	public void stop() {
		VisitDetectorRegistry.reset();
		CaptchaSender.reset();
		SystemContext.reset();
		MobileContext.reset();
		UserProductType.reset();
		UserSourceFactory.reset();
		BaseModuleBackup.reset();
		BaseEntryDelete.reset();
		BaseEntrySearchType.reset();
		EntryBeanBuilders.reset();
		TemplateAuthType.reset();
		RoleTypePrivilegeProcessFactory.reset();
		SliderVerificationService.getInstance().resetTimer();
		// Passing null detaches the reminder that registerTimeoutSession installed.
		TimeoutSessionInfoProvider.setTimeoutSessionInfoReminder(null);
		TimeoutSessionTipsProvider.reset();
		TimeoutSessionRecorder.stop();
		GcTypeFactory.reset();
		RemoveTimeoutSessionJob.clear();
		TransferDataFactory.reset();
		PreHandlerFactory.reset();
		EstimateMonitor.getInstance().stopMonitor();
		MobileService.getInstance().resetFunctionPointList();
		BaseExpansionType.reset();
	}

	/**
	 * Writes a default Encryption under ManualOperationType.KEY, but only when the encryption map
	 * is empty. A non-empty map is left untouched, so existing settings survive restarts.
	 */
	private void checkDefaultData() {
		if (EncryptionConfig.getInstance().getEncryptionMap().isEmpty()) {
			// The write goes through Configurations.update with EncryptionConfig as the only
			// target class, so the change is applied as a configuration transaction rather than a
			// bare setter call.
			Configurations.update(new Worker() {
				@Override
				public void run() {
					EncryptionConfig.getInstance().setEncryption(ManualOperationType.KEY, new Encryption());
				}

				@Override
				public Class<? extends Configuration>[] targets() {
					return new Class[]{EncryptionConfig.class};
				}
			});
		}
	}

	/**
	 * Fills EntryBeanBuilders with one builder each for directories, home pages, links and files.
	 * stop clears them through EntryBeanBuilders.reset.
	 */
	private void registerEntryBeanBuilders() {
		EntryBeanBuilders.register(new DirectoryBuilder());
		EntryBeanBuilders.register(new HomePageBuilder());
		EntryBeanBuilders.register(new LinkBuilder());
		EntryBeanBuilders.register(new FileBuilder());
	}

	/**
	 * Registers the visit detectors for the management areas with VisitDetectorRegistry. stop
	 * clears the registry again with VisitDetectorRegistry.reset.
	 */
	private void registerModulePrivilege() {
		VisitDetectorRegistry.register(AuthorityConfigVisitDetector.AUTHORITY_CONFIG);
		VisitDetectorRegistry.register(ServerConfigVisitDetector.SYSTEM_CONFIG);
		VisitDetectorRegistry.register(AppearanceConfigVisitDetector.APPEARANCE_CONFIG);
		VisitDetectorRegistry.register(RegisterConfigVisitDetector.REGISTER_CONFIG);
		VisitDetectorRegistry.register(UserConfigVisitDetector.USER_CONFIG);
		VisitDetectorRegistry.register(EntryConfigVisitDetector.ENTRY_CONFIG);
		VisitDetectorRegistry.register(ConnectionConfigVisitDetector.CONNECTION);
		VisitDetectorRegistry.register(IntelligentOperationConfigVisitDetector.INTELLIGENT);
		VisitDetectorRegistry.register(MobileConfigVisitDetector.MOBILE_CONFIG);
		VisitDetectorRegistry.register(SecurityConfigVisitDetector.SECURITY_MANAGE);
		VisitDetectorRegistry.register(PluginManagerVisitDetector.PLUGIN_MANAGE);
		VisitDetectorRegistry.register(MapEditVisitDetector.MAP_EDIT);
	}

	/**
	 * Starts the estimate monitor singleton, which stop halts through stopMonitor.
	 */
	private void initMonitor() {
		EstimateMonitor.getInstance().startMonitor();
	}

	/**
	 * Initialises SystemContext against the DBContext singleton found by the inherited
	 * leftFindSingleton, handed over through an anonymous ContextOption. The message table
	 * relation for FineDB transfer is registered only if init did not throw. Any failure is
	 * logged, and startup continues.
	 */
	private void initSystemContext() {
		final DBContext context = leftFindSingleton(DBContext.class);
		try {
			SystemContext.getInstance().init(new ContextOption() {
				@Override
				public DBProvider getDBProvider() {
					return context;
				}
			});
			FineDBTransferManager.registerTableRelation(MessageTableRelation.getInstance());
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(),e);
		}
	}

	/**
	 * Same pattern as initSystemContext, for MobileContext. A failure is logged and does not stop
	 * start.
	 */
	private void initMobileContext() {
		final DBContext context = leftFindSingleton(DBContext.class);
		try {
			MobileContext.getInstance().init(new ContextOption() {
				@Override
				public DBProvider getDBProvider() {
					return context;
				}
			});
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Registers an SMS sender and an email sender for captchas. CaptchaSender.reset in stop
	 * removes them.
	 */
	private void registerCaptchaSender() {
		CaptchaSender.registerCaptchaSenders(new CaptchaSMSSender());
		CaptchaSender.registerCaptchaSenders(new CaptchaEmailSender());
	}

	private void registerUserSource() {
		UserSourceFactory.registerUserSource(ManualUserType.KEY);
		UserSourceFactory.registerUserSource(SyncUserType.KEY);
	}

	/**
	 * Registers the default, decision and mobile user product type keys and the default builder
	 * that creates them.
	 */
	private void registerUserProductType() {
		UserProductType.registerUserProductType(DefaultUserProductType.KEY);
		UserProductType.registerUserProductType(DecisionUserProductType.KEY);
		UserProductType.registerUserProductType(MobileUserProductType.KEY);
		UserProductTypeBuilder.register(new DefaultUserProductTypeBuilder());
	}

	/**
	 * Registers four backup modules: config, jar, cluster jar and plugins.
	 */
	private void registerBackupModule() {
		BaseModuleBackup.register(new ConfigBackup());
		BaseModuleBackup.register(new JarBackup());
		BaseModuleBackup.register(new JarBackupCluster());
		BaseModuleBackup.register(new PluginsBackup());
	}

	/**
	 * Registers one delete handler for normal entries and one for directory entries.
	 */
	private void registerEntryDelete() {
		BaseEntryDelete.registerEntryDelete(new NormalEntryDelete());
		BaseEntryDelete.registerEntryDelete(new DirectoryEntryDelete());
	}

	private void registerEntrySearchType() {
		BaseEntrySearchType.registerEntrySearchType(new EntrySearchType());
		BaseEntrySearchType.registerEntrySearchType(new FavoriteNodeSearchType());
	}

	/**
	 * Registers the default and the all-open expansion types. stop clears them through
	 * BaseExpansionType.reset.
	 */
	private void registerExpansionType(){
		BaseExpansionType.registerExpansionType(DefaultExpansionType.KEY);
		BaseExpansionType.registerExpansionType(AllOpenExpansionType.KEY);
	}

	/**
	 * Registers the password, role privilege and digital signature template auth types.
	 */
	private void registerTemplateAuthType() {
		TemplateAuthType.registerTemplateAuthType(PasswordTemplateAuthType.TYPE);
		TemplateAuthType.registerTemplateAuthType(RolePrivilegeTemplateAuthType.TYPE);
		TemplateAuthType.registerTemplateAuthType(DigitalSignTemplateAuthType.TYPE);
	}

	/**
	 * Registers one privilege processor per role kind: department post, custom role, user and
	 * post.
	 */
	private void registerRolePrivilegeProcessor() {
		RoleTypePrivilegeProcessFactory.registerProcessor(new DepartmentPostPrivilegeProcessor());
		RoleTypePrivilegeProcessFactory.registerProcessor(new CustomRolePrivilegeProcessor());
		RoleTypePrivilegeProcessFactory.registerProcessor(new UserPrivilegeProcessor());
		RoleTypePrivilegeProcessFactory.registerProcessor(new PostPrivilegeProcessor());
	}

	private void registerInternalPrivilegeType() {
		RoleTypePrivilegeProcessFactory.registerInternalPrivilegeType(new EntryPrivilegeType());
		RoleTypePrivilegeProcessFactory.registerInternalPrivilegeType(new HomePagePrivilegeType());
		RoleTypePrivilegeProcessFactory.registerInternalPrivilegeType(new DecisionManagePrivilegeType());
	}

	private void registerExternalPrivilegeType() {
		RoleTypePrivilegeProcessFactory.registerExternalPrivilegeType(CustomRoleGradeAuthPrivilegeType.KEY);
		RoleTypePrivilegeProcessFactory.registerExternalPrivilegeType(DepRoleGradeAuthPrivilegeType.KEY);
		RoleTypePrivilegeProcessFactory.registerExternalPrivilegeType(ConnectionAuthPrivilegeType.KEY);
	}

	private void registerEntityTypes() {
		RoleTypePrivilegeProcessFactory.registerEntryEntityTypes(3);
		RoleTypePrivilegeProcessFactory.registerEntryEntityTypes(5);
	}

	/**
	 * Starts the timeout session recorder, installs the reminder, and maps each of the four
	 * TimeoutSessionType values to the exception used for its tips. A failure to start the removal
	 * job is logged with its message, and the earlier registrations stay in place.
	 */
	private void registerTimeoutSession() {
		TimeoutSessionRecorder.start();
		TimeoutSessionInfoProvider.setTimeoutSessionInfoReminder(new TimeoutSessionInfoReminderImpl());
		TimeoutSessionTipsProvider.register(TimeoutSessionType.DEFAULT, new TimeoutDefaultSessionException());
		TimeoutSessionTipsProvider.register(TimeoutSessionType.ADMIN_DELETE, new TimeoutAdminDeleteSessionException());
		TimeoutSessionTipsProvider.register(TimeoutSessionType.INTELLI_RELEASE, new TimeoutIntelliSessionException());
		TimeoutSessionTipsProvider.register(TimeoutSessionType.LIFECYCLE_END, new TimeoutLifecycleSessionException());
		try {
			RemoveTimeoutSessionJob.start();
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error("Remove timeout session job start failed "+e.getMessage(),e);
		}
	}

	/**
	 * Registers the minor and major GC types with GcTypeFactory. stop clears them through
	 * GcTypeFactory.reset.
	 */
	private void registerGcEvent() {
		GcTypeFactory.registerGcType(new MinorGc());
		GcTypeFactory.registerGcType(new MajorGc());
	}

	/**
	 * Registers the default GC check action with SystemGcCheckActionContext.
	 */
	private void registerGcAction(){
		SystemGcCheckActionContext.registerAction(new SystemGcCheckActionDefaultImpl());
	}

	/**
	 * Registers the internal builders with TransferDataFactory, then adds link, homepage and
	 * directory builders to TransferInternalDataFactory.
	 */
	private void registerTransferDataBuilders(){
		TransferDataFactory.register(new TransferInternalDataBuilders());
		TransferInternalDataFactory.register(new TransferLinkDataBuilder());
		TransferInternalDataFactory.register(new TransferHomepageDataBuilder());
		TransferInternalDataFactory.register(new TransferDirectoryDataBuilder());
	}

	/**
	 * Both timers share one try block. If the slider verification timer throws, the log job is
	 * never started, and only the error is logged.
	 */
	private void initServiceTimer() {
		try {
			SliderVerificationService.getInstance().initTimer();
			LogService.getInstance().initLogJob(LogService.getInstance().getLogConfig());
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * Contributes extension points before start runs. These are metric message classes, decision
	 * DB entity classes, socket.io event, connect and disconnect handlers, Spring scan packages
	 * and cluster tickets.
	 */
	public void prepare() {
		// Metric message types for operations, login, lock and logout are added under
		// MetricKey.KEY.
		addMutable(MetricKey.KEY, OperateMessage.class, LoginMessage.class, LockMessage.class, LogoutMessage.class);
		// Decision database entity classes are added under DecisionDBEntityKey.Key.
		addMutable(DecisionDBEntityKey.Key, BackupNodeEntity.class, MessageEntity.class, SystemMessageEntity.class, MobileMessageEntity.class, LoginDetailInfoEntity.class, FavoriteEntryEntity.class, BlockIpEntity.class, LoginLockEntity.class, MobileDeviceEntity.class, InternationalEntity.class, LabelEntity.class, LabelIndexEntity.class);
		// Handles the refreshToken socket event. Acks an empty map when no old token is given;
		// otherwise acks whatever LoginService.refreshToken returns for the old token, requested
		// timeout and client.
		addMutable(EventKey.KEY, EventHolder.build("refreshToken", RefreshTokenBean.class, new DataListener<RefreshTokenBean>() {
			@Override
			public void onData(SocketIOClient client, RefreshTokenBean data, AckRequest ackSender) throws Exception {
				// An empty or missing old token gives an empty HashMap ack instead of a refresh
				// attempt.
				if (StringUtils.isEmpty(data.getOldToken())) {
					ackSender.sendAckData(new HashMap<String, String>());
				} else {
					ackSender.sendAckData(LoginService.getInstance().refreshToken(data.getOldToken(), data.getTokenTimeOut(), client));
				}
			}
		}));

		//集群监控cpu
		registerWsEventWithAuthority("cpuInfo", String.class, new AuthenticListener<String>(new String[]{"decision-management-maintenance"}) {

			// Registered through registerWsEventWithAuthority with the authority string it is
			// given. Replies with the real-time CPU info for the requested status wrapped in
			// Response.ok.
			@Override
			public void onEvent(SocketIOClient client, String status, AckRequest ackSender) throws Exception {
				ackSender.sendAckData(Response.ok(FineSystemMonitorController.getInstance().getRealTimeCPUInfo(status)));
			}
		});
		//集群监控内存
		registerWsEventWithAuthority("memoryInfo", String.class, new AuthenticListener<String>(new String[]{"decision-management-maintenance"}) {

			// Same as cpuInfo, returning real-time memory info for the given status.
			@Override
			public void onEvent(SocketIOClient client, String status, AckRequest ackSender) throws Exception {
				ackSender.sendAckData(Response.ok((FineSystemMonitorController.getInstance().getRealTimeMemoryInfo(status))));
			}
		});

		//数据连接状态管理
		registerWsEventWithAuthority("getConnectionStatus", String.class, new AuthenticListener<String>(new String[]{"decision-management-connection"}) {

			// Opens a data connection for the caller. The connection name arrives Base64 encoded
			// and is decoded first, and the client's session id is passed along so disconnect can
			// shut the connection later.
			@Override
			public void onEvent(SocketIOClient client, String connectionName, AckRequest ackSender) throws Exception {
				String username = WebServiceUtils.getUsernameFromSocketIOClient(client);
				// With no user name on the socket, nothing is opened and no ack is sent.
				if (!StringUtils.isEmpty(username)) {
					try {
						ConnectionService.getInstance().openConnection(username, WebServiceUtils.getBase64DecodeStr(connectionName), client.getSessionId().toString());
					} catch (IntelligenceRuntimeException e) {
						ackSender.sendAckData(Response.error(e.errorCode(), e.getMessage()));
						return;
					}
					ackSender.sendAckData(Response.success());
				}
			}
		});

		//数据连接关闭状态管理
		registerWsEventWithAuthority("shutdownConnectionStatus", String.class, new AuthenticListener<String>(new String[]{"decision-management-connection"}) {

			// Shuts every data connection opened for this client's session id. The data payload is
			// ignored and no ack is sent.
			@Override
			public void onEvent(SocketIOClient client, String data, AckRequest ackSender) throws Exception {
				ConnectionService.getInstance().shutdownConnectionByClient(client.getSessionId().toString());
			}
		});


		// Connect handler. Rejects a handshake whose URL parameter names contain "$" and rejects
		// tokens with SQL characters. For a valid token, it records the session and pushes unread
		// and untoast messages to the client.
		addMutable(ConnectKey.KEY, ConnectHolder.build(new ConnectListener() {
			@Override
			public void onConnect(SocketIOClient client) {
				checkParamKeySet(client);

				// The token is read from the client's handshake by WebServiceUtils before any
				// login lookup.
				String token = WebServiceUtils.getTokenFromSocketIOClient(client);

				if (WebServiceUtils.containSQLChars(token)) {
					throw new SpecialCharProhibitException();
				}

				// isIllegalToken already looks the token up and compares it with the JWT subject.
				// The bean is fetched again here to get the user name.
				if (!isIllegalToken(token)) {
					StateHubService service = StateHubManager.applyForService("login");
					try {
						LoginClientBean loginClientBean = service.get(token);
						final String username = loginClientBean.getUsername();
						// When the stored bean has no user name, no session mapping is made and no
						// messages are sent, but the client stays connected.
						if (username != null) {
							// Maps session id to token, with the user name as alias, so that user
							// name can be used to find the entry. The disconnect handler deletes
							// this entry by the same session id.
							getWebSocketStateHubService().put(client.getSessionId().toString(), token, new Converter<String>() {
								@Override
								public String[] createAlias(String content) {
									return new String[]{username};
								}
							});
							client.sendEvent("unread", MessageService.getInstance().getUnreadMessages(username));
							client.sendEvent("untoast", MessageService.getInstance().getUntoastMessages(username));
							// 通过cookie登录的方式需要在通过websocket连接携带token 当前用户名 有效时间返回
							if (ServerConfig.getInstance().isTokenFromCookie()) {
								LoginClientBean tokenBean = DecisionStatusService.loginStatusService().get(token);
								long validity = tokenBean.getValidity();
								client.sendEvent("connectSuccess", new LoginResponseInfoBean(token, username, validity));
							}
						}

					} catch (Exception e) {
						FineLoggerFactory.getLogger().error(e.getMessage(), e);
					}
				} else {
					// The client is disconnected before the exception is thrown, so an invalid
					// token never stays connected.
					client.disconnect();
					throw new LoginInfoNotAvailableException();
				}
			}
		}));

		// Cleans up by session id. It removes the token mapping made on connect and shuts the data
		// connections opened through getConnectionStatus. Errors are logged only.
		addMutable(DisconnectKey.KEY, DisconnectHolder.build(new DisconnectListener() {
			@Override
			public void onDisconnect(SocketIOClient client) {
				try {
					getWebSocketStateHubService().delete(client.getSessionId().toString());
					ConnectionService.getInstance().shutdownConnectionByClient(client.getSessionId().toString());
				} catch (Exception e) {
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
			}
		}));

		//spring scan path
		addMutable(ServerStartupKey.SPRING_SCAN_PATH,
				"com.fr.web.controller",
				"com.fr.decision.webservice.exception"
		);

		// 集群
		addMutable(ClusterTicketKey.KEY, PluginStoreConstants.getClusterTicket());
		// Three tickets are added under the same ClusterTicketKey: the plugin store's, the plugin
		// resource loader's and the UPM resource loader's.
		addMutable(ClusterTicketKey.KEY,PluginResourceLoader.getClusterTicket());
		addMutable(ClusterTicketKey.KEY,UpmResourceLoader.getClusterTicket());
	}

	/**
	 * Looks up the socket state hub service on each call rather than caching it.
	 */
	private StateHubService getWebSocketStateHubService(){
		return StateHubManager.applyForService("fine_web_socket_service");
	}

	/**
	 * Returns true when the token must be refused. That is the case when the login service is
	 * null, the token is empty, JwtUtils.checkJWTExpired returns false, the stored login bean is
	 * missing, or the stored user name differs from the JWT subject. Example: a token whose
	 * subject is "alice" but whose stored bean says "bob" is illegal.
	 */
	private boolean isIllegalToken(String token) {
		StateHubService service = StateHubManager.applyForService("login");
		if (service != null && !StringUtils.isEmpty(token) && JwtUtils.checkJWTExpired(token)) {
			try {
				LoginClientBean loginClientBean = service.get(token);
				return loginClientBean == null || !StringUtils.equals(loginClientBean.getUsername(),
						JwtUtils.parseJWT(token).getSubject());
			} catch (Exception e) {
				// Any failure in the lookup or JWT parse is treated as illegal, so errors fail
				// closed.
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				return true;
			}
		} else {
			return true;
		}
	}


	/**
	 * Registers the listener on topic for payloads of the given type. The first class is always
	 * String.class, and T only ties the type argument to the call.
	 */
	private <T> void registerWsEventWithAuthority(String topic, Class<T> type, final MultiTypeEventListener listener) {
		addMutable(MultiTypeEventKey.KEY, new MultiTypeEventHolder(topic, listener, String.class, type));
	}

	/**
	 * Throws SpecialCharProhibitException if any URL parameter name has a "$". Only names are
	 * checked, not values, and an empty parameter map passes.
	 */
	private void checkParamKeySet(SocketIOClient client) {
		// 连接参数名中不允许出现"$"
		Map<String, List<String>> params = client.getHandshakeData().getUrlParams();
		Set<String> paramsSet = params.keySet();
		for (String param : paramsSet) {
			if (param.contains("$")) {
				throw new SpecialCharProhibitException();
			}
		}
	}

	/**
	 * Kicks out users on KickOutUserEvent. It logs them out through FineLoginController with the
	 * given exception and terminal, then closes every pooled session whose web context user name
	 * is in the list. Sessions without a web context are kept. An empty or null name array does
	 * nothing, and errors are logged.
	 */
	private void kickOutUser() {
		listenEvent(KickOutUserEvent.KickOutUser, new Listener<KickOutConfig>() {
			@Override
			public void on(Event event, KickOutConfig param) {
				try {
					if (ArrayUtils.isNotEmpty(param.getUserNames())) {
						// The array is wrapped as a list so the session filter below can use
						// contains.
						final List<String> lastUserNameList = Arrays.asList(param.getUserNames());
						FineLoginController.getInstance().kickOutUsers(lastUserNameList, param.getException(), param.getTerminal());
						SessionPoolManager.closeSessionsInCondition(new Filter<SessionProvider>() {
							@Override
							public boolean accept(SessionProvider object) {
								WebContextProvider context = object.getWebContext();
								if (context != null) {
									return lastUserNameList.contains(context.getUserName());
								} else {
									return false;
								}
							}
						});
					}
				} catch (Exception e) {
					FineLoggerFactory.getLogger().error(e.getMessage(), e);
				}
			}
		});
	}
	/**
	 * At the start of each request, HyperlinkTokenSaveHelper is prepared, ready for
	 * saveHyperLinkToken at request end.
	 */
	private void registerRequestBeginEvent() {
		listenEvent(RequestBeginEndEvent.REQUEST_BEGIN, new Listener<RequestBeginEndEventInfo>() {
			@Override
			public void on(Event event, RequestBeginEndEventInfo param) {
				HyperlinkTokenSaveHelper.getInstance().prepare();
			}
		});
	}

	/**
	 * At request end, the hyperlink token gathered since REQUEST_BEGIN is saved. A failure logs a
	 * fixed message without the exception.
	 */
	private void registerRequestEndEvent() {
		listenEvent(RequestBeginEndEvent.REQUEST_END, new Listener<RequestBeginEndEventInfo>() {
			@Override
			public void on(Event event, RequestBeginEndEventInfo parma) {
				try {
					HyperlinkTokenSaveHelper.getInstance().saveHyperLinkToken();
				}catch (Exception e){
					FineLoggerFactory.getLogger().error("Save hyperlinkToken failed!");
				}
			}
		});
	}

	/**
	 * Passes each login result to every LogInOutEventProvider. A provider that throws has its
	 * message logged, and the loop moves on to the next one.
	 */
	private void registerLoginEvent() {
		listenEvent(LogInOutEvent.LOGIN, new Listener<LogInOutResultInfo>() {
			@Override
			public void on(Event event, LogInOutResultInfo param) {
				Set<LogInOutEventProvider> providerSet = ExtraDecisionClassManager.getInstance().getArray("LogInOutEventProvider");
				if (!providerSet.isEmpty()) {
					for (LogInOutEventProvider provider : providerSet) {
						try {
							provider.loginAction(param);
						} catch (Exception e) {
							FineLoggerFactory.getLogger().error(e.getMessage());
						}

					}
				}
			}
		});
	}

	/**
	 * Adds two LOGOUT listeners. The first writes the redirect URL as the JSON response body, and
	 * the second closes the user's matching sessions.
	 */
	private void registerLogoutEvent() {
		listenEvent(LogInOutEvent.LOGOUT, new Listener<LogInOutResultInfo>() {
			@Override
			public void on(Event event, LogInOutResultInfo param) {
				// The default redirect is the rendered login page path. If rendering fails, the
				// empty catch leaves redirectLogin as an empty string, which a provider may still
				// replace.
				String redirectLogin = "";
				try {
					redirectLogin = TemplateUtils.render("${fineServletURL}/login");
				} catch (Exception e) {
				}
				Set<LogInOutEventProvider> providerSet = ExtraDecisionClassManager.getInstance().getArray("LogInOutEventProvider");
				if (!providerSet.isEmpty()) {
					for (LogInOutEventProvider provider : providerSet) {
						try {
							String surl = provider.logoutAction(param);
							// A provider's non-empty URL replaces the current value, so the last
							// non-empty one wins. Example: the default, then "" from A, then
							// "/sso" from B gives "/sso".
							redirectLogin = StringUtils.isEmpty(surl) ? redirectLogin : surl;
						} catch (Exception e) {
							FineLoggerFactory.getLogger().error(e.getMessage());
						}
					}
				}
				HttpServletResponse response = param.getResponse();
				try {
					// The JSON body is Response.ok with the redirect URL, sent in the server
					// charset. A write failure is only logged.
					response.setContentType("application/json;charset=" + ServerConfig.getInstance().getServerCharset());
					WebUtils.printAsString(response, new ObjectMapper().writeValueAsString(Response.ok(redirectLogin)));
				} catch (Exception e){
					FineLoggerFactory.getLogger().error(e.getMessage());
				}
			}
		});
		// Closes only pooled sessions whose user name, address and browser all equal the
		// logging-out request's, so the same user's sessions from another IP or browser remain
		// open.
		listenEvent(LogInOutEvent.LOGOUT, new Listener<LogInOutResultInfo>() {
			@Override
			public void on(Event event, LogInOutResultInfo param) {
				final String userName = param.getUsername();
				final HttpServletRequest request = param.getRequest();
				final String ip = WebServiceUtils.getIpInfoFromRequest(request);
				// The browser string is resolved from the request so it can be compared with the
				// stored context's browser value.
				final String browser = Browser.resolve(request).toString();
				SessionPoolManager.closeSessionsInCondition(new Filter<SessionProvider>() {
					@Override
					public boolean accept(SessionProvider object) {
						WebContextProvider context = object.getWebContext();
						if (context != null) {
							// 关闭同一用户、IP和浏览器的session
							return StringUtils.equals(userName, context.getUserName())
									&& StringUtils.equals(ip, context.getAddress())
									&& StringUtils.equals(browser, context.getBrowser());
						} else {
							return false;
						}
					}
				});
			}
		});
	}

	/**
	 * Gives each MessageEventProvider the message as a plain map. It returns early when there are
	 * none, so with no providers no serialization happens.
	 */
	private void registerMessageEvent() {
		listenEvent(MessageEvent.HANDLE, new Listener<Message>() {
			@Override
			public void on(Event event, Message param) {
				try {
					Set<MessageEventProvider> providerSet = ExtraDecisionClassManager.getInstance().getArray("MessageEventProvider");
					if (providerSet.isEmpty()) {
						return;
					}
					ObjectMapper mapper = new ObjectMapper();
					// A Jackson round trip turns the Message bean into a Map of its JSON
					// properties.
					Map<String, Object> msgMap = mapper.readValue(mapper.writeValueAsString(param), Map.class);
					for (MessageEventProvider provider : providerSet) {
						try {
							// Each provider gets its own HashMap copy, so top-level changes made
							// by one provider do not reach the next. Nested values are still
							// shared because the copy is shallow.
							provider.handleMessage(new HashMap<>(msgMap));
						} catch (Exception e) {
							FineLoggerFactory.getLogger().error(e.getMessage());
						}
					}
				}catch (Exception e){
					FineLoggerFactory.getLogger().error(e.getMessage());
				}
			}
		});
	}

	/**
	 * Before decision init, each DecisionInitEventProvider's before hook is called with the
	 * request. A provider failure is logged and the loop continues.
	 */
	private void registerBeforeInitEvent() {
		listenEvent(DecisionInitEvent.Before, new Listener<HttpServletRequest>() {
			@Override
			public void on(Event event, HttpServletRequest param) {
				Set<DecisionInitEventProvider> providerSet = ExtraDecisionClassManager.getInstance().getArray("DecisionInitEventProvider");
				// This check is on null, unlike the isEmpty checks in the login and message
				// listeners.
				if(providerSet != null) {
					for (DecisionInitEventProvider provider : providerSet) {
						try {
							provider.before(param);
						} catch (Exception e) {
							FineLoggerFactory.getLogger().error(e.getMessage());
						}
					}
				}
			}
		});
	}

	/**
	 * For each cache listed in the event, the decision cache manager refreshes that cache's key.
	 * The listener does no null check on the list.
	 */
	private void registerDecisionCacheRefreshEvent() {
		listenEvent(DecisionCacheRefreshEvent.REFRESH, new Listener<DecisionCacheRefreshInfo>() {
			@Override
			public void on(Event event, DecisionCacheRefreshInfo param) {
				List<DecisionLoadingCache> loadingCacheList = param.getCacheToRefresh();
				for(DecisionLoadingCache cache:loadingCacheList){
					DecisionCacheProxy.getInstance().getDecisionCacheManager().refresh(cache.getKey());
				}
			}
		});
	}

	/**
	 * Adds four POST rate limits in DROP mode, each with a window of one day. Both cluster file
	 * service and FTP test use the FTP test token limit, cluster status uses the Redis test limit,
	 * and WMS layer uses the WMS limit, all read from configuration when start runs.
	 */
	private void registerURLLimit(){
		URLRateLimiterInterceptor.getInstance().addRateLimiter("/{version}/cluster/file/service", URLRateLimiterInterceptor.RequestMethod.POST, URLRateLimiterInterceptor.LimitType.DROP,UrlTokenLimiterConfig.getInstance().getFtpTestTokenlimiter(),1, TimeUnit.DAYS);
		URLRateLimiterInterceptor.getInstance().addRateLimiter("/{version}/schedule/task/ftp/test", URLRateLimiterInterceptor.RequestMethod.POST, URLRateLimiterInterceptor.LimitType.DROP,UrlTokenLimiterConfig.getInstance().getFtpTestTokenlimiter(),1, TimeUnit.DAYS);
		URLRateLimiterInterceptor.getInstance().addRateLimiter("/{version}/map/layer/WMSLayer", URLRateLimiterInterceptor.RequestMethod.POST, URLRateLimiterInterceptor.LimitType.DROP,WmsLayerUrlLimiterConfig.getInstance().getWmsLimiter(),1, TimeUnit.DAYS);
		URLRateLimiterInterceptor.getInstance().addRateLimiter("/{version}/cluster/status/service", URLRateLimiterInterceptor.RequestMethod.POST, URLRateLimiterInterceptor.LimitType.DROP,UrlTokenLimiterConfig.getInstance().getRedisTestTokenlimiter(),1, TimeUnit.DAYS);
	}

	/**
	 * Clears all sync user process status held by DecisionStatusService, so nothing is carried
	 * over from an earlier run.
	 */
	private void clearSyncUserStatus() {
		DecisionStatusService.syncUserProcessService().clearAll();
	}

	/**
	 * Registers eight encryption triggers with EncryptionTriggerManager, covering email, database,
	 * BBS, state service, common repo, template auth, WebSocket and passport.
	 */
	private void registerEncryption() {
		EncryptionTriggerManager.getInstance().register(EmailEncryptionTrigger.getInstance());
		EncryptionTriggerManager.getInstance().register(DatabaseEncryptionTrigger.getInstance());
		EncryptionTriggerManager.getInstance().register(BBSEncryptionTrigger.getInstance());
		EncryptionTriggerManager.getInstance().register(StateServiceEncryptionTrigger.getInstance());
		EncryptionTriggerManager.getInstance().register(CommonRepoEncryptionTrigger.getInstance());
		EncryptionTriggerManager.getInstance().register(TemplateAuthEncryptionTrigger.getInstance());
		EncryptionTriggerManager.getInstance().register(WebSocketEncryptionTrigger.getInstance());
		EncryptionTriggerManager.getInstance().register(PassportEncryptionTrigger.getInstance());
	}

	/**
	 * 初始化前端加密种子和SM4密钥
	 */
	private void initFrontSeed() {
		// Initialises the front-end encryption seed, then the SM4 key, both in SecurityConfig.
		SecurityConfig.getInstance().initFrontSeed();
		SecurityConfig.getInstance().initSM4Key();
	}

	/**
	 * Registers the request checker, the hyperlink checker, and redirect and non-redirect
	 * interceptor actions. stop clears them through PreHandlerFactory.reset.
	 */
	private void registerRequestCheckers() {
		PreHandlerFactory.getInstance().registerRequestCheckers(new DecisionRequestChecker());
		PreHandlerFactory.getInstance().registerHyperlinkChecker(new DecisionEntryHyperlinkChecker());
		PreHandlerFactory.getInstance().registerRequestInterceptorActions(new RedirectAction());
		PreHandlerFactory.getInstance().registerRequestInterceptorActions(new NonRedirectAction());
	}

	/**
	 * Registers the MobileBI and MobileShow license function points. stop clears the list through
	 * resetFunctionPointList.
	 */
	private void registerMobileFunctionPoints() {
		MobileService.getInstance().registerFunctionPoint(VT4FR.MobileBI);
		MobileService.getInstance().registerFunctionPoint(VT4FR.MobileShow);
	}

	/**
	 * Initialises the connection plugin processor and the data set processor factory. stop resets
	 * neither.
	 */
	private void registerDataSourceProcessors() {
		ConnectionPluginProcessor.KEY.init();
		DataSetProcessorFactory.init();
	}

	/**
	 * When a plugin that contributes an ExtraDecision PassportProvider is forbidden, every stored
	 * passport whose markType is not in Passports.getMarkTypeSet is replaced by a DefaultPassport,
	 * inside an FSConfig configuration update.
	 */
	private void registerPassportEvent() {
		listenEvent(PluginEventType.AfterForbid, new Listener<PluginContext>() {
			@Override
			public void on(Event event, PluginContext contextObject) {
				// The passport map is read before the transaction starts, and the replacements are
				// written through FSConfig.setPassport inside it.
				final Map<String, AbstractPassport> passports = FSConfig.getInstance().getPassports();
				Configurations.update(new WorkerAdaptor(FSConfig.class) {
					@Override
					public void run() {
						passports.forEach((type,passport) -> {
							if (!Passports.getMarkTypeSet().contains(passport.markType())){
								FSConfig.getInstance().setPassport(type, new DefaultPassport());
							}
						});
					}
				});
			}
		}, new Filter<PluginContext>() {
			@Override
			public boolean accept(PluginContext contextObject) {
				// The filter limits the listener to plugin contexts that contain a
				// PassportProvider under ExtraDecision. Other plugin forbids are ignored.
				return contextObject.contain(PluginModule.ExtraDecision,"PassportProvider");
			}
		});
	}

	/**
	 * Has SMSService register its template id, the last step of start before the expansion types.
	 */
	private void registerCommonTemplateId() {
		SMSService.getInstance().registerTemplateId();
	}
}
