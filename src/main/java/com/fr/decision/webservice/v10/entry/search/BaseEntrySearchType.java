/*
 * Keeps a static, ordered list of search sources for the entry search box. Each source answers
 * through searchEntryList, and the shared matches helper gives them all the same text test. reset
 * drops every registered source.
 */
package com.fr.decision.webservice.v10.entry.search;

import com.fr.decision.webservice.bean.entry.EntryBean;
import com.fr.stable.web.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One source of results for the entry search box.
 */
public abstract class BaseEntrySearchType {

    /**
     * CopyOnWriteArrayList lets readers iterate while a type is being registered; adding the same
     * type twice makes it appear twice.
     */
    private static final List<BaseEntrySearchType> TYPES = new CopyOnWriteArrayList<BaseEntrySearchType>();

    public static void registerEntrySearchType(BaseEntrySearchType type) {
        TYPES.add(type);
    }

    public static void reset() {
        TYPES.clear();
    }

    /**
     * In registration order.
     */
    public static List<BaseEntrySearchType> getAllSearchTypes() {
        // Returns a copy, so callers may change the list without touching the registry.
        return new ArrayList<BaseEntrySearchType>(TYPES);
    }

    /**
     * The entries the user may view on the device whose name holds the text.
     */
    public abstract List<EntryBean> searchEntryList(String userId, Device device, String searchName) throws Exception;

    /**
     * Case-insensitive.
     */
    static boolean matches(String text, String searchName) {
        // A null text or search name matches nothing, while an empty search name matches every
        // non-null text; for example, "Sales Report" matches "report".
        return text != null && searchName != null && text.toLowerCase().contains(searchName.toLowerCase());
    }
}
