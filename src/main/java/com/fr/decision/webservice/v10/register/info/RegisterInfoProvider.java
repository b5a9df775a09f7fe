/*
 * Declares the per-node registration lookups, each taking the id of the cluster node to ask.
 * RegisterInfoCombinerImpl calls getRegisterInfoToExport once per node after pointing its RPC
 * switcher at that node.
 */
package com.fr.decision.webservice.v10.register.info;

import com.fr.decision.webservice.bean.register.RegisterBean;
import com.fr.decision.webservice.bean.register.RegisterGenericBean;
import com.fr.json.JSONObject;

import java.util.Map;

/**
 * The registration facts of a node: what a licence is matched against, the licence's state and the results of
 * registering with a licence file, a dongle or the cloud.
 */
public interface RegisterInfoProvider {

    /**
     * The per-node JSON that RegisterInfoCombinerImpl stores under the node's id.
     */
    JSONObject getRegisterInfoToExport(String nodeId) throws Exception;

    RegisterGenericBean<RegisterBean> getRegisterInfo(String nodeId) throws Exception;

    RegisterGenericBean<Map<String, Object>> getLicRegisterResult(String nodeId) throws Exception;

    RegisterGenericBean<Boolean> validateDongleLicense(String nodeId) throws Exception;

    RegisterGenericBean<Map<String, Object>> getServerRegisterResult(String nodeId) throws Exception;
}
