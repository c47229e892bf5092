/*
 * Robolectric tests that launch the app through AppTest and check triggers, theme colours, rules
 * for constants, the connection bar, manifest caching and the cast showcase, using the visible
 * state and the preferences.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.*;

import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.view.*;

import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.*;
import com.lanmetra.util.cast.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.*;
import java.util.Map;

public class AppFeaturesTest extends AppTest {
    @Test
    public void triggersShowOnceWithSearchOnlyWhereSearchExists() {
        launch();
        // Launching shows exactly one trigger toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("More options live here", ShadowToast.getTextOfLatestToast());
        // A second dispatch shows nothing new, because shown triggers are removed.
        activity.instance.dispatchTriggers();
        assertEquals(1, ShadowToast.shownToastCount());
        // Opening tab 2 switches to another app, whose search trigger then appears.
        tab(2).performClick();
        waitFor(() -> text(R.id.appTitle).equals("Youth Ministry"));
        assertEquals("Search youth events", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeAndTintFollowTheBrandColour() {
        launch();
        int brand = Color.parseColor("#1E4D7A");
        assertEquals(brand, ((ColorDrawable) activity.findViewById(R.id.topBar).getBackground()).getColor());
        assertEquals(brand, activity.instance.getTintColor());
        // A primary colour that cannot be parsed gives a tint of 0, and the theme palette falls
        // back to "#37474F".
        activity.instance.displayOptions.parseJson("{\"palettes\":{\"brand\":{\"primary\":\"blue-ish\"}}}");
        assertEquals(0, activity.instance.getTintColor());
        assertEquals("#37474F", ApplicationInstance.getThemePalette().primary);
    }

    @Test
    public void constantsRules() {
        launch();
        ApplicationInstance root = activity.instance, sub = new ApplicationInstance("hs9hds");
        ApplicationInstance.setCurrentInstance(sub);
        Map<String, String> constants = root.getConstants();
        // A blank title still leaves the root's title as "Friendship"; the sub app has no title
        // but counts as the default app.
        constants.put("title", " ");
        assertEquals("Friendship", root.getTitle());
        assertNull(sub.getTitle());
        assertTrue(sub.isDefaultApp());
        constants.put("push_token_url", "/push");
        // Only "1" enables the notification feature; "true" leaves the push token URL null.
        constants.put("feature_notifications", "true");
        assertNull(root.getPushTokenUrl());
        constants.put("feature_notifications", "1");
        assertEquals("/push", root.getPushTokenUrl());
        // The app key comes out upper-cased in the states URL.
        assertEquals("http://localhost:8099/apps/SUB/states", root.getAppStatesUrl("sub"));
        assertTrue(root.getGeoTriggerEnabledState());
        // Geo triggers stay enabled until the constant is set to "0".
        constants.put("feature_geo_trigger", "0");
        assertFalse(root.getGeoTriggerEnabledState());
        assertEquals("3.12.2", root.getConstant("app_version"));
    }

    @Test
    public void connectionBarFollowsTheCurrentApp() {
        launch();
        activity.instance.showConnectionBar(true, false, false, "Offline");
        assertTrue(activity.findViewById(R.id.connectionBar).isShown());
        assertEquals("Offline", text(R.id.connectionBar));
        activity.instance.showConnectionBar(false, false, false, null);
        assertEquals(View.GONE, activity.findViewById(R.id.connectionBar).getVisibility());
    }

    @Test
    public void manifestIsCachedAndNotFetchedAgainForTheSameHash() throws Exception {
        launch();
        SharedPreferences cache = activity.getSharedPreferences("cache_HS9HDS", 0);
        waitFor(() -> cache.contains("manifest"));
        String manifest = Files.readString(Paths.get("stubs/server/data/HS9HDS/manifest.json"));
        assertEquals(manifest, cache.getString("manifest", null));
        // commit writes synchronously, so the stale value is in place before the task runs.
        cache.edit().putString("manifest", "old").commit();
        String url = "http://localhost:8099/apps/HS9HDS/manifest";
        // The hash matches the stored one, so the task must not fetch and "old" survives.
        new ManifestCacheTask(activity.instance, activity.instance.getLocalCache(), url, cache.getString("hash", null)).run();
        int[] rounds = {0};
        // waitFor polls until the counter passes 20, which gives a fetch time to land if one was
        // started.
        waitFor(() -> rounds[0]++ > 20);
        assertEquals("old", cache.getString("manifest", null));
        // A different hash forces a fetch, which restores the manifest.
        new ManifestCacheTask(activity.instance, activity.instance.getLocalCache(), url, "new").run();
        waitFor(() -> manifest.equals(cache.getString("manifest", null)));
    }

    @Test
    public void castShowcaseStopsOnlyForAConnectedSessionInState2() {
        launch();
        // A session in state 1 leaves the showcase running; only state 2 stops it.
        CastManager.session = new CastManager.Session(1);
        activity.instance.dispatchTriggers();
        assertTrue(CastManager.session.showcasing);
        CastManager.session = new CastManager.Session(2);
        activity.instance.dispatchTriggers();
        assertFalse(CastManager.session.showcasing);
    }
}
