/*
 * One entry of a location's item list, read from its JSON with missing strings read as "".
 */
package com.lanmetra.thechurchapp.dataObjects;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.json.JSONObject;

import lombok.Getter;

/** A labelled value of a location; values of a linkable type get a navigation handler. */
@Getter
public class FieldItem {
    private final String name;
    public final String subtitle;
    private final NavigationHandler navigationHandler;

    public FieldItem(JSONObject json) {
        name = json.optString("name");
        subtitle = json.optString("subtitle");
        // Null when the JSON has no "type" or has one that NavigationHandler.create does not know.
        navigationHandler = NavigationHandler.create(json);
    }
}
