/*
 * Gathers and changes the cluster settings of the decision service: cluster on/off, the status
 * service, the file service or file sync, cache mode, connection protocol, node details and
 * cluster locks. Most methods read or write through shared singletons (ClusterBridge,
 * StateServerConfig, FineFileServer, SyncModuleContext) and keep no state of their own.
 * getClusterInfo builds one ordered map from the other getters. Status and file service beans pass
 * through helper methods that mask secrets going out and decrypt or restore them coming in.
 * Changing setters submit an operation record to MetricRegistry after the change.
 */
package com.fr.decision.webservice.v10.cluster;

import com.fr.base.ServerConfig;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.message.ModuleHealthMessage;
import com.fr.decision.fileserver.FineFileServer;
import com.fr.decision.migration.MigrationContext;
import com.fr.decision.privilege.TransmissionTool;
import com.fr.decision.record.OperateMessage;
import com.fr.decision.webservice.bean.cluster.ClusterNodeBean;
import com.fr.decision.webservice.bean.cluster.FileServiceBean;
import com.fr.decision.webservice.bean.cluster.StatusServiceBean;
import com.fr.decision.webservice.exception.cluster.DecisionNotTransferredException;
import com.fr.decision.webservice.exception.cluster.FileServiceConnectionException;
import com.fr.decision.webservice.exception.cluster.StatusServiceConnectionException;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.health.rpc.ClusterHealthHelper;
import com.fr.intelli.record.MetricRegistry;
import com.fr.io.SyncModuleContext;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.rpc.ClusterResourceAssist;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.config.ResourceCacheConfig;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.store.StateServerConfig;
import com.fr.store.assist.StateServiceHealthHelper;
import com.fr.store.detector.Detector;
import com.fr.store.detector.assist.DefaultDetectorParameterCollection;
import com.fr.store.detector.assist.DetectorParameterCollection;
import com.fr.store.detector.assist.StatusServiceChangedException;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.impl.accessor.FineStorePool;
import org.springframework.util.CollectionUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;
import com.fr.web.core.config.ClusterNodeConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterService {
    /**
     * Lazily created singleton; volatile lets the double-checked lock in getInstance hand out a
     * fully built object to every thread.
     */
    private static volatile ClusterService instance = null;
    /**
     * Config key for the secret in both status service and file service maps; outgoing maps have
     * its value replaced by a mask, and incoming values are decrypted or restored.
     */
    private static final String PWD_CONF_KEY = "password";
    /**
     * Config key whose incoming value is treated as an attachment reference and swapped for the
     * attachment's text in processFileServerPrivateKey.
     */
    private static final String PRV_KEY_CONF_KEY = "privateKey";
    /**
     * The mode names returned by getFileConsistenceMode: sharing when the file server is open,
     * auto otherwise.
     */
    private static final String MODE_FILE_SERVER = "sharing";
    private static final String MODE_CLUSTER_SYNC = "auto";
    private static final String DEC_COMMON_HELP_CONFIGURATION = "Dec-Common-Help_Configuration";
    private static final String DEC_CLUSTER_MANAGE = "Dec-Cluster_Manage";
    private static final String DEC_CLUSTER_OPEN = "Dec-Cluster_Open";
    private static final String DEC_CLUSTER_MANAGE_SET = "Dec-Cluster_Manage_Set";
    /**
     * Detector type used whenever the status service is not shared or has crashed.
     */
    private static final String STANDALONE_MODE = "standalone";

    /**
     * The first null check skips locking once the instance exists, and the second stops two
     * threads that both saw null from each creating one.
     */
    public static ClusterService getInstance() {
        if (instance == null) {
            synchronized (ClusterService.class) {
                if (instance == null) {
                    instance = new ClusterService();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a LinkedHashMap so the keys keep this insertion order in the response. The
     * fileService entry is added only in sharing mode, so in auto mode the key is absent rather
     * than null.
     */
    public Map<String, Object> getClusterInfo() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("clusterStatus", getClusterStatus());
        map.put("ipVersion", ClusterBridge.getConfig().getIPVersion().name());
        map.put("statusService", getStatusServiceInfo());
        String fileConsistenceMode = getFileConsistenceMode();
        map.put("fileConsistenceMode", fileConsistenceMode);
        if(MODE_FILE_SERVER.equals(fileConsistenceMode)){
            map.put("fileService", getFileServiceInfo());
        }
        map.put("cacheMode", getCacheMode());
        map.put("protocol", getConnectionProtocol());
        map.put("clusterNode", getAllClusterNodes());
        map.put("jarVersion", SystemService.getInstance().getSystemVersion());
        return map;
    }

    /**
     * Never throws for a status service fault: any exception while reading, pinging or reading
     * pool usage is caught, its message is stored under errorMsg, and running becomes false. The
     * entries already added before the failure stay in the map.
     */
    private Map<String, Object> getStatusServiceInfo() throws Exception {
        Map<String, Object> statusServiceInfo = new LinkedHashMap<>();
        boolean running = true;
        try {
            statusServiceInfo.put("info", getStatusService());
            // Pings with the bean just read, whose password has been masked, so
            // buildDetectorParameter goes through its isDefaultPassword branch for it.
            testStatusService(getStatusService());
            statusServiceInfo.put("usage", FineStorePool.getInstance().getUsage());
        } catch (Exception e) {
            statusServiceInfo.put("errorMsg", e.getMessage());
            running = false;
        }
        statusServiceInfo.put("running", running);
        return statusServiceInfo;
    }

    /**
     * Same pattern as the status service: a failure in reading or testing is recorded as errorMsg
     * with running false instead of being thrown.
     */
    private Map<String, Object> getFileServiceInfo() throws Exception {
        Map<String, Object> fileServiceInfo = new LinkedHashMap<>();
        boolean running = true;
        try {
            fileServiceInfo.put("info", getFileService());
            // Reads the bean a second time for the test; if that bean reports closed,
            // testFileService calls closeLater instead of testing.
            testFileService(getFileService());
        } catch (Exception e) {
            fileServiceInfo.put("errorMsg", e.getMessage());
            running = false;
        }
        fileServiceInfo.put("running", running);
        return fileServiceInfo;
    }


    /**
     * open is the stored setting and running is whether cluster mode is actually active, so the
     * two can differ.
     */
    public ClusterStatus getClusterStatus() throws Exception {
        ClusterStatus clusterStatus = new ClusterStatus();
        clusterStatus.setOpen(ClusterBridge.getConfig().isCluster());
        clusterStatus.setRunning(ClusterBridge.isClusterMode());
        return clusterStatus;
    }

    public void openCluster() throws Exception {
        //未迁移之前的集群开启状态不给开
        if (!MigrationContext.getInstance().isAlreadyTransferred()) {
            throw new DecisionNotTransferredException();
        }

        // The connection test uses the stored status service type, not the standalone detector
        // that getStatusService may fall back to.
        Detector detector = DetectorUtils.build(StateServerConfig.getInstance().getType());

        if (!detector.testConnection()) {
            throw new StatusServiceConnectionException();
        }
        // 由于开启集群没有pingAndSet操作, 这里特殊处理下
        if (FineFileServer.getInstance().isOpen() && !FineFileServer.getInstance().validateSavedConfig()) {
            throw new FileServiceConnectionException("File Server error, please check!");
        }

        // Reached only after all checks pass, so any failed check leaves the cluster flag
        // unchanged and no record is submitted.
        ClusterBridge.getConfig().setCluster(true);

        MetricRegistry.getMetric().submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION, DEC_CLUSTER_MANAGE, DEC_CLUSTER_OPEN, "Dec-Log_Open"));
    }

    /**
     * Runs no checks. It clears the flag, resets the file sync calibration node, and then records
     * the operation.
     */
    public void closeCluster() throws Exception {
        ClusterBridge.getConfig().setCluster(false);
        SyncModuleContext.getFsyncContext().resetCalibrationNode();
        MetricRegistry.getMetric().submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION, DEC_CLUSTER_MANAGE, DEC_CLUSTER_OPEN, "Dec-Log_Close"));
    }

    /**
     * Chooses the standalone detector when sharing is off or StateServiceHealthHelper reports a
     * crash; otherwise it builds a detector for the configured type. The open and system fields
     * always come from StateServerConfig, even when the config came from the standalone detector.
     */
    public StatusServiceBean getStatusService() throws Exception {
        Detector detector;
        if (!StateServerConfig.getInstance().isShareMode() || StateServiceHealthHelper.getInstance().isCrash()) {
            detector = DetectorUtils.build(STANDALONE_MODE);
        } else {
            detector = DetectorUtils.build(StateServerConfig.getInstance().getType());
        }
        Map<String, Object> config = detector.getStateServiceConfig().getConfig();
        // A null or empty map is returned as is; otherwise the password entry is overwritten with
        // the mask, and it is added if it was not already there.
        if (!CollectionUtils.isEmpty(config)) {
            config.put(PWD_CONF_KEY, "********");
        }
        StatusServiceBean statusServiceBean = new StatusServiceBean();
        statusServiceBean.setOpen(StateServerConfig.getInstance().isShareMode());
        statusServiceBean.setSystem(StateServerConfig.getInstance().getType());
        statusServiceBean.setConfig(config);
        return statusServiceBean;
    }

    /**
     * Both the detector and its parameters come from the incoming bean. Any exception from
     * pingAndSet is logged and then turned into StatusServiceConnectionException. A false result,
     * meaning the setting was not applied, becomes StatusServiceChangedException.
     */
    public void setStatusService(StatusServiceBean statusServiceBean) throws Exception {
        Detector detector = buildDetector(statusServiceBean);
        DetectorParameterCollection detectorParameterCollection = buildDetectorParameter(statusServiceBean);
        boolean isSet;
        try {
            isSet = detector.pingAndSet(detectorParameterCollection);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw new StatusServiceConnectionException();
        }
        if (!isSet) {
            throw new StatusServiceChangedException();
        }
    }


    /**
     * Only pings with the candidate settings and changes no configuration; exceptions from ping
     * reach the caller unwrapped.
     */
    public void testStatusService(StatusServiceBean statusServiceBean) throws Exception {
        Detector detector = buildDetector(statusServiceBean);
        DetectorParameterCollection detectorParameterCollection = buildDetectorParameter(statusServiceBean);
        detector.ping(detectorParameterCollection);
    }

    /**
     * A bean that is not open always gets the standalone detector, whatever system it names.
     */
    private Detector buildDetector(StatusServiceBean statusServiceBean) {
        Detector detector;
        if (statusServiceBean.isOpen()) {
            detector = DetectorUtils.build(statusServiceBean.getSystem());
        } else {
            detector = DetectorUtils.build(STANDALONE_MODE);
        }
        return detector;
    }

    /**
     * Changes the bean's own config map in place. A value accepted by isDefaultPassword is
     * replaced with the mask text, and any other value is decrypted with TransmissionTool. The
     * cast fails with ClassCastException if the stored value is not a String.
     */
    private DetectorParameterCollection buildDetectorParameter(StatusServiceBean statusServiceBean) {
        Map<String, Object> config = statusServiceBean.getConfig();
        if (!CollectionUtils.isEmpty(config) && config.containsKey(PWD_CONF_KEY)) {
            Object pwd = config.get(PWD_CONF_KEY);
            String password = (String) pwd;
            if (WebServiceUtils.isDefaultPassword(password)) {
                password = "********";
            } else {
                password = TransmissionTool.decrypt(password);
            }

            config.put(PWD_CONF_KEY, password);
        }
        DetectorParameterCollection detectorParameterCollection = new DefaultDetectorParameterCollection();
        detectorParameterCollection.setOpen(statusServiceBean.isOpen());
        detectorParameterCollection.setSystem(statusServiceBean.getSystem());
        detectorParameterCollection.setConfig(config);
        return detectorParameterCollection;
    }

    public FileServiceBean getFileService() throws Exception {
        FileServiceBean fileServiceBean = new FileServiceBean();
        Map<String, Object> repoConfigMap = FineFileServer.getInstance().getRepoConfigMap();
        // Masks only a non-empty password, so an empty or missing password is passed on as it was.
        // A missing map here would throw, because its result is used without a null check.
        if (StringUtils.isNotEmpty((String) repoConfigMap.get("password"))) {
            repoConfigMap.put("password", "********");
        }
        fileServiceBean.setOpen(FineFileServer.getInstance().isOpen());
        fileServiceBean.setProtocol(FineFileServer.getInstance().getProtocol());
        fileServiceBean.setWorkRoot(FineFileServer.getInstance().getWorkRoot());
        fileServiceBean.setConfig(repoConfigMap);
        return fileServiceBean;
    }

    /**
     * A bean with open set to false closes the file server through closeLater and returns without
     * using its other fields. Otherwise the secrets are decrypted or restored before open is
     * called.
     */
    public void setFileService(FileServiceBean fileBean) throws Exception {
        // 开关变动进行close操作
        if (!fileBean.isOpen()) {
            FineFileServer.getInstance().closeLater();
            return;
        }
        processFileServiceBean(fileBean);
        try {
            FineFileServer.getInstance().open(fileBean.getProtocol(), fileBean.getConfig(), fileBean.getWorkRoot());
        } catch (RepositoryException e) {
            throw new FileServiceConnectionException("Offer ResourceRepository failed: the host, port, username, password are wrong, " +
                    "or FileServer is not opened, firewall is not opened, or invalid config");
        } catch (Exception e) {
            throw new FileServiceConnectionException(e.getMessage());
        }
    }

    /**
     * Mirrors setFileService but calls test instead of open. A bean that is not open still calls
     * closeLater, so testing a closed bean closes the file server.
     */
    public void testFileService(FileServiceBean fileBean) throws Exception {
        // 开关变动进行close操作
        if (!fileBean.isOpen()) {
            FineFileServer.getInstance().closeLater();
            return;
        }
        processFileServiceBean(fileBean);
        try {
            FineFileServer.getInstance().test(fileBean.getProtocol(), fileBean.getConfig(), fileBean.getWorkRoot());
        } catch (RepositoryException e) {
            throw new FileServiceConnectionException("Offer ResourceRepository failed: the host, port, username, password are wrong, " +
                    "or FileServer is not opened, firewall is not opened, or invalid config");
        } catch (Exception e) {
            throw new FileServiceConnectionException(e.getMessage());
        }
    }

    /**
     * 文档一致性服务器的连接方式，包括文件服务和同步配置
     *
     * @return sharing为文件服务，auto为同步配置
     */
    public String getFileConsistenceMode() {
        return FineFileServer.getInstance().isOpen() ? MODE_FILE_SERVER : MODE_CLUSTER_SYNC;
    }

    /**
     * A null or empty name is ignored. Otherwise the name is upper-cased before enum lookup, so
     * case does not matter, and an unknown name fails in valueOf and is rethrown as
     * FileServiceConnectionException.
     */
    public void setFileServerCacheMode(String cacheModeString) {
        if (StringUtils.isNotEmpty(cacheModeString)) {
            try {
                SyncModuleContext.setCacheMode(CacheMode.valueOf(cacheModeString.toUpperCase()));
            } catch (Exception e) {
                throw new FileServiceConnectionException("Switch cache mode failed.\n" + e.getMessage());
            }
        }
    }

    /**
     * Any failure from SyncModuleContext is wrapped with its message; the node ID is passed on
     * without checking here.
     */
    public void setFileSyncCalibrationNode(String nodeId) {
        try {
            SyncModuleContext.setCalibrationNode(nodeId);
        } catch (Exception e) {
            throw new FileServiceConnectionException("Set file sync calibration node failed.\n" + e.getMessage());
        }
    }

    public String getSyncContextStatus() {
        // String.valueOf turns a null status into the text "null" instead of throwing, and the
        // result is lower-cased.
        return String.valueOf(SyncModuleContext.getBuildStatus()).toLowerCase();
    }

    public String getCacheMode() {
        ResourceCacheConfig resourceCacheConfig = ResourceCacheConfig.getInstance();
        return resourceCacheConfig.getMode().name();
    }

    public void refreshFileServerCache() {
        try {
            ClusterResourceAssist.getInstance().refreshCache();
        } catch (Exception e) {
            throw new FileServiceConnectionException(e.getMessage());
        }
    }


    /**
     * Returns an empty list when the cluster view has no node list. Otherwise it maps each node to
     * a bean, adding consistence messages, start time and module health only when the node has
     * them.
     */
    public List<ClusterNodeBean> getAllClusterNodes() throws Exception {
        List<ClusterNodeBean> clusterNodeBeans = new ArrayList<>();
        List<ClusterNode> allNodes = ClusterBridge.getView().listNodes();
        if (allNodes == null) {
            return clusterNodeBeans;
        }

        for (ClusterNode node : allNodes) {
            ClusterNodeBean clusterNodeBean = new ClusterNodeBean();
            clusterNodeBean.setAppName(node.getWebContextName());
            clusterNodeBean.setServletName(ServerConfig.getInstance().getServletName());
            clusterNodeBean.setOsName(node.getOsName());
            clusterNodeBean.setWebServerName(node.getWebServerName());
            clusterNodeBean.setId(node.getID());
            clusterNodeBean.setNodeName(node.getName());
            clusterNodeBean.setHost(node.getIP());
            clusterNodeBean.setPort(node.getHttpPort());
            // This is a suffix match, so the flag is set when the stored calibration node value
            // ends with this node's ID. A null stored value would throw here.
            clusterNodeBean.setCalibrationNode(ResourceSyncConfig.getInstance().getCalibrationNode().endsWith(node.getID()));

            NodeTrait nodeTrait = node.getTrait(NodeTrait.Type.CONSISTENCE);
            if (nodeTrait != null) {
                Map<String, String> map = (Map<String, String>) nodeTrait.get();
                if (!CollectionUtils.isEmpty(map)) {
                    // The RESOURCES entry is removed only while the file server is open. removeIf
                    // works on the map the trait returned, so it is changed in place.
                    map.entrySet().removeIf(entry -> FineFileServer.getInstance().isOpen() && "RESOURCES".equals(entry.getKey()));
                }

                clusterNodeBean.setConsistentMessages(map);
            }
            NodeTrait timeTrait = node.getTrait(NodeTrait.Type.START_TIME);
            if (timeTrait != null) {
                // The trait value must unbox to a long, read as milliseconds since the epoch.
                // Date.toString formats it in the JVM's default time zone.
                Date startTime = new Date((long) timeTrait.get());
                clusterNodeBean.setStartTime(startTime.toString());
            }

            FineHealthDetails[] healthDetails = ClusterHealthHelper.getNodeHealth(node.getID());
            // An empty array leaves moduleHealthMessage unset. Entries are keyed by module type
            // name, so a later entry with the same type replaces an earlier one.
            if (healthDetails.length > 0) {
                HashMap<String, ModuleHealthMessage> modules = new HashMap<>();
                for (FineHealthDetails healthDetail : healthDetails) {
                    modules.put(healthDetail.moduleType().name(), ModuleHealthMessage.build(healthDetail.moduleType().name(), healthDetail.getLevel(), healthDetail.getDetail()));
                }
                clusterNodeBean.setModuleHealthMessage(modules);
            }
            clusterNodeBeans.add(clusterNodeBean);
        }
        return clusterNodeBeans;
    }

    public void setClusterNode(ClusterNodeBean nodeBean) throws Exception {
        // All three setters and the record run inside one Configurations.update worker bound to
        // ClusterNodeConfig, and each is keyed by the bean's node ID.
        Configurations.update(new WorkerAdaptor(ClusterNodeConfig.class) {
            @Override
            public void run() {
                ClusterBridge.setNodeName(nodeBean.getId(), nodeBean.getNodeName());
                ClusterBridge.setNodeIP(nodeBean.getId(), nodeBean.getHost());
                ClusterBridge.setNodHttpPort(nodeBean.getId(), nodeBean.getPort());
                MetricRegistry.getMetric().submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION, DEC_CLUSTER_MANAGE, DEC_CLUSTER_MANAGE_SET, "Dec-Log_Update"));
            }
        });

    }

    /**
     * Returns the node's ADDRESS trait list as is. An unknown node ID, a missing trait or a null
     * value gives a new empty list, never null.
     */
    public List<String> getAvailableAddresses(String nodeId) throws Exception {
        ClusterNode node = ClusterBridge.getView().getNodeById(nodeId);
        if (node != null) {
            NodeTrait addressTrait = node.getTrait(NodeTrait.Type.ADDRESS);
            if (addressTrait != null) {
                List<String> addresses = (List<String>) addressTrait.get();
                if (addresses != null) {
                    return addresses;
                }
            }
        }

        return new ArrayList<>();
    }

    public void setNCSelectionStrategy(String strategy) throws Exception {
        // The string is converted through ClusterNCSelectionStrategy.parse before being stored,
        // and the record is submitted only after the setter returns.
        ClusterBridge.getConfig().setNCSelectionStrategy(ClusterNCSelectionStrategy.parse(strategy));
        MetricRegistry.getMetric().submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION, DEC_CLUSTER_MANAGE, DEC_CLUSTER_MANAGE_SET, "Dec-Log_Update"));
    }

    public String getNCSelectionStrategy() throws Exception {
        return ClusterBridge.getConfig().getNCSelectionStrategy().name();
    }

    public void setConnectionProtocol(String protocol) throws Exception {
        // Same pattern as the selection strategy: parse the name, store it, then record the
        // update.
        ClusterBridge.getConfig().setProtocol(ClusterConnectionProtocol.parse(protocol));
        MetricRegistry.getMetric().submit(OperateMessage.build(DEC_COMMON_HELP_CONFIGURATION, DEC_CLUSTER_MANAGE, DEC_CLUSTER_MANAGE_SET, "Dec-Log_Update"));
    }

    public String getConnectionProtocol() throws Exception {
        return ClusterBridge.getConfig().getProtocol().name();
    }

    /**
     * A null config is skipped. Password and private key entries are rewritten in place only when
     * their keys are present, so other entries reach open or test unchanged.
     */
    private void processFileServiceBean(FileServiceBean fileBean) throws Exception {
        Map<String, Object> config = fileBean.getConfig();
        if (config != null) {
            if (config.containsKey(PWD_CONF_KEY)) {
                Object pwd = config.get(PWD_CONF_KEY);
                String password = processFileServerPassword((String) pwd);
                config.put(PWD_CONF_KEY, password);
            }
            if (config.containsKey(PRV_KEY_CONF_KEY)) {
                Object prvKey = config.get(PRV_KEY_CONF_KEY);
                String privateKey = processFileServerPrivateKey((String) prvKey);
                config.put(PRV_KEY_CONF_KEY, privateKey);
            }

        }
    }

    /**
     * If isDefaultPassword accepts the value, the password saved in the current file server config
     * is reused, falling back to the value given when none is stored; any other value is
     * decrypted. For example, the masked value that getFileService sent out comes back here and is
     * swapped for the saved password.
     */
    private String processFileServerPassword(String password) {
        if (WebServiceUtils.isDefaultPassword(password)) {
            Map<String, Object> oldConfig = FineFileServer.getInstance().getRepoConfigMap();
            if (!oldConfig.isEmpty() && oldConfig.containsKey(PWD_CONF_KEY)) {
                return (String) oldConfig.get(PWD_CONF_KEY);
            } else {
                return password;
            }
        }
        return TransmissionTool.decrypt(password);
    }

    /**
     * A non-empty value is looked up as an attachment ID, and the attachment's bytes, decoded as
     * UTF-8, become the key text. If the bytes are empty, the ID itself is returned unchanged. The
     * assert is checked only when assertions are enabled; otherwise a missing attachment fails on
     * getBytes.
     */
    private String processFileServerPrivateKey(String privateKey) {
        if (StringUtils.isNotEmpty(privateKey)) {
            Attachment attachment = AttachmentSource.getAttachment(privateKey);
            assert attachment != null;
            byte[] bytes = attachment.getBytes();
            if (ArrayUtils.isNotEmpty(bytes)) {
                return new String(bytes, StandardCharsets.UTF_8);
            }
        }
        return privateKey;
    }

    public String dumpClusterLocks() throws Exception {
        // Writes an info line before each manual lock operation, so the call shows up in the log
        // even if the operation then fails.
        FineLoggerFactory.getLogger().info("Manually operate the cluster lock, printLocks");
        return ClusterBridge.getLockFactory().dump();
    }

    public void releaseClusterLocks() throws Exception {
        FineLoggerFactory.getLogger().info("Manually operate the cluster lock, unlock all");
        // Releases the locks through the shared lock factory; the operation is logged but not
        // recorded in MetricRegistry.
        ClusterBridge.getLockFactory().releaseLocks();
    }
}
