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
        int position = (Integer) popup.getTag();
        if (position < 0) return;
        controller.handler.selectedIndex = position;
        controller.handler.navigate(controller.hostContext);
    }
}
