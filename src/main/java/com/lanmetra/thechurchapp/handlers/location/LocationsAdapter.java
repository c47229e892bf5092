/*
 * Binds a Location to a list row, setting its title, display address and distance from the device;
 * TableArrayAdapter calls populateRow for each row shown.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.view.View;

import com.lanmetra.thechurchapp.handlers.table.TableArrayAdapter;
import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.LocationTracker;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideRequests;

import java.util.List;

// Adapter for locations.
public class LocationsAdapter extends TableArrayAdapter<Location> {
    public LocationsAdapter(Context context, GlideRequests imageLoader, int rowLayoutResource, List<Location> locations) {
        super(context, imageLoader, rowLayoutResource, locations);
    }

    @Override
    protected void populateRow(int position, View row, Location location) {
        // Only a non-negative distance is formatted; otherwise the distance text stays null.
        float locationDistance = LocationTracker.getDistance(location);
        String distance = null;
        if (locationDistance >= 0) {
            distance = LocationTracker.formatDistance(locationDistance);
        }

        ViewUtils.setChildText(row, R.id.title, location.title, false);
        ViewUtils.setChildText(row, R.id.address, location.getDisplayAddress(), false);
        ViewUtils.setChildText(row, R.id.distance, distance, true);
    }
}
