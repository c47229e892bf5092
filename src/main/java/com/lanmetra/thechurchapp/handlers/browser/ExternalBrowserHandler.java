/*
 * Hands its URL to whatever app the system picks for ACTION_VIEW, outside this app.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ExternalBrowserHandler extends NavigationHandler {
    private final String url;

    @Override
    public void navigate(Context context) {
        // If no app can open the URL, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
