/*
 * Records on the hosting MainActivity whether a drawer is open; the context must be a
 * MainActivity, or the cast throws ClassCastException.
 */
package com.lanmetra.widgets.appMenu;

import android.content.Context;

import com.lanmetra.thechurchapp.MainActivity;

public class AppMenuHelper {
    /** Tells the activity a screen's drawer is open, so that back closes it first. */
    public static void setDrawerOpen(Context context, boolean open) {
        ((MainActivity) context).drawerOpen = open;
    }
}
