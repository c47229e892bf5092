/*
 * Builds a read-only detail screen for one location. createView inflates the layout and fills it
 * in a fixed order: a static map pinned on the location, a title and address block with a
 * directions button, then rows for the address and each field item. The controller is the click
 * listener for the directions button and for linked rows. onClick switches on the view id to open
 * a maps intent or run the item's navigation handler, which it reads from the row's tag. The
 * location and context given to the constructor are used by every step, and createView needs a
 * non-null location because the map step reads it unchecked.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.heapanalytics.android.internal.HeapInternal;
import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.thechurchapp.handlers.browser.ExternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.system.PhoneHandler;
import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.TypefaceTextView;
import com.lanmetra.widgets.tcaMapView.MapCameraPosition;
import com.lanmetra.widgets.tcaMapView.MapViewController;

import java.util.Arrays;
import java.util.List;

/**
 * Controller for displaying location details.
 */
public class LocationDetailController extends MapViewController implements View.OnClickListener {
    private Location location;
    private Context context;

    /**
     * The context goes to the map controller base and is also kept for inflating views and
     * starting activities.
     */
    public LocationDetailController(Location location, Context context) {
        super(context);
        this.location = location;
        this.context = context;
    }

    /**
     * Nothing is prepared here; all content is built in createView.
     */
    @Override
    public void initializeContent() {
    }

    @Override
    public View createView() {
        // Inflate the main layout.
        View contentContainer = ViewUtils.inflate(R.layout.location_detail, null, context);

        // Map.
        addMapSection(contentContainer);

        // Info.
        addInfoSection(contentContainer);

        // Add any detail items.
        addDetailItems(contentContainer);

        return contentContainer;
    }

    private void addMapSection(View contentContainer) {
        // Initialize the camera position.
        MapCameraPosition cameraPosition = new MapCameraPosition();
        // The camera centre sits north and west of the pin, so the pin shows below and right of
        // centre; a pin at 40.0, -75.0 gives a centre of 40.001, -75.0075.
        cameraPosition.latitude = location.getLatitude() + .001;
        cameraPosition.longitude = location.getLongitude() - .0075;
        cameraPosition.zoom = 14;
        setCameraPosition(cameraPosition);
        // Disabled so the map acts as a fixed preview of the single pin.
        mapView.setEnabled(false);
        mapView.setLocationPins(Arrays.asList(location));

        // Portrait uses a height ratio, landscape a width ratio.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // .5625 is 9/16.
            mapView.setHeightRatio(.5625f);
        } else {
            mapView.setWidthRatio(.7f);
        }

        ViewGroup mapContainer = contentContainer.findViewById(R.id.mapContainer);
        // Index 0 puts the map ahead of any children the layout already gives the container.
        mapContainer.addView(mapView, 0);
    }

    private void addInfoSection(View contentContainer) {
        View infoContainer = contentContainer.findViewById(R.id.infoContainer);

        ViewUtils.setChildText(infoContainer, R.id.title, location.title, true);
        ViewUtils.setChildText(infoContainer, R.id.address, location.getCompleteAddress(), true);

        View directions = infoContainer.findViewById(R.id.directions);
        // Taps reach the R.id.directions case of onClick.
        directions.setOnClickListener(this);
    }

    /**
     * Adds a "Location" row with selectable address text, or nothing when the location or its
     * display address is null; the row has no click listener.
     */
    private void addAddressRow(View contentContainer) {
        if(location == null) {
            return;
        }

        String address = location.getDisplayAddress();
        if(address == null) {
            return;
        }

        ViewGroup itemContainer = contentContainer.findViewById(R.id.itemsContainer);
        ViewGroup row = (ViewGroup) ViewUtils.inflate(R.layout.detail_item, null, context);

        ViewUtils.setChildText(row, R.id.title, "Location", false);
        TypefaceTextView bodyTextView = row.findViewById(R.id.subtitle);
        // When the layout lacks a subtitle view the row is still added, with only its title.
        if(bodyTextView != null) {
            bodyTextView.setText(address);
            bodyTextView.setTextIsSelectable(true);
        }

        itemContainer.addView(row);
    }

    /**
     * The address row is added first, so it always precedes the item rows; a null item list adds
     * no further rows.
     */
    private void addDetailItems(View contentContainer) {
        // Add the address row.
        addAddressRow(contentContainer);

        ViewGroup itemContainer = contentContainer.findViewById(R.id.itemsContainer);

        List<FieldItem> items = location.getItems();
        if (items != null) {
            for (FieldItem item : items) {
                // get the row.
                View row = ViewUtils.inflate(R.layout.detail_item, null, context);

                // set the title and subtitles.
                ViewUtils.setChildText(row, R.id.title, item.getName(), false);
                ViewUtils.setChildText(row, R.id.subtitle, item.subtitle, false);

                // hide the title if the subtitle is empty.
                if (StringUtils.isNullOrEmpty(item.subtitle)) {
                    // A row whose subtitle is null or empty keeps only an empty subtitle, since
                    // its title is hidden too.
                    ViewUtils.hideChildView(row, R.id.title);
                }

                // get the handler for this item.
                NavigationHandler itemHandler = item.getNavigationHandler();
                // Only rows with a handler get the tag, click listener and link colour; onClick
                // recovers the item from this tag.
                if (itemHandler != null) {
                    // add meta data to the row for linking.
                    row.setTag(item);
                    row.setClickable(true);
                    row.setOnClickListener(this);

                    // change the text color.
                    TypefaceTextView bodyTextView = row.findViewById(R.id.subtitle);
                    // Opaque ARGB colour that marks the text as a link.
                    bodyTextView.setTextColor(0xff1d8dfe);

                    // Only single line for URLs and phone numbers
                    if (itemHandler instanceof ExternalBrowserHandler
                            || itemHandler instanceof InternalBrowserHandler
                            || itemHandler instanceof PhoneHandler) {
                        // URL and phone rows stay on one line and fade at the edge; rows with
                        // other handlers keep wrapping.
                        bodyTextView.setSingleLine(true);
                        bodyTextView.setFadingEdge(TypefaceTextView.FadingEdge.HORIZONTAL);
                    }
                }

                // add to item container.
                itemContainer.addView(row);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click goes to analytics before dispatch.
        HeapInternal.captureClick(v);

        int id = v.getId();

        switch (id) {
            case R.id.directions:
                // Opens whatever app handles a view intent for the location's maps URI, started
                // from the stored context.
                Uri googleMapsUri = location.getGoogleMapsUri();
                Intent intent = new Intent(Intent.ACTION_VIEW, googleMapsUri);
                context.startActivity(intent);
                break;
            case R.id.detailItem:
                // A row without a tag, or whose item has no handler, does nothing on tap.
                FieldItem item = (FieldItem) v.getTag();

                NavigationHandler itemHandler = null;
                if (item != null) {
                    itemHandler = item.getNavigationHandler();
                }

                if (itemHandler != null) {
                    itemHandler.navigate(context);
                }
                break;
            // Other ids are ignored.
            default:
                break;
        }
    }
}
