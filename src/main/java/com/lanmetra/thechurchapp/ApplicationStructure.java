/*
 * Turns a feed body into the app's item list by reading its "items" array through
 * NavigationHandler.createAll.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.json.JSONObject;

import java.util.List;

import lombok.SneakyThrows;

public class ApplicationStructure {
    public List<NavigationHandler> items;

    @SneakyThrows
    public void parseJson(String json) {
        // A body without an "items" array throws JSONException, rethrown unchecked, and items
        // keeps its old value.
        items = NavigationHandler.createAll(new JSONObject(json).getJSONArray("items"));
    }
}
