/*
 * One place from a locations feed: its coordinates, address parts and field items, with helpers
 * that format the address and build a maps directions URI.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.net.Uri;

import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public class Location {
    public final String title;
    private final double latitude;
    private final double longitude;
    private final String address;
    private final String city;
    private final List<FieldItem> items = new ArrayList<>();

    public Location(JSONObject json) {
        title = json.optString("title");
        // A missing coordinate becomes NaN.
        latitude = json.optDouble("latitude");
        longitude = json.optDouble("longitude");
        address = json.optString("address");
        city = json.optString("city");
        JSONArray itemsJson = json.optJSONArray("items");
        for (int i = 0; itemsJson != null && i < itemsJson.length(); i++) items.add(new FieldItem(itemsJson.optJSONObject(i)));
    }

    /** The street on one line, the city on the next. */
    public String getCompleteAddress() {
        // Example: "1 Main St" and "Springfield" give "1 Main St\nSpringfield"; with no city, only
        // the street is returned.
        return StringUtils.hasText(city) ? address + "\n" + city : address;
    }

    /** The address on one line; null when the location has none. */
    public String getDisplayAddress() {
        if (!StringUtils.hasText(address)) return null;
        // The same pair gives "1 Main St, Springfield"; a city without a street gives null.
        return StringUtils.hasText(city) ? address + ", " + city : address;
    }

    public Uri getGoogleMapsUri() {
        // Coordinates print as Java doubles, so 51.5 and -0.12 give daddr=51.5,-0.12, the
        // destination of the directions.
        return Uri.parse("https://maps.google.com/maps?daddr=" + latitude + "," + longitude);
    }
}
