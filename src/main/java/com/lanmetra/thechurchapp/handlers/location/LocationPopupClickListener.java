/*
 * Handles taps on a map popup by reporting the click to the analytics library and routing through
 * the controller's LocationsHandler.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.view.View;

import com.heapanalytics.android.internal.HeapInternal;

import lombok.RequiredArgsConstructor;

/** Opens the detail of the location whose position the popup's tag holds. */
@RequiredArgsConstructor
public class LocationPopupClickListener implements View.OnClickListener {
    private final LocationsMapController controller;

    @Override
    public void onClick(View popup) {
        HeapInternal.captureClick(popup);
        // The tag must be an Integer; navigate takes its detail branch for it and resets the index
        // to -1.
        controller.handler.selectedIndex = (Integer) popup.getTag();
        controller.handler.navigate(controller.hostContext);
    }
}
