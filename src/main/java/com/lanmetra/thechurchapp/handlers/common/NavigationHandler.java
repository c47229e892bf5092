/*
 * Root of every openable feed item. create picks the subclass from the JSON "type" field and sets
 * the shared title, and createAll builds a list from an array, skipping the items create rejects.
 * Each subclass opens its target through navigate, given the MainActivity or another context.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.content.Context;

import com.lanmetra.thechurchapp.handlers.browser.ExternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.location.LocationsHandler;
import com.lanmetra.thechurchapp.handlers.system.PhoneHandler;
import com.lanmetra.util.ApplicationInstance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An item that opens something: made from its feed JSON by its type. */
public abstract class NavigationHandler {
    public String title;

    public abstract void navigate(Context context);

    /** The handler for the item's type, or null for an item that opens nothing. */
    public static NavigationHandler create(JSONObject json) {
        NavigationHandler handler;
        // optString gives "" for a missing type, which falls to default like any unknown one.
        switch (json.optString("type")) {
            case "app": handler = new ApplicationInstance(json.optString("app_key")); break;
            case "locations": handler = new LocationsHandler(json); break;
            case "url": handler = new ExternalBrowserHandler(json.optString("url")); break;
            case "web": handler = new InternalBrowserHandler(json.optString("url")); break;
            case "phone": handler = new PhoneHandler(json.optString("phone")); break;
            default: return null;
        }
        // A missing title becomes "".
        handler.title = json.optString("title");
        return handler;
    }

    public static List<NavigationHandler> createAll(JSONArray array) throws JSONException {
        ArrayList<NavigationHandler> handlers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            NavigationHandler handler = create(array.getJSONObject(i));
            // Example: types "web", "video" and "phone" give two handlers, so list positions no
            // longer match array positions.
            if (handler != null) handlers.add(handler);
        }
        return handlers;
    }
}
