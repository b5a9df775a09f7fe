/*
 * Holds a column-name mapping and its inverse, both filled once by the constructor from
 * alternating key/value arguments.
 */
package com.fr.decision.base.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 字段映射. map和reverseMap是值相反。
 */
public class ColumnMapper {

    private Map<String, String> map = new HashMap<String, String>();

    private Map<String, String> reverseMap = new HashMap<String, String>();

    /**
     * 参数按 (键, 值) 成对给出，个数为奇数时不做映射，键值相同的对被忽略
     */
    public ColumnMapper(String... strs) {

        // Null or an odd count leaves both maps empty, e.g. ("a","b","c").
        if (strs == null || strs.length % 2 != 0) {
            return;
        }

        for (int i = 0; i < strs.length; i += 2) {
            // ("id","id","name","user_name") maps only name to user_name; a null key throws
            // NullPointerException.
            if (strs[i].equals(strs[i + 1])) {
                continue;
            }
            // A repeated key overwrites: ("a","b","a","c") gives map a→c but reverse b→a and c→a.
            map.put(strs[i], strs[i + 1]);
            reverseMap.put(strs[i + 1], strs[i]);
        }
    }

    /**
     * map
     *
     * @return
     */
    public Map<String, String> getMap() {
        return map;
    }

    /**
     * reverseMap
     *
     * @return
     */
    public Map<String, String> getReverseMap() {
        return reverseMap;
    }
}
