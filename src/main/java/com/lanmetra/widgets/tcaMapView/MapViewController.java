/*
 * Base class for map screens: it owns a TcaMapView created on the host context, and subclasses
 * build the view and fill in the content. The base class places the camera, shows an empty state
 * and detaches the map when destroyed.
 */
package com.lanmetra.widgets.tcaMapView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.ViewUtils;

/** A screen built around a TcaMapView; MainActivity hosts it. */
public abstract class MapViewController {
    public Context hostContext;
    public TcaMapView mapView;
    public MapCameraPosition cameraPosition;

    public MapViewController(Context context) {
        hostContext = context;
        mapView = new TcaMapView(context);
    }

    public abstract View createView();

    public abstract void initializeContent();

    public String getIdentifier() {
        // Uses the plain class name, so two controllers of the same subclass share an identifier.
        return getClass().getSimpleName();
    }

    public void setCameraPosition(MapCameraPosition cameraPosition) {
        // The same object is handed to the map view, so camera moves the map makes in place show
        // up here too, until fitAllPins replaces the object.
        this.cameraPosition = cameraPosition;
        mapView.setCamera(cameraPosition);
    }

    public void initializeMap() {
        // -1 is MATCH_PARENT on both sides, so the map fills its parent frame.
        mapView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
    }

    public void showEmptyState() {
        // The spinner is looked up from the window's root view, so it is found only once the map
        // is attached; it fades to INVISIBLE.
        ViewUtils.animateVisibility(mapView.getRootView().findViewById(R.id.loading_spinner), false, hostContext);
        TextView empty = new TextView(hostContext);
        empty.setText("No locations to show.");
        // -2 is WRAP_CONTENT, so the message sits centred over the map.
        mapView.addView(empty, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    }

    public void destroy() {
        // Detaching lets the same map view be added to another parent later.
        if (mapView.getParent() != null) ((ViewGroup) mapView.getParent()).removeView(mapView);
    }
}
