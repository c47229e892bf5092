/*
 * Reports the locations map's drawer opening and closing to AppMenuHelper, with the controller's
 * host context.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lanmetra.widgets.appMenu.AppMenuHelper;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class LocationsDrawerListener extends DrawerLayout.SimpleDrawerListener {
    private final LocationsMapController controller;

    @Override
    public void onDrawerOpened(View drawerView) {
        // Only fully opened and closed states are reported, because SimpleDrawerListener leaves
        // the slide callbacks empty.
        AppMenuHelper.setDrawerOpen(controller.hostContext, true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        AppMenuHelper.setDrawerOpen(controller.hostContext, false);
    }
}
