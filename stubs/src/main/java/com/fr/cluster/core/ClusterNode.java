// Replacement for the cluster framework's node: this machine, the only node.
package com.fr.cluster.core;

import com.fr.base.ServerConfig;

import java.util.EnumMap;
import java.util.Map;

public class ClusterNode {

    private final String id;
    private volatile String name;
    private volatile String ip;
    private volatile int httpPort;
    private final Map<NodeTrait.Type, NodeTrait> traits = new EnumMap<NodeTrait.Type, NodeTrait>(NodeTrait.Type.class);

    public ClusterNode(String id, String name, String ip, int httpPort) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.httpPort = httpPort;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public ClusterNodeState getState() {
        return ClusterNodeState.Member;
    }

    public String getWebContextName() {
        return ServerConfig.getInstance().getContextPath().replace("/", "");
    }

    public String getOsName() {
        return System.getProperty("os.name");
    }

    public String getWebServerName() {
        return "Apache Tomcat";
    }

    public NodeTrait getTrait(NodeTrait.Type type) {
        return traits.get(type);
    }

    public void putTrait(NodeTrait.Type type, Object value) {
        traits.put(type, new NodeTrait(value));
    }
}
