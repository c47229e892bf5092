/*
 * Base for items that open another app. Besides navigation, it holds the app's key and states and
 * declares what each app reports about its title, display options, push token URL and geo
 * triggers.
 */
package com.lanmetra.thechurchapp.handlers.app;

import android.content.Context;

import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;

import java.util.HashMap;

/** An item that opens an app: navigating makes it the current app and loads it. */
public abstract class AppHandler extends NavigationHandler {
    public String appKey;
    public AppStates states;

    @Override
    public void navigate(Context context) {
        ((MainActivity) context).openApp((ApplicationInstance) this);
    }

    public boolean shouldLogFeedLoadError() {
        return true;
    }

    public HashMap<String, Object> getParamsForLogEvent() {
        // A new map is built on every call, so callers may add their own entries.
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_key", appKey);
        return params;
    }

    public abstract boolean isLaunchedFromNetworkApp();

    public abstract String getPushTokenUrl();

    public abstract DisplayOptions getDisplayOptions();

    public abstract String getTitle();

    public abstract boolean getGeoTriggerEnabledState();
}
