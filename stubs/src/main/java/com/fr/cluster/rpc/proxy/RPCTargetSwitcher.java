// Replacement for the cluster RPC's target switcher. The program runs as one node, so every call runs
// locally and the node named here is not kept.
package com.fr.cluster.rpc.proxy;

public class RPCTargetSwitcher {

    public void setTarget(String nodeId) {
    }
}
