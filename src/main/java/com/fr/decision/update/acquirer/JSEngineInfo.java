/*
 * Reports whether the Java runtime offers a JavaScript engine and, if so, its name and version, as
 * an ordered map for the front end.
 */
package com.fr.decision.update.acquirer;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JavaScript engine of the Java runtime the server runs on, as the front end is told of it.
 */
public class JSEngineInfo {

    private JSEngineInfo() {
    }

    /**
     * @return "available" false when the runtime has no JavaScript engine; else true with the
     * engine's "name" and "version"
     */
    public static Map<String, Object> getInfoMap() {
        // A linked map keeps keys in insertion order, so available always comes first, followed by
        // name and version.
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        // A new manager is built on each call, and a null engine means none is registered under
        // this name.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");
        info.put("available", engine != null);
        if (engine != null) {
            info.put("name", engine.getFactory().getEngineName());
            info.put("version", engine.getFactory().getEngineVersion());
        }
        return info;
    }
}
