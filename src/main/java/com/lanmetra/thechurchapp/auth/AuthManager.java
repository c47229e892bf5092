/*
 * Holds the sign-in provider list, parsed from a feed body that must be a top-level JSON array.
 */
package com.lanmetra.thechurchapp.auth;

import com.lanmetra.thechurchapp.handlers.user.AppUserHandler;

import org.json.JSONArray;

import lombok.Getter;
import lombok.SneakyThrows;

/** The sign-in providers an app offers; no sign-in exists here, so there is no user. */
public class AuthManager {
    private JSONArray providers = new JSONArray();
    @Getter
    private AppUserHandler user;

    @SneakyThrows
    public void parseJson(String json) {
        // A malformed body throws JSONException unchecked and keeps the previous list.
        providers = new JSONArray(json);
    }
}
