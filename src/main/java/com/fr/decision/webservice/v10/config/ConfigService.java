/*
 * Reads and writes the platform's settings through one shared service object: server and WebSocket
 * parameters, mail server, cache, SQL-injection prevention, login and appearance, user data-set
 * sync, alert receivers, cluster redirect, Redis namespace and directory expansion. Each getter
 * copies values out of the matching configuration singletons into a bean, and each setter copies a
 * bean back inside a Worker passed to Configurations.update, whose targets() names every
 * configuration class that the worker writes. Stored passwords are never returned; getters send a
 * mask, and setters keep the stored secret when the mask comes back, otherwise decrypting the
 * transmitted value with TransmissionTool. Some setters validate input first and throw before any
 * write; several also submit an operation record to MetricRegistry.
 */
package com.fr.decision.webservice.v10.config;

import com.fr.base.EmailManager;
import com.fr.base.ServerConfig;
import com.fr.cache.CacheConfiguration;
import com.fr.config.Configuration;
import com.fr.config.DayOfWeek;
import com.fr.config.EmailServerConfig;
import com.fr.config.ServerPreferenceConfig;
import com.fr.data.impl.EscapeSqlHelper;
import com.fr.data.impl.config.LifecycleConfig;
import com.fr.decision.authority.AuthorityContext;
import com.fr.decision.authority.base.constant.type.operation.SyncOperationType;
import com.fr.decision.authority.controller.DefaultAuthorityController;
import com.fr.decision.authority.data.Authority;
import com.fr.decision.base.util.CollectionUtil;
import com.fr.decision.basic.LoginConfig;
import com.fr.decision.basic.SingleLoginMode;
import com.fr.decision.config.APILimitConfig;
import com.fr.decision.config.AppearanceConfig;
import com.fr.decision.config.ClusterExceptionWarningConfig;
import com.fr.decision.config.DataUpdateMsgConfig;
import com.fr.decision.config.DirectoryConfig;
import com.fr.decision.config.Encryption;
import com.fr.decision.config.EncryptionConfig;
import com.fr.decision.config.FSConfig;
import com.fr.decision.config.LoginVerificationConfig;
import com.fr.decision.config.PasswordStrategyConfig;
import com.fr.decision.config.PreventSqlInjConfig;
import com.fr.decision.config.PrewarningConfig;
import com.fr.decision.config.Proxys;
import com.fr.decision.config.UserDataSetConfig;
import com.fr.decision.fun.LoginPageProvider;
import com.fr.decision.fun.ThemeVariousProvider;
import com.fr.decision.migration.MigrationContext;
import com.fr.decision.privilege.TransmissionTool;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.config.BasicParamBean;
import com.fr.decision.webservice.bean.config.CacheConfigBean;
import com.fr.decision.webservice.bean.config.ClusterExceptionWarningBean;
import com.fr.decision.webservice.bean.config.ClusterRedirectConfigBean;
import com.fr.decision.webservice.bean.config.CustomCoverIconBean;
import com.fr.decision.webservice.bean.config.DataUpdateMsgBean;
import com.fr.decision.webservice.bean.config.EmailConfigBean;
import com.fr.decision.webservice.bean.config.LifecycleConfigBean;
import com.fr.decision.webservice.bean.config.LoginAppearanceConfigBean;
import com.fr.decision.webservice.bean.config.LoginConfigBean;
import com.fr.decision.webservice.bean.config.LoginPageBean;
import com.fr.decision.webservice.bean.config.PSIConfigBean;
import com.fr.decision.webservice.bean.config.PrewarningConfigBean;
import com.fr.decision.webservice.bean.config.RedisConfigBean;
import com.fr.decision.webservice.bean.config.StyleConfigBean;
import com.fr.decision.webservice.bean.config.ThemeConfigBean;
import com.fr.decision.webservice.bean.entry.DirectoryExpansionBean;
import com.fr.decision.webservice.bean.user.UserDataSetBean;
import com.fr.decision.webservice.bean.user.UserSyncScheduleBean;
import com.fr.decision.webservice.exception.cluster.ClusterRedirectParametersException;
import com.fr.decision.webservice.exception.cluster.RedisNameSpaceException;
import com.fr.decision.webservice.exception.general.FunctionNotSupportException;
import com.fr.decision.webservice.exception.general.SpecialCharProhibitException;
import com.fr.decision.webservice.exception.general.WebsocketSSLConfigException;
import com.fr.decision.webservice.utils.CharLimitType;
import com.fr.decision.webservice.utils.DecisionAPICallLimiterUtils;
import com.fr.decision.webservice.utils.NextDayTicketIssuer;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.entry.expansion.BaseExpansionType;
import com.fr.decision.webservice.v10.register.RegisterService;
import com.fr.file.CacheConfig;
import com.fr.general.CloudCenterConfig;
import com.fr.general.ComparatorUtils;
import com.fr.intelli.record.MetricRegistry;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.StringUtils;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;
import com.fr.transaction.WorkerAdaptor;
import com.fr.web.WebSocketConfig;
import com.fr.web.core.config.ClusterRedirectConfig;
import com.fr.web.socketio.WebSocketProtocol;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Configuration interface, covering standard parameter settings
 */

@EnableMetrics
public class ConfigService {

    /**
     * Holds the single shared service; volatile so that a thread reading it outside the lock sees
     * a fully published object.
     */
    private static volatile ConfigService instance = null;

    /**
     * Lazily builds the service with double-checked locking, so only the first callers ever enter
     * the lock. Callers receive the object returned by Proxys.getProxy, not the bare
     * ConfigService, so every public method is reached through that wrapper.
     */
    public static ConfigService getInstance() {
        if (instance == null) {
            synchronized (ConfigService.class) {
                if (instance == null) {
                    // The second null check inside the lock stops two threads that both passed the
                    // outer check from each building a proxy.
                    instance = Proxys.getProxy(new ConfigService());
                }
            }
        }
        return instance;
    }

    /**
     * Builds the basic-parameter view from the server, preference, migration, cloud-center and
     * WebSocket configurations; nothing is written.
     */
    public BasicParamBean getBasicParam() throws Exception {
        BasicParamBean basicParamBean = new BasicParamBean();
        basicParamBean.setServerCharSet(ServerConfig.getInstance().getServerCharset());
        basicParamBean.setServletPathName(ServerConfig.getInstance().getServletName());
        basicParamBean.setSupportGzip(ServerPreferenceConfig.getInstance().isSupportGzip());
        basicParamBean.setTransferred(MigrationContext.getInstance().isAlreadyTransferred());
        basicParamBean.setCloudCenter(CloudCenterConfig.getInstance().isOnline());
        // The stored DayOfWeek is turned into its configuration value with getConf; setBasicParam
        // turns it back with DayOfWeek.of, so the two must stay in step.
        basicParamBean.setFirstDayOfWeek(ServerPreferenceConfig.getInstance().getFirstDayOfWeek().getConf());

        //WebSocket
        basicParamBean.setUsingProxy(WebSocketConfig.getInstance().isUsingProxy());
        basicParamBean.setRequestPort(WebSocketConfig.getInstance().getRequestPorts());
        basicParamBean.setSocketContext(WebSocketConfig.getInstance().getSocketContext());
        basicParamBean.setProtocol(WebSocketConfig.getInstance().getProtocol().getProtocol());
        basicParamBean.setKeyStore(WebSocketConfig.getInstance().getKeyStore());
        // The real keystore password never leaves the server; a mask is sent only when one is
        // stored, so an empty field tells the client no password is set.
        if (StringUtils.isNotEmpty(WebSocketConfig.getInstance().getKeyStorePassword())) {
            basicParamBean.setKeyStorePassword("********");
        }
        basicParamBean.setKeyStoreFormat(WebSocketConfig.getInstance().getKeyStoreFormat());
        return basicParamBean;
    }

