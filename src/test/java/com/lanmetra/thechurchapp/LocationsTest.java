package com.lanmetra.thechurchapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.drawerlayout.widget.*;
import androidx.fragment.app.*;

import com.lanmetra.thechurchapp.handlers.location.LocationsHandler;
import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.LocationTracker;
import com.lanmetra.widgets.tcaMapView.TcaMapView;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Drives the locations feature: the nearby list re-sorted by simulated GPS fixes, the map with its
 * drawer list, pins and popup, the empty map, and the detail screen's rows and the intents they
 * start. Positions are pushed straight into the LocationTracker singleton, and list rows are built
 * from the adapter, so the checks read adapter data rather than what is drawn on screen.
 */
public class LocationsTest extends AppTest {
    private static void moveTo(double latitude, double longitude) {
        android.location.Location position = new android.location.Location("gps");
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        // Sends the fix directly to the tracker, so it does not go through Android's location
        // service.
        LocationTracker.getInstance().onLocationChanged(position);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds the row with a null convertView, which reads the adapter's data at that position
        // even if the row is off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private TcaMapView map() {
        // Expects the map to be the container's first child; the pins and the empty-state text are
        // its children.
        return (TcaMapView) ((ViewGroup) activity.findViewById(R.id.contentContainer)).getChildAt(0);
    }

    private Intent nextIntent() {
        // Each call removes the next started intent from the queue, and gives null when no
        // activity was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void nearbyListSortsByDistanceAndOpensDetail() {
        launch();
        // At this fix Lakeside Chapel is nearest, at 0.1 mi.
        moveTo(39.73, -89.61);
        ListView list = ((ListFragment) content()).getListView();
        assertEquals("Lakeside Chapel", rowText(list, 0, R.id.title));
        assertEquals("Downtown Campus", rowText(list, 1, R.id.title));
        assertEquals("7 Lake Rd, Chatham, IL", rowText(list, 0, R.id.address));
        assertEquals("0.1 mi", rowText(list, 0, R.id.distance));
        // Moving north puts North Campus first, and Lakeside Chapel moves to row 2, which is
        // opened next.
        moveTo(39.84, -89.64);
        assertEquals("North Campus", rowText(list, 0, R.id.title));
        list.performItemClick(null, 2, 2);
        waitFor(() -> content() instanceof MainActivity.ControllerHost);
        assertEquals("Lakeside Chapel", text(R.id.title));
        activity.onBackPressed();
        waitFor(() -> content() instanceof ListFragment);
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() { public void onChanged() { changes[0]++; } });
        moveTo(39.73, -89.61);
        // Counts from the moment the observer is registered: one new fix must cause exactly one
        // onChanged.
        assertEquals(1, changes[0]);
    }

    @Test
    public void mapSelectsByListPinAndMapAndOpensDetail() {
        launch();
        tab(1).performClick();
        waitFor(() -> content() instanceof MainActivity.ControllerHost);
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        activity.findViewById(R.id.drawerMenuButton).performClick();
        // computeScroll() moves the drawer's slide animation forward on each poll; otherwise it
        // never reaches the open state in the test.
        waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.RIGHT); });
        assertTrue(activity.drawerOpen);
        ListView list = activity.findViewById(android.R.id.list);
        View popup = activity.findViewById(R.id.locationPopup);
        list.performItemClick(null, 1, 1);
        // The popup's tag holds the selected location's index, and -1 after the selection is
        // cleared.
        assertEquals(1, popup.getTag());
        assertEquals(rowText(list, 1, R.id.title), ((TextView) popup.findViewById(R.id.title)).getText().toString());
        // Choosing a location from the list also closes the drawer.
        waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(Gravity.RIGHT); });
        // Child 2 of the map is the pin for the location at index 2.
        map().getChildAt(2).performClick();
        assertEquals(2, popup.getTag());
        // A click on the map away from any pin clears the selection and hides the popup.
        map().performClick();
        assertEquals(-1, popup.getTag());
        assertEquals(View.INVISIBLE, popup.getVisibility());
        map().getChildAt(0).performClick();
        String title = rowText(list, 0, R.id.title);
        // Clicking the popup opens the detail of the selected location; it has loaded once the
        // directions button exists.
        popup.performClick();
        waitFor(() -> activity.findViewById(R.id.directions) != null);
        assertEquals(title, text(R.id.title));
    }

    @Test
    public void mapWithoutLocationsShowsEmptyState() throws Exception {
        launch();
        // A map-style handler with no locations shows only the empty-state text.
        new LocationsHandler(new JSONObject("{\"style\":\"map\"}")).navigate(activity);
        waitFor(() -> activity.findViewById(R.id.contentContainer) != null);
        assertEquals("No locations to show.", ((TextView) map().getChildAt(0)).getText().toString());
    }

    @Test
    public void detailShowsAddressAndOpensEachRow() {
        launch();
        LocationsHandler nearby = (LocationsHandler) activity.instance.getStructure().items.get(0);
        while (!nearby.getLocations().get(++nearby.selectedIndex).title.equals("Downtown Campus")) ;
        Uri mapsUri = nearby.getLocations().get(nearby.selectedIndex).getGoogleMapsUri();
        nearby.navigate(activity);
        waitFor(() -> activity.findViewById(R.id.directions) != null);
        // The header shows the address on two lines, while row 0 shows it on one line, separated
        // by commas.
        assertEquals("100 Main St\nSpringfield, IL", text(R.id.address));
        ViewGroup rows = activity.findViewById(R.id.itemsContainer);
        assertEquals(5, rows.getChildCount());
        assertEquals("100 Main St, Springfield, IL", ((TextView) rows.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
        activity.findViewById(R.id.directions).performClick();
        assertEquals(mapsUri, nextIntent().getData());
        rows.getChildAt(1).performClick();
        assertEquals(Intent.ACTION_VIEW, nextIntent().getAction());
        rows.getChildAt(3).performClick();
        assertEquals("tel:5550102000", nextIntent().getDataString());
        rows.getChildAt(4).performClick();
        // Row 4 starts no activity.
        assertNull(nextIntent());
        rows.getChildAt(2).performClick();
        // Row 2 replaces the content with a WebView that loads the location's times page.
        waitFor(() -> content().getView() instanceof WebView);
        assertEquals("https://example.org/times", shadowOf((WebView) content().getView()).getLastLoadedUrl());
    }
}
