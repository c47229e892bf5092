/*
 * Holds the locations parsed from its feed JSON and decides on each navigate which screen
 * MainActivity shows: a selected location's detail, the map or the nearby list. Listeners set
 * selectedIndex before calling navigate, and NearbyLocationsListener re-sorts the list as the
 * device moves.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;

import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.LocationTracker;
import com.lanmetra.util.glide.GlideApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.Getter;

/** A locations item: its list (or map, when its style says so) and the detail of a chosen one. */
public class LocationsHandler extends NavigationHandler {
    @Getter
    private final List<Location> locations = new ArrayList<>();
    private final boolean showMap;
    /**
     * -1 means none selected; any other value is a position in locations as currently sorted.
     */
    public int selectedIndex = -1;

    public LocationsHandler(JSONObject json) {
        // Any style other than "map", or none at all, gives the list.
        showMap = "map".equals(json.optString("style"));
        JSONArray locationsJson = json.optJSONArray("locations");
        for (int i = 0; locationsJson != null && i < locationsJson.length(); i++) locations.add(new Location(locationsJson.optJSONObject(i)));
    }

    /** Nearest first, in place; locations at an unknown distance go last. */
    public void sortLocations() {
        Collections.sort(locations, Comparator.comparingDouble(location -> {
            float distance = LocationTracker.getDistance(location);
            // Example: distances 300, -1 and 120 sort as 120, 300, then the unknown one. The sort
            // is stable, so ties keep their order.
            return distance < 0 ? Float.MAX_VALUE : distance;
        }));
    }

    @Override
    public void navigate(Context context) {
        MainActivity activity = (MainActivity) context;
        if (selectedIndex >= 0) {
            Location location = locations.get(selectedIndex);
            // Cleared before showing, so the next navigate from a tab opens the map or list again.
            selectedIndex = -1;
            activity.show(new LocationDetailController(location, context));
        } else if (showMap) {
            activity.show(new LocationsMapController(GlideApp.with(activity), this, context));
        } else {
            activity.show(new LocationsNearbyFragment(this));
        }
    }
}