    /**
     * Saves basic and WebSocket parameters. The SSL check runs before the update, so a keystore
     * that cannot be opened throws and nothing at all is written.
     */
    public void setBasicParam(final BasicParamBean basic) throws Exception {
        verifySSLConfig(basic);
        // One worker covers all four configuration classes; a class written in run() but missing
        // from targets() would not be listed for the update.
        Configurations.update(new Worker() {
            @Override
            public void run() {
                ServerConfig.getInstance().setServerCharset(basic.getServerCharSet());
                ServerConfig.getInstance().setServletName(basic.getServletPathName());
                ServerPreferenceConfig.getInstance().setSupportGzip(basic.isSupportGzip());
                // The client sends the day as a number, converted with DayOfWeek.of; it is the
                // inverse of the getConf call in getBasicParam.
                ServerPreferenceConfig.getInstance().setFirstDayOfWeek(DayOfWeek.of(basic.getFirstDayOfWeek()));
                CloudCenterConfig.getInstance().setOnline(basic.isCloudCenter());

                MetricRegistry.getMetric().submit(
                        OperateMessage.build("Dec-Manage_PlatformModule", "Dec-System_Normal",
                                "Dec-System_Normal_Param", "Dec-Log_Update"));

                //WebSocket
                WebSocketConfig.getInstance().setUsingProxy(basic.isUsingProxy());
                WebSocketConfig.getInstance().setRequestPorts(basic.getRequestPort());
                WebSocketConfig.getInstance().setSocketContext(basic.getSocketContext());
                // The protocol arrives as its string form and is parsed back into a
                // WebSocketProtocol, the same string that getBasicParam sends out.
                WebSocketConfig.getInstance().setProtocol(WebSocketProtocol.parse(basic.getProtocol()));
                WebSocketConfig.getInstance().setKeyStore(basic.getKeyStore());
                // Only a non-mask value is decrypted and overwrites the password, whatever the
                // protocol. Sending back the mask from getBasicParam keeps the existing one.
                if(!WebServiceUtils.isDefaultPassword(basic.getKeyStorePassword())){
                    WebSocketConfig.getInstance().setKeyStorePassword(TransmissionTool.decrypt(basic.getKeyStorePassword()));
                }
                WebSocketConfig.getInstance().setKeyStoreFormat(basic.getKeyStoreFormat());
            }

            // Names the configurations this worker changes: ServerConfig, CloudCenterConfig,
            // ServerPreferenceConfig and WebSocketConfig.
            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{ServerConfig.class, CloudCenterConfig.class, ServerPreferenceConfig.class,
                        WebSocketConfig.class};
            }
        });
    }

    /**
     * Verify the SSL Configuration. If the configuration is not correct, exception will be thrown.
     * @param bean: SSL configuration
     */
    public void verifySSLConfig(BasicParamBean bean) throws Exception {
        // Checks only when a keystore path is given and the protocol string equals the SSL
        // protocol's; any other protocol or an empty path passes without touching the file system.
        if(StringUtils.isNotEmpty(bean.getKeyStore()) &&
                StringUtils.equals(bean.getProtocol(), WebSocketProtocol.SSL.getProtocol())) {
            // The path is opened as a local file; try-with-resources closes the stream whether or
            // not loading succeeds.
            try (FileInputStream in = new FileInputStream(new File(bean.getKeyStore()))) {
                // The keystore type comes from the client-chosen format, so an unknown format
                // fails here and ends up as the SSL config exception.
                KeyStore store = KeyStore.getInstance(bean.getKeyStoreFormat());
                String password;
                // Picks the password the way setBasicParam will store it: a transmitted value is
                // decrypted, while the mask means the already stored password is used to open the
                // new file.
                if (!WebServiceUtils.isDefaultPassword(bean.getKeyStorePassword())) {
                    password = TransmissionTool.decrypt(bean.getKeyStorePassword());
                } else {
                    password = WebSocketConfig.getInstance().getKeyStorePassword();
                }
                // Loading with the wrong password, a corrupt file or a missing file throws; a null
                // password also throws on toCharArray, and all of these land in the catch.
                store.load(in, password.toCharArray());
            }catch (Exception e){
                // Every failure is reported as the same WebsocketSSLConfigException, so the
                // original cause is not passed on to the caller.
                throw new WebsocketSSLConfigException();
            }
        }
    }

    /**
     * Copies mail server settings into a bean; the stored password is replaced by the mask
     * whenever one exists.
     */
    public EmailConfigBean getEmailConfig() throws Exception {
        EmailConfigBean bean = new EmailConfigBean();
        bean.setHost(EmailServerConfig.getInstance().getMailHost());
        bean.setPort(EmailServerConfig.getInstance().getPort());
        bean.setEncryption(EmailServerConfig.getInstance().getEncryptionMethod());
        // Only a non-empty stored password produces the mask, so the client can tell a blank
        // password from a hidden one.
        if (StringUtils.isNotEmpty(EmailServerConfig.getInstance().getPassword())) {
            bean.setPassword("********");
        }
        bean.setUsername(EmailServerConfig.getInstance().getUser());
        bean.setToAddress(EmailServerConfig.getInstance().getToEmailAddress());
        bean.setFromAddress(EmailServerConfig.getInstance().getFromEmailAddress());

        return bean;
    }

    /**
     * Saves the mail server settings and then resets the shared EmailManager's mail properties
     * inside the same worker, so later mail uses the new values.
     */
    public void setEmailConfig(final EmailConfigBean email) throws Exception {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                EmailServerConfig.getInstance().setMailHost(email.getHost());
                EmailServerConfig.getInstance().setPort(email.getPort());
                // When WebServiceUtils.isDefaultPassword accepts the incoming value, as for the
                // mask from getEmailConfig, the stored password stays; any other value is
                // decrypted and replaces it.
                if (!WebServiceUtils.isDefaultPassword(email.getPassword())) {
                    EmailServerConfig.getInstance().setPassword(TransmissionTool.decrypt(email.getPassword()));
                }
                EmailServerConfig.getInstance().setUser(email.getUsername());
                EmailServerConfig.getInstance().setEncryptionMethod(email.getEncryption());
                EmailServerConfig.getInstance().setFromEmailAddress(email.getFromAddress());
                EmailServerConfig.getInstance().setToEmailAddress(email.getToAddress());
                // Runs after every field has been written, so the reset picks up the complete new
                // settings rather than a mix of old and new.
                EmailManager.getInstance().resetMailProperties();

                MetricRegistry.getMetric().submit(
                        OperateMessage.build("Dec-Manage_PlatformModule", "Dec-User_Email",
                                "Dec-Mail_Account", "Dec-Log_Update"));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{EmailServerConfig.class};
            }
        });
    }

    /**
     * Sends a test mail with the submitted settings without saving them; a fresh EmailManager is
     * built so the shared one and the stored configuration are left untouched.
     */
    public void testEmailConnection(EmailConfigBean bean, Locale locale) throws Exception {
        // Rejects calls that come faster than the configured interval in seconds, keyed by its own
        // name so other limited APIs do not share the counter.
        DecisionAPICallLimiterUtils.callFreqCheck("testEmailConnectionFreq", TimeUnit.SECONDS,
                APILimitConfig.getInstance().getCallInterval());
        // Also caps the total number of calls per one-day window at the configured maximum; both
        // checks run before any mail work, so a rejected call sends nothing.
        DecisionAPICallLimiterUtils.callMaxCheck("testEmailConnectionMax", APILimitConfig.getInstance()
                .getMaxCallCount(), TimeUnit.DAYS, 1L, new NextDayTicketIssuer());

        EmailManager manager = new EmailManager();
        manager.setMailHost(bean.getHost());
        manager.setPort(bean.getPort());
        manager.setEncryptionMethod(bean.getEncryption());
        manager.setUser(bean.getUsername());
        // The mask means the password on file is used, letting an administrator test edited
        // settings without retyping it; otherwise the transmitted value is decrypted.
        if (WebServiceUtils.isDefaultPassword(bean.getPassword())) {
            manager.setPassword(EmailServerConfig.getInstance().getPassword());
        } else {
            manager.setPassword(TransmissionTool.decrypt(bean.getPassword()));
        }
        manager.setFromEmailAddress(bean.getFromAddress());
        // The test mail goes to the bean's recipient and is localized with the caller's locale;
        // failures propagate to the caller as exceptions.
        manager.sendTestMail(bean.getToAddress(), locale);
    }

    /**
     * Reports the shared data-set cache limits from the database cache configuration held by
     * CacheConfig.
     */
    public CacheConfigBean getCacheConfig() throws Exception {
        CacheConfigBean cacheConfigBean = new CacheConfigBean();

        cacheConfigBean.setSharingDataSetMax(CacheConfig.getInstance().getDbConfig().getMaxElementsInMemory());
        // The eviction policy is sent as its toString form, which setCacheConfig passes back to
        // setMemoryStoreEvictionPolicy.
        cacheConfigBean.setCachePrinciple(CacheConfig.getInstance().getDbConfig()
                .getMemoryStoreEvictionPolicy().toString());
        cacheConfigBean.setIdleMax(CacheConfig.getInstance().getDbConfig().getTimeToIdleSeconds());
        cacheConfigBean.setLiveMax(CacheConfig.getInstance().getDbConfig().getTimeToLiveSeconds());

        return cacheConfigBean;
    }

    /**
     * Tells whether templates are reloaded every time instead of being served from cache.
     */
    public boolean getCacheReloadTemplate() throws Exception {
        return CacheConfig.getInstance().isAlwaysReloadTpl();
    }

    /**
     * Stores the always-reload flag and logs it as opened or closed depending on the new value.
     */
    public void setCacheReloadTemplate(final boolean reload) throws Exception {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                CacheConfig.getInstance().setAlwaysReloadTpl(reload);
                MetricRegistry.getMetric().submit(
                        OperateMessage.build("Dec-Manage_PlatformModule", "Dec-System_Cache",
                                "Dec-System-Always_Reload_Template", reload ? "Dec-Log_Open" : "Dec-Log_Close"));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{CacheConfig.class};
            }
        });
    }

    /**
     * Replaces the database cache configuration as a whole rather than editing the current one.
     */
    public void setCacheConfig(final CacheConfigBean bean) throws Exception {

        Configurations.update(new Worker() {
            @Override
            public void run() {
                // A new CacheConfiguration is filled from the bean, so any setting the bean does
                // not carry takes whatever a new object holds, not the previous stored value.
                CacheConfiguration cacheConfiguration = new CacheConfiguration();
                cacheConfiguration.setMaxElementsInMemory(bean.getSharingDataSetMax());
                cacheConfiguration.setMemoryStoreEvictionPolicy(bean.getCachePrinciple());
                cacheConfiguration.setTimeToIdleSeconds(bean.getIdleMax());
                cacheConfiguration.setTimeToLiveSeconds(bean.getLiveMax());

                // Swapping in the whole object is what makes the new limits visible through
                // CacheConfig.getInstance().getDbConfig().
                CacheConfig.getInstance().setDbConfig(cacheConfiguration);

                MetricRegistry.getMetric().submit(
                        OperateMessage.build("Dec-Manage_PlatformModule", "Dec-System_Cache",
                                "Dec-System-Cache_Dataset_Share", "Dec-Log_Update"));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{CacheConfig.class};
            }
        });
    }

    /**
     * Gathers both SQL-injection features: the forbidden-keyword switch with selected, custom and
     * unselected words, and the special-character escaping switch with its three character lists.
     */
    public PSIConfigBean getPSIConfig() {
        final PSIConfigBean bean = new PSIConfigBean();
        bean.setUseForbidWord(PreventSqlInjConfig.getInstance().isUseForbidWord());
        bean.setCustomForbidWord(PreventSqlInjConfig.getInstance().getCustomForbidWords());
        bean.setSelectedForbidWord(PreventSqlInjConfig.getInstance().getForbidWords());
        bean.setUnselectedForbidWord(PreventSqlInjConfig.getInstance().getUnselectedForbidWords());
        bean.setUseEscapeSpecialChar(PreventSqlInjConfig.getInstance().isUseEscapeSpecialChar());
        bean.setSelectedSpecialChar(PreventSqlInjConfig.getInstance().getSpecialChars());
        bean.setCustomSpecialChar(PreventSqlInjConfig.getInstance().getCustomSpecialChars());
        bean.setUnselectedSpecialChar(PreventSqlInjConfig.getInstance().getUnselectedSpecialChars());

        return bean;
    }

    /**
     * Saves only the two on/off switches; the word and character lists are written by
     * setPSIKeyword and setPSIEscapedChars.
     */
    public void setPSIConfig(final PSIConfigBean bean) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                // Each switch is applied only when it differs from the stored one, so an unchanged
                // switch writes nothing and produces no log record.
                if (PreventSqlInjConfig.getInstance().isUseForbidWord() != bean.isUseForbidWord()) {
                    PreventSqlInjConfig.getInstance().setUseForbidWord(bean.isUseForbidWord());
                    // EscapeSqlHelper is updated alongside the stored config and given the
                    // currently stored forbidden words, so the runtime helper follows the new
                    // switch without a restart.
                    EscapeSqlHelper.getInstance().setUseForbidWord(bean.isUseForbidWord());
                    EscapeSqlHelper.getInstance().setSelectedForbidWord(PreventSqlInjConfig
                            .getInstance().getForbidWords());
                    MetricRegistry.getMetric().submit(
                            OperateMessage.build("Dec-Security_Manage",
                                    "Dec-System_Sql_Injection_Prevention", "Dec-System-Forbid_Keyword",
                                    bean.isUseForbidWord() ? "Dec-Log_Open" : "Dec-Log_Close"));
                }
                // Same pattern for escaping: changed switch is stored, mirrored into
                // EscapeSqlHelper with the stored character list, and logged as opened or closed.
                if (PreventSqlInjConfig.getInstance().isUseEscapeSpecialChar() != bean.isUseEscapeSpecialChar()) {
                    PreventSqlInjConfig.getInstance().setUseEscapeSpecialChar(bean.isUseEscapeSpecialChar());
                    EscapeSqlHelper.getInstance().setUseEscapeSpecialChar(bean.isUseEscapeSpecialChar());
                    EscapeSqlHelper.getInstance().setSelectedSpecialChar(PreventSqlInjConfig
                            .getInstance().getSpecialChars());
                    MetricRegistry.getMetric().submit(
                            OperateMessage.build("Dec-Security_Manage",
                                    "Dec-System_Sql_Injection_Prevention", "Dec-System-SqlInj_Escape_String",
                                    bean.isUseEscapeSpecialChar() ? "Dec-Log_Open" : "Dec-Log_Close"));
                }
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{PreventSqlInjConfig.class};
            }
        });
    }

    /**
     * Replaces the selected and custom forbidden keywords and logs what changed.
     */
    public void setPSIKeyword(final PSIConfigBean psi) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                // The difference is computed before the setters run, because afterwards the stored
                // lists would already equal the new ones and the log detail would be empty.
                String keyWordDetail = getLogDetail(PreventSqlInjConfig.getInstance().getForbidWords(),
                        PreventSqlInjConfig.getInstance().getCustomForbidWords(),
                        psi.getSelectedForbidWord(), psi.getCustomForbidWord());
                PreventSqlInjConfig.getInstance().setForbidWords(psi.getSelectedForbidWord());
                PreventSqlInjConfig.getInstance().setCustomForbidWords(psi.getCustomForbidWord());
                MetricRegistry.getMetric().submit(
                        OperateMessage.build("Dec-Security_Manage", "Dec-System_Sql_Injection_Prevention",
                                "Dec-System-Forbidden_Keyword", "Dec-Log_Update", keyWordDetail));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{PreventSqlInjConfig.class};
            }
        });
    }

    /**
     * Replaces the selected and custom escaped characters, logging the change the same way as
     * keywords.
     */
    public void setPSIEscapedChars(final PSIConfigBean psi) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                // As with keywords, the old stored lists are read before being overwritten so
                // getLogDetail can compare old against new.
                String escapeCharDetail = getLogDetail(PreventSqlInjConfig.getInstance().getSpecialChars(),
                        PreventSqlInjConfig.getInstance().getCustomSpecialChars(),
                        psi.getSelectedSpecialChar(), psi.getCustomSpecialChar());
                PreventSqlInjConfig.getInstance().setSpecialChars(psi.getSelectedSpecialChar());
                PreventSqlInjConfig.getInstance().setCustomSpecialChars(psi.getCustomSpecialChar());
                MetricRegistry.getMetric().submit(
                        OperateMessage.build("Dec-Security_Manage", "Dec-System_Sql_Injection_Prevention",
                                "Dec-System_SqlInj_Escape_Char", "Dec-Log_Update", escapeCharDetail));
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{PreventSqlInjConfig.class};
            }
        });
    }

    /**
     * Wraps the single lifecycle value of LifecycleConfig in a bean.
     */
    public LifecycleConfigBean getLifecycleConfig() throws Exception {
        LifecycleConfigBean bean = new LifecycleConfigBean();
        bean.setLifeCycle(LifecycleConfig.getInstance().getLifeCycle());

        return bean;
    }

    /**
     * Stores the lifecycle value; no operation record is submitted for this change.
     */
    public void setLifecycleConfig(final LifecycleConfigBean bean) throws Exception {

        Configurations.update(new Worker() {
            @Override
            public void run() {
                LifecycleConfig.getInstance().setLifeCycle(bean.getLifeCycle());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{LifecycleConfig.class};
            }
        });
    }

    /**
     * Copies the alert settings: the master switch plus mail, message and platform-message
     * channels with their receivers.
     */
    public PrewarningConfigBean getPrewarningConfig() throws Exception {
        PrewarningConfigBean bean = new PrewarningConfigBean();
        bean.setMailReceivers(PrewarningConfig.getInstance().getMailReceivers());
        bean.setMailRemindOpen(PrewarningConfig.getInstance().isMailRemindOpen());
        bean.setMessageRemindOpen(PrewarningConfig.getInstance().isMessageRemindOpen());
        bean.setPlatformMessageReceiver(PrewarningConfig.getInstance().getPlatformMessageReceiver());
        bean.setPhoneNumbers(PrewarningConfig.getInstance().getPhoneNumbers());
        bean.setWarningOpen(PrewarningConfig.getInstance().isWarningOpen());
        bean.setPlatformMessageRemindOpen(PrewarningConfig.getInstance().isPlatformMessageRemindOpen());

        return bean;
    }

    /**
     * Writes every alert field from the bean in one update; there is no validation of receivers or
     * phone numbers here.
     */
    public void setPrewarningConfig(final PrewarningConfigBean bean) throws Exception {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                PrewarningConfig.getInstance().setMailReceivers(bean.getMailReceivers());
                PrewarningConfig.getInstance().setMailRemindOpen(bean.isMailRemindOpen());
                PrewarningConfig.getInstance().setMessageRemindOpen(bean.isMessageRemindOpen());
                PrewarningConfig.getInstance().setPhoneNumbers(bean.getPhoneNumbers());
                PrewarningConfig.getInstance().setPlatformMessageReceiver(bean.getPlatformMessageReceiver());
                PrewarningConfig.getInstance().setPlatformMessageRemindOpen(bean.isPlatformMessageRemindOpen());
                PrewarningConfig.getInstance().setWarningOpen(bean.isWarningOpen());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{PrewarningConfig.class};
            }
        });
    }

    /**
     * Copies the data-update notice settings: a switch and receiver for each of message, mail, SMS
     * and platform notices.
     */
    public DataUpdateMsgBean getDataUpdateMsgConfig() throws Exception {
        DataUpdateMsgBean bean = new DataUpdateMsgBean();
        bean.setOpenMsg(DataUpdateMsgConfig.getInstance().isOpenMsg());
        bean.setEmailReceiver(DataUpdateMsgConfig.getInstance().getEmailReceiver());
        bean.setOpenEmail(DataUpdateMsgConfig.getInstance().isOpenEmail());
        bean.setSmsReceiver(DataUpdateMsgConfig.getInstance().getSmsReceiver());
        bean.setOpenSMS(DataUpdateMsgConfig.getInstance().isOpenSMS());
        bean.setPlatformReceiver(DataUpdateMsgConfig.getInstance().getPlatformReceiver());
        bean.setOpenPlatformMsg(DataUpdateMsgConfig.getInstance().isOpenPlatformMsg());

        return bean;
    }

    /**
     * Writes all data-update notice fields from the bean in one update without logging.
     */
    public void setDataUpdateMsgConfig(final DataUpdateMsgBean bean) throws Exception {
        Configurations.update(new Worker() {
            @Override
            public void run() {
            	DataUpdateMsgConfig.getInstance().setOpenMsg(bean.isOpenMsg());
            	DataUpdateMsgConfig.getInstance().setEmailReceiver(bean.getEmailReceiver());
            	DataUpdateMsgConfig.getInstance().setOpenEmail(bean.isOpenEmail());
            	DataUpdateMsgConfig.getInstance().setPlatformReceiver(bean.getPlatformReceiver());
            	DataUpdateMsgConfig.getInstance().setOpenPlatformMsg(bean.isOpenPlatformMsg());
            	DataUpdateMsgConfig.getInstance().setSmsReceiver(bean.getSmsReceiver());
            	DataUpdateMsgConfig.getInstance().setOpenSMS(bean.isOpenSMS());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{DataUpdateMsgConfig.class};
            }
        });
    }

    /**
     * Combines login settings from FSConfig, PasswordStrategyConfig and LoginVerificationConfig
     * into a single bean.
     */
    public LoginConfigBean getLoginConfig() throws Exception {
        LoginConfigBean bean = new LoginConfigBean();
        bean.setShowLastLoginedInfo(FSConfig.getInstance().getLoginConfig().getShowLastLoginInfo());
        bean.setSingleLogin(FSConfig.getInstance().getLoginConfig().isSingleLogin());
        bean.setSmsVerificationAfterForgetPassword(PasswordStrategyConfig.getInstance().isSmsVerificationAfterForgetPassword());
        bean.setEmailVerificationAfterForgetPassword(PasswordStrategyConfig.getInstance().isEmailVerificationAfterForgetPassword());
        bean.setSingleLoginMode(FSConfig.getInstance().getLoginConfig().getSingleLoginMode().toInteger());
        bean.setSmsRemind(LoginVerificationConfig.getInstance().isSmsVerification());
        bean.setEmailRemind(LoginVerificationConfig.getInstance().isEmailVerification());
        bean.setEmailVerificationAfterChangePassword(PasswordStrategyConfig.getInstance().isEmailVerificationAfterChangePassword());
        bean.setSmsVerificationAfterChangePassword(PasswordStrategyConfig.getInstance().isSmsVerificationAfterChangePassword());
        // The timeout is stored in milliseconds but shown in minutes; 1,800,000 ms divided by
        // 60,000 gives 30, and a remainder is dropped, so 90,000 ms shows as 1.
        bean.setLoginTimeout((int)(FSConfig.getInstance().getLoginConfig().getLoginTimeout() / ONE_MINUTE_MILLISECONDS));
        bean.setSliderVerification(LoginVerificationConfig.getInstance().isSliderVerification());

        return bean;
    }

    /**
     * Saves the FSConfig login fields; the verification and password-strategy values that
     * getLoginConfig reports are not written here.
     */
    public void setLoginConfig(final LoginConfigBean bean) throws Exception {
        final LoginConfig loginConfig = FSConfig.getInstance().getLoginConfig();
        // True only when single login is switched off, moving from single to multiple logins;
        // turning it on or leaving it unchanged gives false.
        boolean updateMultiLogin = bean.isSingleLogin() != loginConfig.isSingleLogin() && !bean.isSingleLogin();

        // Switching to multiple logins is refused with FunctionNotSupportException when the
        // registration does not allow it, before anything is written.
        if (updateMultiLogin && RegisterService.getInstance().multiLoginNotSupport()) {
            throw new FunctionNotSupportException();
        }
        // WorkerAdaptor takes FSConfig as its target, and the LoginConfig fetched above is the
        // object mutated inside run().
        Configurations.update(new WorkerAdaptor(FSConfig.class) {
            @Override
            public void run() {
                loginConfig.setSingleLogin(bean.isSingleLogin());
                loginConfig.setShowLastLoginInfo(bean.isShowLastLoginedInfo());
                loginConfig.setSingleLoginMode(SingleLoginMode.parse(bean.getSingleLoginMode()));
                // Minutes from the client become milliseconds: 30 becomes 1,800,000, the inverse
                // of the division in getLoginConfig.
                loginConfig.setLoginTimeout(bean.getLoginTimeout() * ONE_MINUTE_MILLISECONDS);
            }
        });
    }

    /**
     * Returns the login page appearance plus every login page offered by active plugins, with the
     * chosen one marked.
     */
    public LoginAppearanceConfigBean getLoginAppearanceConfig() throws Exception {
        LoginAppearanceConfigBean bean = new LoginAppearanceConfigBean();
        bean.setLoginType(AppearanceConfig.getInstance().getLoginType());
        bean.setLoginTitle(AppearanceConfig.getInstance().getLoginTitle());
        bean.setLoginImg(AppearanceConfig.getInstance().isLoginImg());
        bean.setLoginImgId(AppearanceConfig.getInstance().getLoginImgId());
        bean.setLoginUrl(AppearanceConfig.getInstance().getLoginUrl());
        bean.setLoginLogoImgId(AppearanceConfig.getInstance().getLoginLogoImgId());
        bean.setLoginLogoImgName(AppearanceConfig.getInstance().getLoginLogoImgName());
        bean.setLoginColor(AppearanceConfig.getInstance().getLoginColor());
        bean.setCookiePath(ServerConfig.getInstance().getCookiePath());
        bean.setCopyrightInfoDisplay(AppearanceConfig.getInstance().isCopyrightInfoDisplay());

        // Selects plugins that declare a LoginPageProvider in the ExtraDecision module; installed
        // but inactive ones are filtered out below.
        List<PluginContext> contexts = PluginManager.getContexts(new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                return context.contain(PluginModule.ExtraDecision, "LoginPageProvider");
            }
        });

        List<LoginPageBean> loginPages = new ArrayList<LoginPageBean>();
        // Read once so every provider is compared against the same stored login page id.
        String loginPageId = AppearanceConfig.getInstance().getLoginPageId();
        for (PluginContext context : contexts) {
            if (context.isActive()) {
                // The runtime returns an untyped set, so it is cast through a raw Set; a plugin
                // may contribute several providers.
                for (LoginPageProvider page : (Set<LoginPageProvider>) (Set) context.getRuntime().get(PluginModule.ExtraDecision,
                        "LoginPageProvider")) {
                    LoginPageBean p = new LoginPageBean();
                    p.setId(context.getID());
                    p.setName(page.name());
                    p.setText(page.text());
                    p.setCover(page.coverPath());
                    // The size is shown as width, a multiplication sign and height, for example
                    // 1920×1080.
                    p.setImgSize(page.imgWidth() + "\u00d7" + page.imgHeight());
                    p.setImgPath(page.imgPath());
                    // The plugin id, not the provider, is compared with the stored id, so all
                    // providers from the chosen plugin are marked valid.
                    p.setValid(ComparatorUtils.equals(context.getID(), loginPageId));
                    loginPages.add(p);
                }
            }
        }
        bean.setLoginPages(loginPages);
        bean.setLoginPageId(loginPageId);

        return bean;
    }

    /**
     * Saves login appearance fields, including which plugin login page is used.
     */
    public void setLoginAppearanceConfig(final LoginAppearanceConfigBean bean) throws Exception {
        // A non-empty login URL is checked against the link character limits and rejected before
        // any write; an empty URL skips the check.
        if (StringUtils.isNotEmpty(bean.getLoginUrl()) && (WebServiceUtils.containIllegalChars(CharLimitType.LINK_LIMIT, bean.getLoginUrl()))) {
            throw new SpecialCharProhibitException();
        }

        Configurations.update(new Worker() {
            @Override
            public void run() {
                AppearanceConfig.getInstance().setLoginType(bean.getLoginType());
                AppearanceConfig.getInstance().setLoginTitle(bean.getLoginTitle());
                AppearanceConfig.getInstance().setLoginImg(bean.isLoginImg());
                AppearanceConfig.getInstance().setLoginImgId(bean.getLoginImgId());
                AppearanceConfig.getInstance().setLoginUrl(bean.getLoginUrl());
                AppearanceConfig.getInstance().setLoginLogoImgId(bean.getLoginLogoImgId());
                AppearanceConfig.getInstance().setLoginLogoImgName(bean.getLoginLogoImgName());
                AppearanceConfig.getInstance().setLoginColor(bean.getLoginColor());
                AppearanceConfig.getInstance().setLoginPageId(bean.getLoginPageId());
                AppearanceConfig.getInstance().setCopyrightInfoDisplay(bean.isCopyrightInfoDisplay());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{AppearanceConfig.class};
            }
        });
    }

    /**
     * Makes a theme current by storing its id, name, cover and text; the id is not checked against
     * installed themes.
     */
    public void setCurrentTheme(final ThemeConfigBean bean) {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                AppearanceConfig.getInstance().setThemeId(bean.getThemeId());
                AppearanceConfig.getInstance().setName(bean.getName());
                AppearanceConfig.getInstance().setCover(bean.getCover());
                AppearanceConfig.getInstance().setText(bean.getText());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{AppearanceConfig.class};
            }
        });
    }

    /**
     * Lists themes from active plugins that provide ThemeVariousProvider, one bean per provider.
     */
    public List<ThemeConfigBean> getAllThemes() {
        List<PluginContext> contexts = PluginManager.getContexts(new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                return context.contain(PluginModule.ExtraDecision, "ThemeVariousProvider");
            }
        });

        List<ThemeConfigBean> themes = new ArrayList<ThemeConfigBean>();
        String themeId = AppearanceConfig.getInstance().getThemeId();
        for (PluginContext context : contexts) {
            if (context.isActive()) {
                for (ThemeVariousProvider theme : (Set<ThemeVariousProvider>) (Set) context.getRuntime().get(PluginModule.ExtraDecision,
                        "ThemeVariousProvider")) {
                    ThemeConfigBean bean = new ThemeConfigBean();
                    // A theme counts as active when its plugin id equals the stored theme id,
                    // which is what setCurrentTheme writes.
                    bean.setActive(ComparatorUtils.equals(context.getID(), themeId));
                    bean.setThemeId(context.getID());
                    bean.setName(theme.name());
                    bean.setText(theme.text());
                    bean.setCover(theme.coverPath());
                    themes.add(bean);
                }
            }
        }

        return themes;
    }

    /**
     * Writes the platform header and colour settings in one update; the same fields are read back
     * by getStyleConfig.
     */
    public void setStyleConfig(final StyleConfigBean bean) throws Exception {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                AppearanceConfig.getInstance().setHeadBgMode(bean.getHeadBgMode());
                AppearanceConfig.getInstance().setColorScheme(bean.getColorScheme());
                AppearanceConfig.getInstance().setHeadBgColor(bean.getHeadBgColor());
                AppearanceConfig.getInstance().setCustomColors(bean.getCustomColors());
                AppearanceConfig.getInstance().setPlatformTitle(bean.getPlatformTitle());
                AppearanceConfig.getInstance().setHeaderType(bean.getHeaderType());
                AppearanceConfig.getInstance().setLogoImgId(bean.getLogoImgId());
                AppearanceConfig.getInstance().setLogoImgName(bean.getLogoImgName());
                AppearanceConfig.getInstance().setHeadBgImgId(bean.getHeadBgImgId());
                AppearanceConfig.getInstance().setHeadBgImgName(bean.getHeadBgImgName());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{AppearanceConfig.class};
            }
        });
    }

    /**
     * Copies the header, colour, title, logo and background settings into a bean.
     */
    public StyleConfigBean getStyleConfig() throws Exception {
        StyleConfigBean bean = new StyleConfigBean();
        bean.setHeadBgMode(AppearanceConfig.getInstance().getHeadBgMode());
        bean.setColorScheme(AppearanceConfig.getInstance().getColorScheme());
        bean.setHeadBgColor(AppearanceConfig.getInstance().getHeadBgColor());
        bean.setCustomColors(AppearanceConfig.getInstance().getCustomColors());
        bean.setPlatformTitle(AppearanceConfig.getInstance().getPlatformTitle());
        bean.setHeaderType(AppearanceConfig.getInstance().getHeaderType());
        bean.setLogoImgId(AppearanceConfig.getInstance().getLogoImgId());
        bean.setHeadBgImgId(AppearanceConfig.getInstance().getHeadBgImgId());
        bean.setLogoImgName(AppearanceConfig.getInstance().getLogoImgName());
        bean.setHeadBgImgName(AppearanceConfig.getInstance().getHeadBgImgName());

        return bean;
    }

    /**
     * Saves the user data-set sync settings and its password encryption, returning whatever
     * Configurations.update reports.
     */
    public boolean setUserDataSetConfig(final UserDataSetBean bean) throws Exception {
        // Read before the update so the worker knows whether an encryption entry already exists
        // under the sync key.
        final Encryption oldEncrypt = EncryptionConfig.getInstance().getEncryption(SyncOperationType.KEY);

        // Both UserDataSetConfig and EncryptionConfig are listed as targets, so the encryption
        // change is part of the same update as the column settings.
        boolean result = Configurations.update(new Worker() {
            @Override
            public void run() {
                UserDataSetConfig.getInstance().setDataSetName(bean.getDataSetName());
                UserDataSetConfig.getInstance().setDepartmentColumn(bean.getDepartmentColumn());
                UserDataSetConfig.getInstance().setDepartmentIdColumn(bean.getDepartmentIdColumn());
                UserDataSetConfig.getInstance().setEmailColumn(bean.getEmailColumn());
                UserDataSetConfig.getInstance().setMobileColumn(bean.getMobileColumn());
                UserDataSetConfig.getInstance().setPasswordColumn(bean.getPasswordColumn());
                UserDataSetConfig.getInstance().setPostColumn(bean.getPostColumn());
                UserDataSetConfig.getInstance().setPostIdColumn(bean.getPostIdColumn());
                UserDataSetConfig.getInstance().setRate(bean.getRate());
                // The schedule is read from a nested bean; a request without a schedule fails here
                // with a NullPointerException.
                UserDataSetConfig.getInstance().setScheduleCron(bean.getSchedule().getCron());
                UserDataSetConfig.getInstance().setScheduleType(bean.getSchedule().getType());
                UserDataSetConfig.getInstance().setScheduleUnit(bean.getSchedule().getUnit());
                UserDataSetConfig.getInstance().setScheduleRate(bean.getSchedule().getRate());
                UserDataSetConfig.getInstance().setRealNameColumn(bean.getRealNameColumn());
                UserDataSetConfig.getInstance().setRoleColumn(bean.getRoleColumn());
                UserDataSetConfig.getInstance().setRoleIdColumn(bean.getRoleIdColumn());
                UserDataSetConfig.getInstance().setUsernameColumn(bean.getUsernameColumn());
                UserDataSetConfig.getInstance().setUserIdColumn(bean.getUserIdColumn());
                UserDataSetConfig.getInstance().setTurnOn(bean.isTurnOn());
                UserDataSetConfig.getInstance().setKeepOtherSourceSameData(bean.isKeepOtherSourceSameData());
                UserDataSetConfig.getInstance().setStrategy(bean.getStrategy());
                UserDataSetConfig.getInstance().setSourceConflictStrategy(bean.getSourceConflictStrategy());

                // A new Encryption is always built from the bean, so the stored one is replaced
                // rather than edited.
                Encryption encryption = new Encryption();
                encryption.setEncryption(bean.getEncryption());
                encryption.setCustomEncrypt(bean.getCustomEncrypt());
                // An existing entry is removed before the new one is set; with none stored the
                // removal is skipped.
                if (oldEncrypt != null) {
                    EncryptionConfig.getInstance().removeEncryption(SyncOperationType.KEY);
                }
                EncryptionConfig.getInstance().setEncryption(SyncOperationType.KEY, encryption);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{UserDataSetConfig.class, EncryptionConfig.class};
            }
        });


        // Callers use this boolean to learn whether the update went through; the other setters
        // discard it.
        return result;
    }

    /**
     * Copies every sync column, the schedule and the strategies into a bean, mirroring
     * setUserDataSetConfig.
     */
    public UserDataSetBean getUserDataSetConfig() throws Exception {
        UserDataSetBean bean = new UserDataSetBean();
        bean.setDataSetName(UserDataSetConfig.getInstance().getDataSetName());
        bean.setDepartmentColumn(UserDataSetConfig.getInstance().getDepartmentColumn());
        bean.setDepartmentIdColumn(UserDataSetConfig.getInstance().getDepartmentIdColumn());
        bean.setEmailColumn(UserDataSetConfig.getInstance().getEmailColumn());
        bean.setMobileColumn(UserDataSetConfig.getInstance().getMobileColumn());
        bean.setPasswordColumn(UserDataSetConfig.getInstance().getPasswordColumn());
        bean.setPostColumn(UserDataSetConfig.getInstance().getPostColumn());
        bean.setPostIdColumn(UserDataSetConfig.getInstance().getPostIdColumn());
        bean.setRate(UserDataSetConfig.getInstance().getRate());
        UserSyncScheduleBean scheduleBean = new UserSyncScheduleBean();
        scheduleBean.setCron(UserDataSetConfig.getInstance().getScheduleCron());
        scheduleBean.setType(UserDataSetConfig.getInstance().getScheduleType());
        scheduleBean.setUnit(UserDataSetConfig.getInstance().getScheduleUnit());
        scheduleBean.setRate(UserDataSetConfig.getInstance().getScheduleRate());
        bean.setSchedule(scheduleBean);
        bean.setRealNameColumn(UserDataSetConfig.getInstance().getRealNameColumn());
        bean.setTurnOn(UserDataSetConfig.getInstance().isTurnOn());
        bean.setUsernameColumn(UserDataSetConfig.getInstance().getUsernameColumn());
        bean.setUserIdColumn(UserDataSetConfig.getInstance().getUserIdColumn());
        bean.setRoleColumn(UserDataSetConfig.getInstance().getRoleColumn());
        bean.setRoleIdColumn(UserDataSetConfig.getInstance().getRoleIdColumn());
        bean.setKeepOtherSourceSameData(UserDataSetConfig.getInstance().isKeepOtherSourceSameData());
        bean.setStrategy(UserDataSetConfig.getInstance().getStrategy());
        bean.setSourceConflictStrategy(UserDataSetConfig.getInstance().getSourceConflictStrategy());

        // With no encryption stored under the sync key, the bean's encryption fields are left
        // unset.
        Encryption encryption = EncryptionConfig.getInstance().getEncryption(SyncOperationType.KEY);
        if (encryption != null) {
            bean.setEncryption(encryption.getEncryption());
            bean.setCustomEncrypt(encryption.getCustomEncrypt());
        }

        return bean;
    }

    /**
     * Copies cluster failure alert channels and receivers into a bean.
     */
    public ClusterExceptionWarningBean getClusterExceptionWarningConfig() throws Exception {
        ClusterExceptionWarningBean bean = new ClusterExceptionWarningBean();
        bean.setMessageRemindOpen(ClusterExceptionWarningConfig.getInstance().isMessageRemindOpen());
        bean.setPhoneNumbers(ClusterExceptionWarningConfig.getInstance().getPhoneNumbers());
        bean.setMailRemindOpen(ClusterExceptionWarningConfig.getInstance().isMailRemindOpen());
        bean.setMailReceivers(ClusterExceptionWarningConfig.getInstance().getMailReceivers());
        bean.setPlatformMessageRemindOpen(ClusterExceptionWarningConfig.getInstance().isPlatformMessageRemindOpen());
        bean.setPlatformMessageReceiver(ClusterExceptionWarningConfig.getInstance().getPlatformMessageReceiver());

        return bean;
    }

    /**
     * Writes every cluster alert field from the bean in one update.
     */
    public void setClusterExceptionWarningConfig(final ClusterExceptionWarningBean bean) throws Exception {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                ClusterExceptionWarningConfig.getInstance().setMailReceivers(bean.getMailReceivers());
                ClusterExceptionWarningConfig.getInstance().setMailRemindOpen(bean.isMailRemindOpen());
                ClusterExceptionWarningConfig.getInstance().setMessageRemindOpen(bean.isMessageRemindOpen());
                ClusterExceptionWarningConfig.getInstance().setPhoneNumbers(bean.getPhoneNumbers());
                ClusterExceptionWarningConfig.getInstance().setPlatformMessageReceiver(
                        bean.getPlatformMessageReceiver());
                ClusterExceptionWarningConfig.getInstance().setPlatformMessageRemindOpen(
                        bean.isPlatformMessageRemindOpen());
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{ClusterExceptionWarningConfig.class};
            }
        });
    }

    /**
     * Adds each listed custom cover and icon to the appearance config; a null list is skipped, so
     * either may be sent alone.
     */
    public void addCustomCoverIcon(final CustomCoverIconBean bean) {
        Configurations.update(new WorkerAdaptor(AppearanceConfig.class) {
            @Override
            public void run() {
                // Covers and icons are handled independently, so a request with only icons still
                // succeeds.
                if (bean.getCovers() != null) {
                    for (String s : bean.getCovers()) {
                        AppearanceConfig.getInstance().addCustomEntryCover(s);
                    }
                }
                if (bean.getIcons() != null) {
                    for (String s : bean.getIcons()) {
                        AppearanceConfig.getInstance().addCustomEntryIcon(s);
                    }
                }
            }
        });
    }

    /**
     * Returns the stored custom covers and icons as sent back by AppearanceConfig.
     */
    public CustomCoverIconBean getCustomCoverIcon() {
        CustomCoverIconBean bean = new CustomCoverIconBean();
        bean.setCovers(AppearanceConfig.getInstance().getCustomEntryCovers());
        bean.setIcons(AppearanceConfig.getInstance().getCustomEntryIcons());

        return bean;
    }

    /**
     * Removes custom covers and icons from the configuration and then clears them from any
     * authority record that still uses them.
     */
    public void deleteCustomCoverIcon(final CustomCoverIconBean bean) throws Exception {
        Configurations.update(new WorkerAdaptor(AppearanceConfig.class) {
            @Override
            public void run() {
                if (bean.getCovers() != null) {
                    for (String s : bean.getCovers()) {
                        AppearanceConfig.getInstance().deleteCustomEntryCover(s);
                    }
                }
                if (bean.getIcons() != null) {
                    for (String s : bean.getIcons()) {
                        AppearanceConfig.getInstance().deleteCustomEntryIcon(s);
                    }
                }
            }
        });

        // The authority cleanup runs after the configuration update and outside it, so a failure
        // here leaves the config already changed.
        DefaultAuthorityController authorityController = AuthorityContext.getInstance().getAuthorityController();
        if (bean.getCovers() != null) {
            // Duplicate names are folded by the HashSet before the in-query; every record whose
            // cover id matches one of them is found.
            List<Authority> authorities = authorityController.find(QueryFactory.create()
                    .addRestriction(RestrictionFactory.in("coverId", new HashSet<String>(bean.getCovers()))));
            for (Authority a : authorities) {
                // Each matching record gets an empty cover id and is saved one at a time.
                a.setCoverId("");
                authorityController.update(a);
            }
        }
        if (bean.getIcons() != null) {
            List<Authority> authorities = authorityController.find(QueryFactory.create()
                    .addRestriction(RestrictionFactory.in("icon", new HashSet<String>(bean.getIcons()))));
            for (Authority a : authorities) {
                a.setIcon("");
                authorityController.update(a);
            }
        }
    }

    /**
     * Stores the Redis namespace as RedisConfig's table name prefix after a character check.
     */
    public void setRedisNameSpaceConfig(final RedisConfigBean bean) throws Exception {
        // A namespace containing characters outside the Redis namespace limit is rejected with
        // RedisNameSpaceException before any write.
        if (WebServiceUtils.containIllegalChars(CharLimitType.REDIS_NAME_SPACE_LIMIT, bean.getNameSpace())) {
            throw new RedisNameSpaceException();
        }

        Configurations
                .update(new Worker() {

                    @Override
                    public void run() {
                        RedisConfig.getInstance().setTableNamePrefix(bean.getNameSpace());
                    }

                    @Override
                    public Class<? extends Configuration>[] targets() {
                        return new Class[]{RedisConfig.class};
                    }
                });
    }

    /**
     * Returns the stored table name prefix wrapped as a RedisConfigBean.
     */
    public Object getRedisNameSpaceConfig() {
        RedisConfigBean bean = new RedisConfigBean();
        bean.setNameSpace(RedisConfig.getInstance().getTableNamePrefix());
        return bean;
    }

    /**
     * Stores cluster redirect timeouts, given in seconds by the client, in milliseconds.
     */
    public void setClusterRedirectConfig(final ClusterRedirectConfigBean bean) throws Exception {
        // Each value has a floor, 10 seconds for both timeouts and 1 try for error-status retries;
        // any value below its floor throws before writing.
        if (bean.getSocketTimeout() < socketTimeoutPermit || bean.getMaxErrorStatusTryTime() < maxErrorStatusTryTimePermit
                || bean.getMaxBlockTimeout() < maxBlockTimeoutPermit) {
            throw new ClusterRedirectParametersException();
        }

        Configurations.update(new Worker() {

            @Override
            public void run() {
                // Seconds become milliseconds, for example 15 becomes 15000, cast to int for the
                // setter.
                ClusterRedirectConfig.getInstance().setSocketTimeout((int) (bean.getSocketTimeout() * ONE_SECOND_MILLISECONDS));
                ClusterRedirectConfig.getInstance().setMaxErrorStatusTryTime(bean.getMaxErrorStatusTryTime());
                // The block timeout is converted the same way but passed on without the int cast.
                ClusterRedirectConfig.getInstance().setMaxBlockTimeOut(bean.getMaxBlockTimeout() * ONE_SECOND_MILLISECONDS);
            }

            @Override
            public Class<? extends ClusterRedirectConfig>[] targets() {
                return new Class[]{ClusterRedirectConfig.class};
            }
        });
    }

    /**
     * Converts the stored millisecond values back to whole seconds; 15000 gives 15.
     */
    public Object getClusterRedirectConfig() {
        ClusterRedirectConfigBean bean = new ClusterRedirectConfigBean();
        // Integer division drops any remainder, so 15500 ms is reported as 15 seconds.
        bean.setSocketTimeout((int)(ClusterRedirectConfig.getInstance().getSocketTimeout() / ONE_SECOND_MILLISECONDS));
        bean.setMaxErrorStatusTryTime(ClusterRedirectConfig.getInstance().getMaxErrorStatusTryTime());
        bean.setMaxBlockTimeout((int) (ClusterRedirectConfig.getInstance().getMaxBlockTimeOut() / ONE_SECOND_MILLISECONDS));
        return bean;
    }

    /**
     * Builds the log text describing how forbidden words or escape characters changed between the
     * stored and the new selected and custom lists.
     */
    private String getLogDetail(String[] originBlackList, String[] originCustomWords,
                                   String[] newBlackList, String[] newCustomWords) {
        // Custom entries that were dropped; with old custom [x] and new custom [y] this is [x].
        Collection<String> customDeleteList = CollectionUtil.subtract(Arrays.asList(originCustomWords), Arrays.asList(newCustomWords));
        // Custom entries that are new; in the same example [y].
        Collection<String> customAddedList = CollectionUtil.subtract(Arrays.asList(newCustomWords), Arrays.asList(originCustomWords));
        // Entries newly selected; with old selected [a,b] and new selected [a,c,y] this is [c,y].
        Collection<String> addedList = CollectionUtil.subtract(Arrays.asList(newBlackList), Arrays.asList(originBlackList));
        // New custom entries that were not also newly selected; in the example y was selected as
        // well, giving [].
        Collection<String> customEnableList = CollectionUtil.subtract(customAddedList, addedList);
        // Entries no longer selected, [b] in the example; new custom entries not selected are
        // added to this list.
        Collection<String> deleteList = CollectionUtil.subtract(Arrays.asList(originBlackList), Arrays.asList(newBlackList));
        deleteList.addAll(customEnableList);
        // Removes entries already reported as deleted custom ones, so nothing is counted twice;
        // the example leaves [b].
        Collection<String> deleteWithoutCustom = CollectionUtil.subtract(deleteList, customDeleteList);
        // Newly selected entries that are not new custom ones; the example gives [c].
        Collection<String> onceAdded = CollectionUtil.subtract(addedList, customAddedList);

        // The localized text receives deleted custom, added custom, newly selected and deleted
        // entries in that order; the example yields [x], [y], [c] and [b].
        return InterProviderFactory.getProvider().getLocText("Dec-System_Sql_Injection_Log_Detail", customDeleteList.toString(), customAddedList.toString(), onceAdded.toString(), deleteWithoutCustom.toString());
    }

    /**
     * Sets how directory entries expand, validating the bean against the chosen expansion type
     * before storing it.
     */
    public void entryExpansionType(DirectoryExpansionBean entryBean) throws Exception {
        // The numeric value from the bean picks the expansion type that will check and describe
        // the request.
        BaseExpansionType expansionType = BaseExpansionType.fromInteger(entryBean.getValue());

        // A bean that fails its type's check is rejected with a plain Exception and nothing is
        // stored.
        if(!expansionType.checkExpansion(entryBean)){
            throw new Exception("expansion field setting error");
        }

        // Only the integer value is written to DirectoryConfig; the other bean fields serve only
        // the check above.
        Configurations.update(new WorkerAdaptor(DirectoryConfig.class) {
            @Override
            public void run() {
                DirectoryConfig.getInstance().setExpansionType(entryBean.getValue());
            }
        });
        // The operation log is written after the update, using the expansion type's own localized
        // description.
        String log = InterProviderFactory.getProvider().getLocText(expansionType.logDetailKey());
        MetricRegistry.getMetric().submit(
                OperateMessage.build("Dec-Module-Look_And_Feel", "Dec-Look_Entry_Style", null, "Dec-Log_Update",
                        InterProviderFactory.getProvider().getLocText("Dec-Look_Entry_Expansion", log)));
    }

    /**
     * Returns the stored expansion value wrapped in a bean.
     */
    public DirectoryExpansionBean getDirectoryExpansionType() {
        DirectoryExpansionBean bean = new DirectoryExpansionBean();
        bean.setValue(DirectoryConfig.getInstance().getExpansionType());
        return bean;
    }

    /**
     * Milliseconds in a minute, used to convert the login timeout between minutes and the stored
     * milliseconds.
     */
    private static final long ONE_MINUTE_MILLISECONDS = 60 * 1000;

    /**
     * Milliseconds in a second, used for the cluster redirect timeouts.
     */
    private static final long ONE_SECOND_MILLISECONDS = 1000;

    /**
     * Lowest socket timeout in seconds accepted by setClusterRedirectConfig.
     */
    private static final int socketTimeoutPermit = 10;

    /**
     * Lowest number of error-status retries accepted by setClusterRedirectConfig.
     */
    private static final int maxErrorStatusTryTimePermit = 1;

    /**
     * Lowest block timeout in seconds accepted by setClusterRedirectConfig.
     */
    private static final int maxBlockTimeoutPermit = 10;
}
