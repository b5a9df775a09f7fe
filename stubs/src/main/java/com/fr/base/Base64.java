// Replacement for the framework's Base64 helper, over java.util.Base64.
package com.fr.base;

public class Base64 {

    private Base64() {
    }

    public static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
