/*
 * Carries one cluster node's description as plain mutable state. It holds the names of the
 * application, servlet, operating system and web server, the node's id, name, host and port, a
 * calibration flag and a start time string. It also holds two string-keyed maps, one of string
 * messages and one of ModuleHealthMessage values. Every field starts at its Java default (null, 0
 * or false), and each setter stores its argument without checks or copying, so callers fill the
 * bean field by field and read back exactly what they set.
 */
package com.fr.decision.webservice.bean.cluster;

import com.fr.cluster.core.message.ModuleHealthMessage;
import java.util.Map;

public class ClusterNodeBean {

    private String appName;
    private String servletName;
    private String osName;
    private String webServerName;
    private String id;
    private String nodeName;
    private String host;
    /**
     * A plain int with no range check; an unset port reads 0.
     */
    private int port;
    private boolean calibrationNode;
    /**
     * The map reference is shared with whoever passed it in, so later changes to that map show
     * through the getter.
     */
    private Map<String, String> consistentMessages;
    /**
     * Kept as a string, so any formatting or parsing of the time happens outside this class.
     */
    private String startTime;
    /**
     * Null rather than empty until set, so readers must check it before iterating.
     */
    private Map<String, ModuleHealthMessage> moduleHealthMessage;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getServletName() {
        return servletName;
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getWebServerName() {
        return webServerName;
    }

    public void setWebServerName(String webServerName) {
        this.webServerName = webServerName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isCalibrationNode() {
        return calibrationNode;
    }

    public void setCalibrationNode(boolean calibrationNode) {
        this.calibrationNode = calibrationNode;
    }

    public Map<String, String> getConsistentMessages() {
        return consistentMessages;
    }

    public void setConsistentMessages(Map<String, String> consistentMessages) {
        this.consistentMessages = consistentMessages;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Map<String, ModuleHealthMessage> getModuleHealthMessage() {
        return moduleHealthMessage;
    }

    public void setModuleHealthMessage(Map<String, ModuleHealthMessage> moduleHealthMessage) {
        this.moduleHealthMessage = moduleHealthMessage;
    }
}
