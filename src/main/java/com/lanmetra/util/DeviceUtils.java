/*
 * Counts a device as a tablet when its smallest screen width is at least 600 dp, so rotating the
 * device never changes the answer.
 */
package com.lanmetra.util;

import android.content.Context;

public class DeviceUtils {
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
