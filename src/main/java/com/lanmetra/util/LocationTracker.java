/*
 * Shares one GPS listener across the app. The first getInstance call seeds the last known position
 * and asks for updates on the main thread. Each update is stored and passed on to the registered
 * listeners, and getDistance measures from the stored position. Without location permission the
 * position stays null and distances come back as -1.
 */
package com.lanmetra.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.location.Location;

import java.util.ArrayList;
import java.util.Locale;

public class LocationTracker implements LocationListener {
    private static LocationTracker instance;
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private android.location.Location position;

    public interface Listener {
        void onLocationChanged(android.location.Location location);

        void onLocationError(String error);
    }

    @SuppressLint("MissingPermission")
    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
            LocationManager manager = (LocationManager) TheChurchApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            try {
                // Seeds the position so that getDistance can answer before the first update
                // arrives.
                instance.position = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Asks for updates at most every 10000 ms and only after a move of 25 m, delivered
                // on the main looper.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 25, instance, Looper.getMainLooper());
            } catch (SecurityException e) {
                // No permission: distances stay unknown.
            }
        }
        return instance;
    }

    public void addListener(Listener listener) {
        // Adding the same listener twice keeps a single entry, so it is called once per update.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        position = location;
        // Iterates over a copy so that a listener may remove itself while it is being called.
        for (Listener listener : new ArrayList<>(listeners)) listener.onLocationChanged(location);
    }

    /** Metres from the device to the location; negative while the device position is unknown. */
    public static float getDistance(Location location) {
        android.location.Location position = getInstance().position;
        if (position == null) return -1;
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0].
        android.location.Location.distanceBetween(position.getLatitude(), position.getLongitude(),
                location.getLatitude(), location.getLongitude(), results);
        return results[0];
    }

    public static String formatDistance(float metres) {
        // Converts at 1609.344 metres per mile, so 2414 m gives "1.5 mi"; Locale.US keeps the dot
        // as the decimal separator.
        return String.format(Locale.US, "%.1f mi", metres / 1609.344f);
    }
}
