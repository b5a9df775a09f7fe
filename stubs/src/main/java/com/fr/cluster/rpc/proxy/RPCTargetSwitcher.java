// Replacement for the cluster RPC's target switcher: names the node the next call runs on.
package com.fr.cluster.rpc.proxy;

public class RPCTargetSwitcher {

    private final ThreadLocal<String> target = new ThreadLocal<String>();

    public void setTarget(String nodeId) {
        target.set(nodeId);
    }

    public String getTarget() {
        return target.get();
    }
}
