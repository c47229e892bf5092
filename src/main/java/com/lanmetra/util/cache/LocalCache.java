/*
 * Keeps each app's manifest and hash in its own private preferences file, named "cache_" plus the
 * app key, so apps never share a cache.
 */
package com.lanmetra.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetra.thechurchapp.TheChurchApp;

/** An app's cached manifest and the hash it was loaded for, kept per app key. */
public class LocalCache {
    private final SharedPreferences preferences;

    public LocalCache(String appKey) {
        preferences = TheChurchApp.getAppContext().getSharedPreferences("cache_" + appKey, Context.MODE_PRIVATE);
    }

    public String getHash() {
        // Null until store has been called for this app key.
        return preferences.getString("hash", null);
    }

    public void store(String manifest, String hash) {
        // Both values go into one edit, so they are applied together.
        preferences.edit().putString("manifest", manifest).putString("hash", hash).apply();
    }
}
