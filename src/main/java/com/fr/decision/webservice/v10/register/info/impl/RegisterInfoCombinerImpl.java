/*
 * Collects getRegisterInfoToExport from each cluster node into one JSONObject keyed by node id,
 * moving the RPC target to each node before asking it.
 */
package com.fr.decision.webservice.v10.register.info.impl;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcher;
import com.fr.decision.webservice.v10.register.info.RegisterInfoProvider;
import com.fr.json.JSONObject;

import java.util.List;

/**
 * Merges the export info of several nodes: one entry per node id.
 */
public class RegisterInfoCombinerImpl {

    private final RPCTargetSwitcher switcher;
    private final RegisterInfoProvider controller;

    public RegisterInfoCombinerImpl(RPCTargetSwitcher switcher, RegisterInfoProvider controller) {
        this.switcher = switcher;
        this.controller = controller;
    }

    public JSONObject combineClusterInfo(List<ClusterNode> nodes) throws Exception {
        // An empty node list gives an empty object.
        JSONObject combined = new JSONObject();
        for (ClusterNode node : nodes) {
            // The target is set before the call so the request reaches this node; after the loop
            // it stays on the last node.
            switcher.setTarget(node.getID());
            combined.put(node.getID(), controller.getRegisterInfoToExport(node.getID()));
        }
        return combined;
    }
}
