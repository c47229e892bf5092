/*
 * Receives the outcome of an ApplicationInstance load; MainActivity implements it to show the app
 * or the error.
 */
package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.util.ApplicationInstance;

public interface LoadCallback {
    void onSuccess(ApplicationInstance instance, AppLoadContext context);

    void onError(ApplicationInstance instance, AppLoadContext context, Exception error);
}
