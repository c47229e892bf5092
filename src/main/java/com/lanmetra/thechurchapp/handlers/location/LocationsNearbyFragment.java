/*
 * Lists locations sorted by LocationsHandler and keeps the list current as the device moves.
 * initializeContent sorts, reuses or rebuilds the adapter, installs it, swaps in a new
 * NearbyLocationsListener and shows the content. onDestroy removes that listener and drops the
 * adapter. A tap stores the position on the handler, then asks it to navigate.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.heapanalytics.android.internal.HeapInternal;
import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.DeviceUtils;
import com.lanmetra.util.LocationTracker;
import com.lanmetra.util.glide.GlideApp;

public class LocationsNearbyFragment extends HandlerListFragment {
    private static final String TAG = "LocationsNearbyFragment";
    LocationsAdapter adapter;
    private NearbyLocationsListener locationListener;

    public LocationsNearbyFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public LocationsNearbyFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.locations_nearby;
    }

    @Override
    public int getRowLayoutResourceId() {
        return R.layout.location_item;
    }

    @Override
    public void initializeContent() {
        LocationsHandler locationsHandler = (LocationsHandler) handler;

        // Show the sorted list.
        locationsHandler.sortLocations();

        // If this is a tablet, re-initialize the adapter.
        if(DeviceUtils.isTablet(getActivity())) {
            // On tablets the adapter is always rebuilt rather than reused.
            adapter = null;
        }

        if(adapter != null) {
            // Reuse keeps the existing adapter and swaps in the freshly sorted list.
            adapter.setItems(locationsHandler.getLocations());
        }else {
            adapter = new LocationsAdapter(getActivity(), GlideApp.with(this), getRowLayoutResourceId(), locationsHandler.getLocations());
        }

        setListAdapter(adapter);

        // Listen for location updates.
        LocationTracker.getInstance().removeListener(locationListener);
        LocationTracker.getInstance().addListener(locationListener = new NearbyLocationsListener(this, locationsHandler));

        showContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationTracker.getInstance().removeListener(locationListener);
        adapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HeapInternal.captureClick(view);

        LocationsHandler locationsHandler = (LocationsHandler) handler;
        // The index is set before navigate so the handler can use the chosen position.
        locationsHandler.selectedIndex = position;
        locationsHandler.navigate(getActivity());
    }
}
