/*
 * Runs HTTP requests one at a time on a single background thread and posts each result back to the
 * main looper through Callback. URLs and the default app key come from string resources through
 * the app context, so TheChurchApp.onCreate must have run first.
 */
package com.lanmetra.thechurchapp.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.network.HttpHeader;
import com.lanmetra.util.network.RequestOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's HTTP path: requests run off the main thread, results come back on the main looper. */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static ApiClient instance;
    /**
     * With one worker thread, requests run in the order fetch submitted them, and a slow request
     * delays the rest.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface Callback {
        void onSuccess(String body);

        void onFailure(int statusCode, Map<String, String> headers, Exception error);
    }

    public static ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    private static String setting(int id) {
        return TheChurchApp.getAppContext().getString(id);
    }

    public static String getDefaultAppKey() {
        return setting(R.string.default_app_key);
    }

    public String getBearerToken() {
        String token = setting(R.string.bundled_token);
        // An empty resource means no token and yields null.
        return token.isEmpty() ? null : token;
    }

    public String buildSetupUrl(String appKey) {
        // Example: key "abc" gives the base URL followed by "/apps/abc/setup".
        return setting(R.string.api_base_url) + "/apps/" + appKey + "/setup";
    }

    public void requestSession(String url, String name, Callback callback, RequestOptions options) {
        fetch(url, null, options, callback);
    }

    public void requestStructure(String url, String name, Callback callback) {
        fetch(url, null, new RequestOptions(), callback);
    }

    public void fetch(String url, String body, RequestOptions options, Callback callback) {
        // options is read again on the worker thread, after this call has returned.
        executor.execute(() -> request(url, body, options, callback, options.retryOnFailure));
    }

    private void request(String url, String body, RequestOptions options, Callback callback, boolean retry) {
        // Stays 0 until a response code is read, which lets the catch tell a failed connection
        // from an HTTP error.
        int status = 0;
        Map<String, String> headers = new HashMap<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(options.method);
            connection.setUseCaches(options.cache);
            if (options.headers != null) {
                for (HttpHeader header : options.headers) connection.setRequestProperty(header.name, header.value);
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = connection.getResponseCode();
            for (String key : connection.getHeaderFields().keySet()) {
                // HttpURLConnection lists the status line under a null key, so that entry is
                // skipped.
                if (key != null) headers.put(key, connection.getHeaderField(key));
            }
            // An error status goes to the catch like an I/O failure, but with status set. It is
            // therefore never retried, and onFailure receives the code and the headers.
            if (status >= 400) throw new IOException("HTTP " + status + " for " + url);
            String result = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            post(() -> callback.onSuccess(result));
        } catch (IOException e) {
            Log.w(TAG, e.toString());
            // Example: with retryOnFailure set, a refused connection is tried once more at once on
            // the same thread. That second attempt passes false, so a second failure reaches
            // onFailure with status 0.
            if (status == 0 && retry) {
                request(url, body, options, callback, false);
                return;
            }
            int statusCode = status;
            post(() -> callback.onFailure(statusCode, headers, e));
        }
    }

    private static void post(Runnable runnable) {
        // A new Handler on the main looper runs each callback on the UI thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
