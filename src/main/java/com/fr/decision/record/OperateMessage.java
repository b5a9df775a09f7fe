/*
 * Builds an operation audit record in which type, item and operate are looked up as locale keys
 * and replaced by their localised text. Resource and detail keep the caller's values, and the
 * creation time is taken at build time.
 */
package com.fr.decision.record;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fr.locale.InterProviderFactory;

/**
 * An audit record of an operation in the management pages: the module (type), the page or
 * item, the resource acted on, the operation and an optional detail. Keys are localised.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class OperateMessage {

    private final String type;
    private final String item;
    private final String resource;
    private final String operate;
    private final String detail;
    private final long time = System.currentTimeMillis();

    private OperateMessage(String type, String item, String resource, String operate, String detail) {
        this.type = text(type);
        this.item = text(item);
        this.resource = resource;
        this.operate = text(operate);
        this.detail = detail;
    }

    /**
     * Same as the five-argument build, with a null detail.
     */
    public static OperateMessage build(String type, String item, String resource, String operate) {
        return build(type, item, resource, operate, null);
    }

    public static OperateMessage build(String type, String item, String resource, String operate, String detail) {
        return new OperateMessage(type, item, resource, operate, detail);
    }

    /**
     * A null key stays null and is never looked up; any other key is replaced by the provider's
     * text.
     */
    private static String text(String key) {
        return key == null ? null : InterProviderFactory.getProvider().getLocText(key);
    }
}
