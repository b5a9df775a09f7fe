// Stand-in for the framework's SMS template table: the paid SMS platform is not reachable here, so no template id is kept.
package com.fr.base.sms;

public class SMSTemplateSelector {

    private SMSTemplateSelector() {
    }

    public static void registerTemplateId(String language, String key, String id) {
    }
}
