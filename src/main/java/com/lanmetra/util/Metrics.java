/*
 * Writes analytics events to the Android log under the "Analytics" tag, as the event name followed
 * by the parameter map's string form.
 */
package com.lanmetra.util;

import android.util.Log;

import java.util.Map;

public class Metrics {
    /** Analytics events go to the log; no analytics service is wired in. */
    public static class Analytics {
        public static void logEvent(String name, Map<String, Object> params) {
            Log.i("Analytics", name + " " + params);
        }
    }
}
