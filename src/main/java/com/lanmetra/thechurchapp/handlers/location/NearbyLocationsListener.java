/*
 * On each new device location, re-sorts the handler's list and redraws the nearby screen once its
 * adapter exists.
 */
package com.lanmetra.thechurchapp.handlers.location;

import com.lanmetra.util.LocationTracker;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NearbyLocationsListener implements LocationTracker.Listener {
    private final LocationsNearbyFragment fragment;
    private final LocationsHandler handler;

    @Override
    public void onLocationChanged(android.location.Location location) {
        handler.sortLocations();
        // The adapter is null until the fragment sets it up, and no refresh happens before then.
        if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onLocationError(String error) {
    }
}
