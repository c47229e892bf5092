/*
 * Gets the app instance held by a MainActivity, and null for any other activity, so callers must
 * handle null.
 */
package com.lanmetra.util;

import android.app.Activity;

import com.lanmetra.thechurchapp.MainActivity;

public class InstanceResolver {
    public static ApplicationInstance resolve(Activity activity) {
        return activity instanceof MainActivity ? ((MainActivity) activity).instance : null;
    }
}
