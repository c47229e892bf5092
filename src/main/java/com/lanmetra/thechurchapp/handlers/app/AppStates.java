/*
 * Maps state names to the items a feed assigns them; MainActivity asks for the LOADING item while
 * an app loads.
 */
package com.lanmetra.thechurchapp.handlers.app;

import com.lanmetra.thechurchapp.handlers.common.AppState;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import lombok.SneakyThrows;

public class AppStates {
    private final HashMap<String, NavigationHandler> items = new HashMap<>();

    @SneakyThrows
    public AppStates(String json) {
        JSONArray states = new JSONObject(json).getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            JSONObject state = states.getJSONObject(i);
            // Keys are matched to AppState.name() exactly, so "loading" would never be found. A
            // repeated state keeps the last entry, and an unknown type stores null.
            items.put(state.getString("state"), NavigationHandler.create(state));
        }
    }

    public NavigationHandler getNavigationItemForState(AppState state) {
        return items.get(state.name());
    }
}
