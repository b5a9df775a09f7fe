// Replacement for the cluster framework's view of the nodes: this machine only.
package com.fr.cluster.core;

import com.fr.stable.Filter;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ClusterView {

    private final ClusterNode local;

    public ClusterView() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            host = "localhost";
        }
        local = new ClusterNode(UUID.nameUUIDFromBytes(host.getBytes()).toString(), host,
                InetAddress.getLoopbackAddress().getHostAddress(), Integer.getInteger("decision.port", 8075));
        local.putTrait(NodeTrait.Type.START_TIME, ManagementFactory.getRuntimeMXBean().getStartTime());
        local.putTrait(NodeTrait.Type.ADDRESS, localAddresses());
    }

    public List<ClusterNode> listNodes() {
        return Collections.singletonList(local);
    }

    public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
        List<ClusterNode> nodes = new ArrayList<ClusterNode>();
        for (ClusterNode node : listNodes()) {
            if (filter.accept(node)) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    public ClusterNode getNodeById(String id) {
        return local.getID().equals(id) ? local : null;
    }

    public ClusterNode getCurrent() {
        return local;
    }

    private static List<String> localAddresses() {
        List<String> addresses = new ArrayList<String>();
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                    addresses.add(address.getHostAddress());
                }
            }
        } catch (Exception ignore) {
            addresses.add(InetAddress.getLoopbackAddress().getHostAddress());
        }
        return addresses;
    }
}
