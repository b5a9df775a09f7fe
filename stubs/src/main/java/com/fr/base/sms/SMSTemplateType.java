// Replacement for the framework's SMS template regions, each with its template language.
package com.fr.base.sms;

public enum SMSTemplateType {
    MAINLAND_SMS_TEMPLATE("zh_CN"), TAIWAN_SMS_TEMPLATE("zh_TW"), OTHER_SMS_TEMPLATE("en_US");

    private final String language;

    SMSTemplateType(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
