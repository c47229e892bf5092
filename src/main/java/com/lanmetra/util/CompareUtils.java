/*
 * Null-safe equality through Objects.equals: two nulls are equal, and a null against a value is
 * not.
 */
package com.lanmetra.util;

import java.util.Objects;

public class CompareUtils {
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
