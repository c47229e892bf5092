/*
 * Null-safe string tests; hasText rejects whitespace-only text, isNullOrEmpty accepts it.
 */
package com.lanmetra.util;

public class StringUtils {
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
