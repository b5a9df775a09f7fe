// Replacement for the framework's SMS template table: template ids per language and message key.
package com.fr.base.sms;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SMSTemplateSelector {

    private static final Map<String, String> IDS = new ConcurrentHashMap<String, String>();

    private SMSTemplateSelector() {
    }

    public static void registerTemplateId(String language, String key, String id) {
        IDS.put(language + "/" + key, id);
    }
}
