/*
 * Tests a colour string by letting Android's Color.parseColor try it, and answers false instead of
 * passing on its runtime exception.
 */
package com.lanmetra.util;

import android.graphics.Color;

public class ColorUtils {
    public static boolean isValidColor(String hexColor) {
        try {
            Color.parseColor(hexColor);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
