/*
 * Collects license registration details for the register pages: a version summary for export, a
 * status bean, the license result, a dongle check and the cloud server result. getInstance hands
 * out the local implementation or, in cluster mode, a nested provider that forwards each call
 * through an RPC proxy. That proxy reaches either one named node or every member node and merges
 * their answers. The nested provider works only after approach has built its proxy, and onLeft
 * drops the proxy again. A successful license or cloud result triggers informRegisterSuccess,
 * which resets single login and may notify super-role users that the system database is not
 * transferred.
 */
package com.fr.decision.webservice.v10.register.info.impl;

import Sense4.Elite4;

import com.fr.base.version.VersionInfoTableData;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcher;
import com.fr.decision.migration.MigrationContext;
import com.fr.decision.system.bean.message.MessageUrlType;
import com.fr.decision.webservice.bean.register.RegisterBean;
import com.fr.decision.webservice.bean.register.RegisterGenericBean;
import com.fr.decision.webservice.bean.register.result.fail.RegisterCloudFailBean;
import com.fr.decision.webservice.bean.register.result.fail.RegisterLocalPairInfo;
import com.fr.decision.webservice.exception.user.UserNotAvailableException;
import com.fr.decision.webservice.v10.login.kickout.KickOutConfig;
import com.fr.decision.webservice.v10.login.kickout.KickOutUserEvent;
import com.fr.decision.webservice.v10.message.MessageService;
import com.fr.decision.webservice.v10.register.RegisterService;
import com.fr.decision.webservice.v10.register.info.RegisterInfoProvider;
import com.fr.decision.webservice.v10.register.utils.RegisterInfoUtil;
import com.fr.decision.webservice.v10.system.SystemService;
import com.fr.decision.webservice.v10.user.UserService;
import com.fr.event.EventDispatcher;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSON;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.license.cloud.CloudServerBridge;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegisterInfoProviderImpl implements RegisterInfoProvider {
    
    /**
     * Cluster-mode provider that also receives cluster lifecycle callbacks; its one static
     * instance is both the ticket from getClusterTicket and the provider from getInstance in
     * cluster mode.
     */
    private static class RegisterInfoClusterProvider implements RegisterInfoProvider, ClusterTicket {
        
        /**
         * 30 * 1000 = 30000, passed to the proxy builder as its timeout.
         */
        private static final long TIMEOUT = 30 * 1000;
        private static RegisterInfoClusterProvider clusterInstance = new RegisterInfoClusterProvider();
        
        /**
         * Shared by every method of this provider; each proxied call first sets its target here.
         */
        private RPCTargetSwitcher switcher = new RPCTargetSwitcher();
        /**
         * Null before approach runs and again after onLeft, so every forwarding method needs
         * approach to have run first.
         */
        private RegisterInfoProvider controller = null;
        
        @Override
        public void beforeJoin() {
            
        }
        
        @Override
        public void approach(ClusterToolKit kit) {
            // The proxy wraps the outer local instance, so a proxied call runs the local
            // implementation on whichever node the switcher targets.
            controller = kit.getRPCProxyFactory().newBuilder(instance)
                    .setCustomInvokeStrategy(switcher)
                    .setTimeout(TIMEOUT)
                    .build();
        }
        
        @Override
        public void catchUpWith(ClusterNode clusterNode) {
        }
        
        public void afterJoin() {
        }
        
        @Override
        public void onLeft() {
            controller = null;
        }
        
        @Override
        public JSONObject getRegisterInfoToExport(String nodeId) throws Exception {
            // A non-empty id asks only that node; a null or empty id queries all Member nodes and
            // merges them with RegisterInfoCombinerImpl, which gets the same switcher and proxy.
            if (StringUtils.isNotEmpty(nodeId)) {
                switcher.setTarget(nodeId);
                return controller.getRegisterInfoToExport(nodeId);
            } else {
                List<ClusterNode> allNodes = ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
                    @Override
                    public boolean accept(ClusterNode registeredNode) {
                        // Only nodes in the Member state are asked; nodes in any other state are
                        // left out.
                        return registeredNode.getState() == ClusterNodeState.Member;
                    }
                });
                
                RegisterInfoCombinerImpl combiner = new RegisterInfoCombinerImpl(switcher, controller);
                return combiner.combineClusterInfo(allNodes);
            }
        }

        @Override
        public RegisterGenericBean<RegisterBean> getRegisterInfo(String nodeId) throws Exception {
            // The anonymous MethodArg supplies the per-node call, while getTargetClusterBean
            // decides between one node and all nodes.
            return getTargetClusterBean(nodeId, new MethodArg<RegisterGenericBean<RegisterBean>>() {
                @Override
                public RegisterGenericBean<RegisterBean> execute(String nodeId) throws Exception {
                    return getTargetNodeBeanRegisterInfo(nodeId);
                }
            });
        }

        @Override
        public RegisterGenericBean<Map<String, Object>> getLicRegisterResult(String nodeId) throws Exception {
            return getTargetClusterBean(nodeId, new MethodArg<RegisterGenericBean<Map<String, Object>>>() {
                @Override
                public RegisterGenericBean<Map<String, Object>> execute(String nodeId) throws Exception {
                    return getTargetNodeLicRegisterResult(nodeId);
                }
            });
        }

        @Override
        public RegisterGenericBean<Boolean> validateDongleLicense(String nodeId) throws Exception {
            return getTargetClusterBean(nodeId, new MethodArg<RegisterGenericBean<Boolean>>() {
                @Override
                public RegisterGenericBean<Boolean> execute(String nodeId) throws Exception {
                    return getTargetNodeDongleRegisterResult(nodeId);
                }
            });
        }

        @Override
        public RegisterGenericBean<Map<String, Object>> getServerRegisterResult(String nodeId) throws Exception {
            return getTargetClusterBean(nodeId, new MethodArg<RegisterGenericBean<Map<String, Object>>>() {
                @Override
                public RegisterGenericBean<Map<String, Object>> execute(String nodeId) throws Exception {
                    return getTargetNodeServerRegisterResult(nodeId);
                }
            });
        }
    
        /**
         * A non-empty nodeId returns that node's bean unchanged; otherwise each Member node's bean
         * is added into one aggregate. A failure on one node is logged at debug level and skipped
         * so the others still count, e.g. three members with the second unreachable give an
         * aggregate of two beans. A failure outside the loop, including on the single-node path,
         * is logged as an error and the empty aggregate is returned.
         */
        private <T> RegisterGenericBean<T> getTargetClusterBean(String nodeId, MethodArg<RegisterGenericBean<T>> methodArg) {
            
            RegisterGenericBean<T> result = new RegisterGenericBean<T>();
            try {
                if (StringUtils.isNotEmpty(nodeId)) {
                    return methodArg.execute(nodeId);
                } else {
                    List<ClusterNode> allNodes = ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
                        @Override
                        public boolean accept(ClusterNode registeredNode) {
                            return registeredNode.getState() == ClusterNodeState.Member;
                        }
                    });
                    
                    for (ClusterNode node : allNodes) {
                        try {
                            result.addRegisterGenericBean(methodArg.execute(node.getID()));
                        } catch (Exception e) {
                            FineLoggerFactory.getLogger().debug("cluster transport is not available", e);
                        }
                    }
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            return result;
        }
    
        private RegisterGenericBean<RegisterBean> getTargetNodeBeanRegisterInfo(String nodeId) throws Exception {
            // The target must be set before the proxy call because the switcher is the proxy's
            // invoke strategy and routes the call to nodeId; the three helpers below keep the same
            // order.
            switcher.setTarget(nodeId);
            
            return controller.getRegisterInfo(nodeId);
        }
    
        private RegisterGenericBean<Map<String, Object>> getTargetNodeLicRegisterResult(String nodeId) throws Exception {
            switcher.setTarget(nodeId);
        
            return controller.getLicRegisterResult(nodeId);
        }
    
        private RegisterGenericBean<Boolean> getTargetNodeDongleRegisterResult(String nodeId) throws Exception {
            switcher.setTarget(nodeId);
        
            return controller.validateDongleLicense(nodeId);
        }
    
        private RegisterGenericBean<Map<String, Object>> getTargetNodeServerRegisterResult(String nodeId) throws Exception {
            switcher.setTarget(nodeId);
        
            return controller.getServerRegisterResult(nodeId);
        }
    }
    
    /**
     * Per-node callback that lets getTargetClusterBean run any of the four provider calls against
     * a given node id.
     */
    public interface MethodArg<T> {
        T execute(String nodeId) throws Exception;
    }

    /**
     * Used directly outside cluster mode and wrapped by the cluster proxy inside it.
     */
    private static RegisterInfoProvider instance = new RegisterInfoProviderImpl();

    /**
     * Cluster mode is checked on each call, so the returned provider follows the mode at call
     * time.
     */
    public static RegisterInfoProvider getInstance() {
        if (ClusterBridge.isClusterMode()) {
            return RegisterInfoClusterProvider.clusterInstance;
        }
        return instance;
    }

    /**
     * Exposes the cluster provider as the ticket whose callbacks build and drop its proxy.
     */
    public static ClusterTicket getClusterTicket() {
        return RegisterInfoClusterProvider.clusterInstance;
    }
    
    @Override
    public JSONObject getRegisterInfoToExport(String nodeId) throws Exception {
        // Every version-info row becomes one JSON entry, keyed by the string form of column 0 with
        // column 1 as its value; selected entries are then copied into the export object.
        DataModel dataModel = new VersionInfoTableData().createDataModel(Calculator.createCalculator());
        JSONObject originalVersionInfo = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
        
        for (int i = 0, count = dataModel.getRowCount(); i < count; i++) {
            originalVersionInfo.put(String.valueOf(dataModel.getValueAt(i, 0)), dataModel.getValueAt(i, 1));
        }
        
        JSONObject networkJson = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
        // Only the first line of the MAC list is exported; see putFirstNonNullMacAddress.
        putFirstNonNullMacAddress(networkJson, originalVersionInfo.getString("Re-all-server-mac"));
        networkJson.put("machinecode", originalVersionInfo.getString("Re-uuid-in-system"));
        networkJson.put("appname", originalVersionInfo.getString("Re-AppName"));
        networkJson.put("version", originalVersionInfo.getString("Re-system-version"));
        networkJson.put("buildno", GeneralUtils.readFullBuildNO());
        return networkJson;
    }
    
    @Override
    public RegisterGenericBean<RegisterBean> getRegisterInfo(String nodeId) throws Exception {
        
        // A trial license hides the plugin table and leaves the plugin register info unset.
        License dbs = FRCoreContext.getLicense();
        RegisterBean registerBean = new RegisterBean();
        
        registerBean.setRegisterStatus(RegisterInfoUtil.generateRegisterStatusInfo());
        registerBean.setRegisterConfigInfo(RegisterInfoUtil.generateRegisterConfigInfo());
        registerBean.setVersionInfo(RegisterInfoUtil.generateRegisterVersionInfo());
        registerBean.setFunctionList(RegisterInfoUtil.generateFunctions());
        
        boolean showPluginTable = !dbs.isOnTrial();
        registerBean.setShowPluginTable(showPluginTable);
        if(showPluginTable){
            registerBean.setPluginRegisterInfo(RegisterInfoUtil.generatePluginRegisterInfoList());
        }
        return new RegisterGenericBean<RegisterBean>(registerBean);
    }
    
    @Override
    public RegisterGenericBean<Map<String, Object>> getLicRegisterResult(String nodeId) throws Exception {
        
        Map<String, Object> map = new HashMap<String, Object>();
        
        License dbs = FRCoreContext.getLicense();
        // Any non-trial license is reported as success.
        if (!dbs.isOnTrial()) {
            map.put("status", "success");
            try {
                // 踢掉除管理员外的全部在线用户
                if (dbs.maxDecisionUserLevel() != 0) {
                    Set<String> loginedUsernames = SystemService.getInstance().getSystemOnlineUserNames();
                    loginedUsernames.removeAll(UserService.getInstance().getAdminUserNameList());
                    EventDispatcher.fire(KickOutUserEvent.KickOutUser,
                            new KickOutConfig(new UserNotAvailableException(),
                                    loginedUsernames.toArray(new String[0])));
                }
            } catch (Exception e) {
                // A failure while kicking users is only logged, so the status stays success and
                // informRegisterSuccess still runs.
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
            
            informRegisterSuccess();
        } else {
            map.put("status", "failed");
            // The reason depends on which license checks fail; see getFailedReason.
            map.put("reason", getFailedReason(dbs));
            FineLoggerFactory.getLogger().error("Register failed:" + map.get("reason"));
        }
        return new RegisterGenericBean<Map<String, Object>>(map);
    }
    
    @Override
    public RegisterGenericBean<Boolean> validateDongleLicense(String nodeId) throws Exception {
        
        try {
            // Null or empty bytes give false; any Throwable from the read is logged and also gives
            // false.
            byte[] bytes = Elite4.readBytesFromElitee4();
            return new RegisterGenericBean<Boolean>(bytes != null && bytes.length != 0);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return new RegisterGenericBean<Boolean>(false);
    }
    
    @Override
    public RegisterGenericBean<Map<String, Object>> getServerRegisterResult(String nodeId) throws Exception {
        
        Map<String, Object> map = new HashMap<String, Object>();
        
        // Only the exact status "FAILED" is treated as failure; any other value, including an
        // empty one, is reported as success and triggers informRegisterSuccess.
        JSONObject status = CloudServerBridge.getConnector().getStatus();
        map.put("status", status.optString("status"));
        if ("FAILED".equals(status.optString("status"))) {
            String message;
            if ((status).has("message")) {
                message = CloudServerBridge.getConnector().getStatus().optString("message");
                // Known cloud messages map to a localized reason; a null spec falls back to the
                // raw message.
                RegisterLocalPairInfo spec = RegisterCloudFailBean.CloudFailErrorMsg.buildSpecInfo(message);
                map.put("reason", spec == null ? message : spec.getFailedReason());
            } else {
                // Without a message, the generic connect-failed text is used.
                map.put("reason", InterProviderFactory.getFrontProvider().getLocText("Fine-Dec_Connect_Failed"));
            }

            FineLoggerFactory.getLogger().error("Register failed:" + map.get("reason"));
        } else {
            informRegisterSuccess();
        }
        return new RegisterGenericBean<Map<String, Object>>(map);
    }
    
    /**
     * The first newline-separated entry is stored, e.g. "A\nB" gives "A". A null or empty string
     * stores an empty value. For a string such as "\n", String.split drops the trailing empty
     * strings and returns an empty array, so no macaddress key is written at all.
     */
    private void putFirstNonNullMacAddress(JSONObject jsonObject, String macaddress) {
        if (StringUtils.isNotEmpty(macaddress)) {
            String[] macAddressArray = macaddress.split("\n");
            if (ArrayUtils.isNotEmpty(macAddressArray)) {
                jsonObject.put("macaddress", macAddressArray[0]);
            }
        } else {
            jsonObject.put("macaddress", StringUtils.EMPTY);
            FineLoggerFactory.getLogger().debug("MacAddress is empty");
        }
    }
    
    /**
     * When version, UUID, MAC address and app name all match, the failure is blamed on multiple
     * servers or else on the license format; any single mismatch gives the generic not-match text.
     */
    private String getFailedReason(License dbs) {
        String failedReason;
        if (dbs.isVersionMatch() && dbs.isUUIDMatch() && dbs.isMacAddressMatch() && dbs.isAppNameMatch()) {
            if (dbs.isMultiServer()) {
                failedReason = InterProviderFactory.getFrontProvider().getLocText("Dec-Failed-Lic_Multi_Server");
            } else {
                failedReason = InterProviderFactory.getFrontProvider().getLocText("Fine-Dec_Failed_License_Format_Not_Match");
            }
        } else {
            failedReason = InterProviderFactory.getFrontProvider().getLocText("Fine-Dec_Failed_License_Not_Match");
        }
        return failedReason;
    }

    /**
     * initSingleLogin always runs first. The message to super-role users, linking to system/db as
     * a MODULE url, is sent only when migration is not already transferred and the license is not
     * temporary.
     */
    private void informRegisterSuccess(){
        RegisterService.getInstance().initSingleLogin();
        if(MigrationContext.getInstance().isAlreadyTransferred()){
            return;
        }
        if(FRCoreContext.getLicense().isTemp()){
            return;
        }

        MessageService.getInstance().sendMessage2SupperRole(
                InterProviderFactory.getFrontProvider().getLocText("Fine-Dec_System_DB_Not_Transferred"),
                "system/db", MessageUrlType.MODULE);
    }

}
