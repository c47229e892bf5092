/*
 * Loads the trigger list from JSON and remembers which view id each key is bound to. On dispatch,
 * each trigger whose bound view is present is shown as a long toast and then dropped.
 */
package com.lanmetra.util.trigger;

import android.app.Activity;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import lombok.SneakyThrows;

/** Hints from the setup feed, each shown once at the toolbar view its key is bound to. */
public class TriggerManager {
    private final ArrayList<JSONObject> triggers = new ArrayList<>();
    private final HashMap<String, Integer> boundViews = new HashMap<>();

    @SneakyThrows
    public void parse(String json) {
        // A malformed array throws here, before the clear, so the previous triggers survive; the
        // exception passes on unchecked through SneakyThrows.
        JSONArray array = new JSONArray(json);
        triggers.clear();
        for (int i = 0; i < array.length(); i++) triggers.add(array.getJSONObject(i));
    }

    /**
     * Binding the same key again replaces the earlier view id.
     */
    public void bindKey(TriggerKey key, int viewId) {
        boundViews.put(key.name(), viewId);
    }

    public void dispatch(Activity activity) {
        for (Iterator<JSONObject> iterator = triggers.iterator(); iterator.hasNext(); ) {
            JSONObject trigger = iterator.next();
            Integer viewId = boundViews.get(trigger.optString("key"));
            // A trigger with no binding, or whose view is absent from this activity, stays in the
            // list for a later dispatch.
            if (viewId != null && activity.findViewById(viewId) != null) {
                Toast.makeText(activity, trigger.optString("message"), Toast.LENGTH_LONG).show();
                iterator.remove();
            }
        }
    }
}
