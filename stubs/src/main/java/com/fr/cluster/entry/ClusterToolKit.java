// Replacement for the cluster framework's tool kit handed to cluster tickets.
package com.fr.cluster.entry;

import com.fr.cluster.rpc.proxy.RPCProxyFactory;

public class ClusterToolKit {

    private final RPCProxyFactory proxyFactory = new RPCProxyFactory();

    public RPCProxyFactory getRPCProxyFactory() {
        return proxyFactory;
    }
}
