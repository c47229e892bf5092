/*
 * Opens the dialer with its number filled in, leaving the user to place the call.
 */
package com.lanmetra.thechurchapp.handlers.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PhoneHandler extends NavigationHandler {
    private final String phoneNumber;

    @Override
    public void navigate(Context context) {
        // ACTION_DIAL, unlike ACTION_CALL, needs no call permission; fromParts puts the number in
        // the body of the tel URI.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
    }
}
