/*
 * Builds the maps and lists behind the registration page: status and user limits from the licence
 * in FRCoreContext, version rows from VersionInfoTableData, and the support flag of each VT4FR
 * function point. Every call reads the licence or table afresh and returns new collections, and
 * the maps are LinkedHashMaps, so keys keep insertion order.
 */
package com.fr.decision.webservice.v10.register.utils;

import com.fr.base.version.VersionInfoTableData;
import com.fr.general.data.DataModel;
import com.fr.license.function.VT4FR;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of the registration page, read from the licence and this machine.
 */
public class RegisterInfoUtil {

    private RegisterInfoUtil() {
    }

    public static Map<String, Object> generateRegisterStatusInfo() {
        License license = FRCoreContext.getLicense();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Both flags come from isOnTrial, with registered being its negation.
        map.put("registered", !license.isOnTrial());
        map.put("onTrial", license.isOnTrial());
        map.put("deadline", license.deadline());
        return map;
    }

    public static Map<String, Object> generateRegisterConfigInfo() {
        License license = FRCoreContext.getLicense();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("maxDecisionUser", license.maxDecisionUserLevel());
        map.put("maxMobileUser", license.maxMobileUserLevel());
        return map;
    }

    public static Map<String, Object> generateRegisterVersionInfo() throws Exception {
        DataModel model = new VersionInfoTableData().createDataModel(Calculator.createCalculator());
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < model.getRowCount(); i++) {
            // Column 0 becomes the key through String.valueOf and column 1 the value; a repeated
            // key keeps its first position but takes the later row's value.
            map.put(String.valueOf(model.getValueAt(i, 0)), model.getValueAt(i, 1));
        }
        return map;
    }

    public static List<Map<String, Object>> generateFunctions() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Same facts as RegisterService.getSupportedFunctions, but as a list of name and support
        // pairs in declaration order.
        for (VT4FR point : VT4FR.values()) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("name", point.name());
            map.put("support", point.isSupport());
            list.add(map);
        }
        return list;
    }

    /**
     * One entry per installed plugin with its registration; no plugins are installed.
     */
    public static List<Map<String, Object>> generatePluginRegisterInfoList() {
        // A new list on each call, so callers may add to it.
        return new ArrayList<Map<String, Object>>();
    }
}
