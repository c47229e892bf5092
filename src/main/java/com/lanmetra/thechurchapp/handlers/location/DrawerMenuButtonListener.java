/*
 * Toggles the drawer on the right edge each time its button is pressed, after reporting the click
 * to the analytics library.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.heapanalytics.android.internal.HeapInternal;

public class DrawerMenuButtonListener implements View.OnClickListener {
    private final DrawerLayout drawer;

    public DrawerMenuButtonListener(LocationsMapController controller, DrawerLayout drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View button) {
        HeapInternal.captureClick(button);
        // Checking the current state first lets one button both open and close the drawer.
        if (drawer.isDrawerOpen(Gravity.RIGHT)) drawer.closeDrawer(Gravity.RIGHT);
        else drawer.openDrawer(Gravity.RIGHT);
    }
}
