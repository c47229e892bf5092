package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.heapanalytics.android.internal.HeapInternal;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.LocationTracker;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideRequests;
import com.lanmetra.widgets.appMenu.AppMenuHelper;
import com.lanmetra.widgets.tcaMapView.MapViewController;
import com.lanmetra.widgets.tcaMapView.TcaMapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the locations on a map with a drawer list; the list, pins and popup share the same
 * positions into handler.getLocations().
 */
public class LocationsMapController extends MapViewController implements AdapterView.OnItemClickListener, LocationTracker.Listener, TcaMapView.OnSelectionChangedListener {
    LocationsHandler handler;
    private LocationsAdapter adapter;
    private GlideRequests imageLoader;
    private View rootView;

    /**
     * Subscribes on construction, so location updates can arrive before createView or
     * initializeContent has run.
     */
    public LocationsMapController(GlideRequests imageLoader, LocationsHandler handler, Context context) {
        super(context);
        this.imageLoader = imageLoader;
        this.handler = handler;

        // Subscribe to location updates.
        LocationTracker.getInstance().addListener(this);
    }

    @Override
    public String getIdentifier() {
        return "handler_locations";
    }

    @Override
    public View createView() {
        rootView = ViewUtils.inflate(R.layout.locations_map, null, hostContext);

        // Initialize the map.
        initializeMap();

        // Make the map clickable.
        mapView.setClickable(true);
        mapView.setOnSelectionChangedListener(this);

        // Add the map to the content container.
        ViewGroup contentContainer = rootView.findViewById(R.id.contentContainer);
        contentContainer.addView(mapView, 0);
        // Subscribe again after a destroy.
        LocationTracker.getInstance().addListener(this);

        return rootView;
    }

    @Override
    public void initializeContent() {
        Log.d("LocationsMapController", "Initializing map content");

        // Configure the list view.
        List<Location> locations = handler.getLocations();
        // A null or empty list shows the empty state instead; the adapter then stays null.
        if (locations != null && locations.size() > 0) {
            // Hide the loading spinner.
            ViewUtils.animateVisibility(rootView.findViewById(R.id.loading_spinner), false, hostContext);

            // Make the popup background slightly translucent.
            View popup = rootView.findViewById(R.id.locationPopup);
            if(popup != null) {
                // Alpha 240 of 255 leaves the background about 94% opaque.
                popup.getBackground().setAlpha(240);
            }

            ListView listView = getListView();
            handler.sortLocations();
            adapter = new LocationsAdapter(hostContext, imageLoader, R.layout.location_item, locations);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // Set up the drawer.
            setupDrawer();

            // Configure the map.
            mapView.setLocationPins(locations);
            // A camera position already set is kept; only otherwise is the map fitted to show all
            // pins.
            if (cameraPosition == null) {
                mapView.showAllPins();
            }
        } else {
            showEmptyState();
        }
    }

    private void setupDrawer() {
        final DrawerLayout drawer = rootView.findViewById(R.id.drawer);
        final View drawerButton = rootView.findViewById(R.id.drawerMenuButton);
        if(drawer != null && drawerButton != null){
            // Set the scrim color.
            drawer.setScrimColor(ContextCompat.getColor(TheChurchApp.getAppContext(), R.color.table_drawer_scrim));

            // Apply the shadow.
            drawer.setDrawerShadow(R.drawable.shadow_drawermenu_left, Gravity.RIGHT);

            // Listen for drawer events.
            drawer.addDrawerListener(new LocationsDrawerListener(this));

            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                AppMenuHelper.setDrawerOpen(hostContext, true);
            }

            drawerButton.setOnClickListener(new DrawerMenuButtonListener(this, drawer));
        }

        // Make the drawerbutton visible.
        ViewUtils.animateVisibility(drawerButton, true, hostContext);
    }

    @Override
    public void destroy() {
        super.destroy();
        LocationTracker.getInstance().removeListener(this);

        adapter = null;
        rootView = null;
    }

    /**
     * A negative position clears the selection and hides the popup. A non-negative one must be a
     * valid index into handler.getLocations() and needs the adapter from initializeContent.
     */
    public void selectLocation(int position) {
        ListView listView = getListView();

        // Unselect the current location.
        int checkedItemPosition = listView.getCheckedItemPosition();
        if (checkedItemPosition >= 0) {
            listView.setItemChecked(checkedItemPosition, false);
        }

        // Select the new location.
        if (position >= 0) {
            listView.setItemChecked(position, true);
        }

        // Update the popup.
        final View popup = rootView.findViewById(R.id.locationPopup);
        // The tag records the current position, including a negative one when nothing is selected.
        popup.setTag(position);
        if(position >= 0){
            // Handle taps on the popup.
            popup.setOnClickListener(new LocationPopupClickListener(this));

            Location location = handler.getLocations().get(position);

            // Keep the popup invisible until it has been laid out.
            popup.setVisibility(View.INVISIBLE);

            // Load the location row layout into the popup.
            adapter.getView(position, popup, null);
            popup.requestLayout();

            // Show the popup.
            ViewUtils.animateVisibility(popup, true, hostContext);

            // Reposition the map.
            positionPopup(position);
        }else{
            popup.setOnClickListener(null);
            // An already invisible popup is not animated out again.
            if(popup.getVisibility() != View.INVISIBLE){
                ViewUtils.animateVisibility(popup, false, hostContext);
            }
        }
    }

    /**
     * Builds the map areas not covered by the popup where the pin may be placed. Example: a
     * 1920x1080 landscape map with the popup's right edge at 700 yields the strip (0, popup
     * bottom, 1920, 1080) and the rect (700, 0, 1920, 1080). Before layout the map size is 0, so
     * the regions are empty.
     */
    private void positionPopup(int position){
        // Get the map size.
        int mapWidth = mapView.getWidth();
        int mapHeight = mapView.getHeight();

        // Get the popup rect.
        View popup = rootView.findViewById(R.id.locationPopup);

        // The allowed map areas differ based on the orientation.
        ArrayList<Rect> allowedMapRegions = new ArrayList<Rect>();

        // Popup at bottom.
        Rect bottomPopupRect = new Rect(0, popup.getBottom(), mapWidth, mapHeight);
        allowedMapRegions.add(bottomPopupRect);

        // If it's landscape, add an additional region to the right.
        if(mapWidth > mapHeight){
            // Get the right region rect.
            Rect rightPopupRect = new Rect(popup.getRight(), 0, mapWidth, mapHeight);
            allowedMapRegions.add(rightPopupRect);
        }

        // Update the map.
        mapView.focusPinInRegions(position, allowedMapRegions);
    }

    public ListView getListView() {
        return rootView.findViewById(android.R.id.list);
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // Distances changed, so the list is re-sorted; rows and pins are refreshed only once the
        // adapter exists, which is not the case before content is initialized or after destroy.
        handler.sortLocations();

        // Update the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            mapView.setLocationPins(handler.getLocations());
        }
    }

    @Override
    public void onLocationError(String error) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HeapInternal.captureClick(view);

        // Select the row.
        selectLocation(position);

        // Focus the map at the item.
        mapView.focusPin(position);

        // Close the drawer.
        DrawerLayout drawer = rootView.findViewById(R.id.drawer);
        if(drawer != null){
            drawer.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onSelectionChanged(int position) {
        selectLocation(position);
    }
}
