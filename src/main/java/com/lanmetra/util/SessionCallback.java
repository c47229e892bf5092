/*
 * Reads a session id and a guest token from the session feed's JSON and stores them on the
 * instance. It then starts the setup download, with the same LoadCallback, for every stacked
 * instance flagged as needing a setup refresh. Parse and network failures are reported for the
 * requester under the Session context.
 */
package com.lanmetra.util;

import com.lanmetra.thechurchapp.api.LoadCallback;
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.thechurchapp.dataObjects.SessionConstants;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/** Stores the new session on the instance (the root), then repeats setup where it is due. */
public class SessionCallback extends FeedCallback {
    public SessionCallback(ApplicationInstance requester, ApplicationInstance instance, LoadCallback callback) {
        super(requester, instance, callback);
    }

    @Override
    public void onSuccess(String body) {
        SessionConstants session = new SessionConstants();
        try {
            JSONObject json = new JSONObject(body);
            // A missing field throws and goes to the catch, so no partial session is ever stored.
            session.setSessionId(json.getString("session_id"));
            session.setGuestToken(json.getString("guest_token"));
        } catch (Exception e) {
            callback.onError(requester, AppLoadContext.Session, e);
            return;
        }
        instance.sessionConstants = session;
        // Loops over a copy of the stack, so changes made while setups start cannot disturb the
        // iteration; every flagged instance is refreshed, not only the requester.
        for (ApplicationInstance waiting : new ArrayList<>(InstanceStack.Holder.get().instances)) {
            if (waiting.needsToRefreshSetup) waiting.downloadSetupFeed(callback);
        }
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, Exception error) {
        callback.onError(requester, AppLoadContext.Session, error);
    }
}
