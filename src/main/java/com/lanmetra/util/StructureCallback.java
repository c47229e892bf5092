/*
 * Ends the load chain: the structure is reset and parsed from the body, and success or failure is
 * reported for the requester under the Structure context.
 */
package com.lanmetra.util;

import com.lanmetra.thechurchapp.api.LoadCallback;
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;

import java.util.Map;

public class StructureCallback extends FeedCallback {
    public StructureCallback(ApplicationInstance requester, ApplicationInstance instance, LoadCallback callback) {
        super(requester, instance, callback);
    }

    @Override
    public void onSuccess(String body) {
        try {
            // Resetting first keeps entries from an earlier structure from mixing with the new
            // ones.
            instance.resetStructure();
            instance.getStructure().parseJson(body);
        } catch (Exception e) {
            // Resets again so that a half-parsed structure is not left behind after an error.
            instance.resetStructure();
            callback.onError(requester, AppLoadContext.Structure, e);
            return;
        }
        callback.onSuccess(requester, AppLoadContext.Structure);
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, Exception error) {
        callback.onError(requester, AppLoadContext.Structure, error);
    }
}
