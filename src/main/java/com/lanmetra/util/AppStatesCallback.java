/*
 * Receives the body of an app's states request from ApiClient, which delivers it on the main
 * thread, so the view work in prepareForAppLoad can run here directly.
 */
package com.lanmetra.util;

import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.thechurchapp.handlers.app.AppStates;

import java.util.Map;

import lombok.RequiredArgsConstructor;

/** Stores an app's states; while the app has no structure yet, its loading state is shown again. */
@RequiredArgsConstructor
public class AppStatesCallback implements ApiClient.Callback {
    private final ApplicationInstance instance;

    @Override
    public void onSuccess(String body) {
        instance.states = new AppStates(body);
        // The instanceof check also covers a null activity. When a structure is present, the
        // loading view is left as it is.
        if (!instance.hasStructure() && TheChurchApp.getActivity() instanceof MainActivity) {
            ((MainActivity) TheChurchApp.getActivity()).prepareForAppLoad();
        }
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, Exception error) {
    }
}
