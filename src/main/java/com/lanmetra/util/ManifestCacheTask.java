/*
 * Fetches the manifest only when its hash differs from the one stored in the LocalCache, then
 * stores the body together with that hash. A failed fetch stores nothing, so a later run with the
 * same hash tries again.
 */
package com.lanmetra.util;

import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.util.network.RequestOptions;

import java.util.Map;

import lombok.RequiredArgsConstructor;

/** Loads an app's cache manifest into its LocalCache unless the cache already holds that hash. */
@RequiredArgsConstructor
public class ManifestCacheTask implements Runnable, ApiClient.Callback {
    private final ApplicationInstance instance;
    private final LocalCache cache;
    private final String url;
    private final String hash;

    @Override
    public void run() {
        // Objects.equals also treats a null hash against a cache with no stored hash as a match,
        // so nothing is fetched in that case.
        if (url == null || CompareUtils.areEqual(hash, cache.getHash())) return;
        RequestOptions options = new RequestOptions();
        options.headers = instance.getCustomHeadersForSetupAndSession();
        InstanceStack.requestWith(this).fetch(url, null, options);
    }

    @Override
    public void onSuccess(String body) {
        cache.store(body, hash);
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, Exception error) {
    }
}
