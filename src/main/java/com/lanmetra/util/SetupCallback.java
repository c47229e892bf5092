/*
 * Second link of the load chain: a setup body is parsed into the instance, and then its structure
 * feed is requested with the same LoadCallback. A parse error is reported under the Setup context
 * and stops the chain. HTTP failures go to the instance's own setup error handler, together with
 * the status and headers.
 */
package com.lanmetra.util;

import com.lanmetra.thechurchapp.api.LoadCallback;
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;

import java.util.Map;

public class SetupCallback extends FeedCallback {
    public SetupCallback(ApplicationInstance requester, ApplicationInstance instance, LoadCallback callback) {
        super(requester, instance, callback);
    }

    @Override
    public void onSuccess(String body) {
        try {
            instance.parseJsonData(body);
        } catch (Exception e) {
            callback.onError(requester, AppLoadContext.Setup, e);
            return;
        }
        instance.downloadStructureFeed(callback);
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, Exception error) {
        instance.handleSetupCallError(statusCode, headers, error, callback);
    }
}
