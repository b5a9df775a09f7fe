/*
 * Gathers the pieces of one registration response: a status map, a config info map, a version info
 * map, a list of function maps, a flag for the plugin table and a list of plugin register maps.
 * Every collection here is null until set, unlike the beans that start with empty lists.
 */
package com.fr.decision.webservice.bean.register;

import java.util.List;
import java.util.Map;

public class RegisterBean {

    /**
     * Map<String, Object> leaves the keys and values open; nothing in this class fixes which keys
     * appear.
     */
    private Map<String, Object> registerStatus;
    private Map<String, Object> registerConfigInfo;
    private Map<String, Object> versionInfo;
    private List<Map<String, Object>> functionList;
    /**
     * False until set, and nothing here ties it to whether pluginRegisterInfo is empty.
     */
    private boolean showPluginTable;
    private List<Map<String, Object>> pluginRegisterInfo;

    public Map<String, Object> getRegisterStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(Map<String, Object> registerStatus) {
        this.registerStatus = registerStatus;
    }

    public Map<String, Object> getRegisterConfigInfo() {
        return registerConfigInfo;
    }

    public void setRegisterConfigInfo(Map<String, Object> registerConfigInfo) {
        this.registerConfigInfo = registerConfigInfo;
    }

    public Map<String, Object> getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(Map<String, Object> versionInfo) {
        this.versionInfo = versionInfo;
    }

    public List<Map<String, Object>> getFunctionList() {
        return functionList;
    }

    public void setFunctionList(List<Map<String, Object>> functionList) {
        this.functionList = functionList;
    }

    public boolean isShowPluginTable() {
        return showPluginTable;
    }

    public void setShowPluginTable(boolean showPluginTable) {
        this.showPluginTable = showPluginTable;
    }

    public List<Map<String, Object>> getPluginRegisterInfo() {
        return pluginRegisterInfo;
    }

    public void setPluginRegisterInfo(List<Map<String, Object>> pluginRegisterInfo) {
        this.pluginRegisterInfo = pluginRegisterInfo;
    }
}
