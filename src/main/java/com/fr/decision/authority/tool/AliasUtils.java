/*
 * Turns a name into a string over a fixed sixteen-character alphabet whose plain string order
 * follows the name's collation order.
 */
package com.fr.decision.authority.tool;

import java.text.Collator;
import java.util.Locale;

/**
 * Sort aliases of names. A name's alias is its Chinese collation key in hex, so sorting by the
 * alias column orders the names as the Chinese collator does (Chinese characters by their pinyin).
 */
public class AliasUtils {

    private static final int MAX_LENGTH = 255;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private AliasUtils() {
    }

    /**
     * Null for a null name. Long keys are cut to the column's 255 characters.
     */
    public static String getAlias(String name) {
        if (name == null) {
            return null;
        }
        byte[] key = Collator.getInstance(Locale.CHINA).getCollationKey(name).toByteArray();
        StringBuilder sb = new StringBuilder(key.length * 2);
        for (int i = 0; i < key.length && sb.length() < MAX_LENGTH; i++) {
            // Writes two lower-case hex digits per byte, high nibble first. Masking with 0xF
            // undoes the sign extension of negative bytes, so byte -1 gives "ff". The fixed width
            // keeps string order the same as unsigned byte order.
            sb.append(HEX[(key[i] >> 4) & 0xF]).append(HEX[key[i] & 0xF]);
        }
        // The loop can overshoot by one character. After 127 bytes the length is 254, the next
        // byte makes it 256, and this cut brings it back to 255.
        return sb.length() > MAX_LENGTH ? sb.substring(0, MAX_LENGTH) : sb.toString();
    }
}
