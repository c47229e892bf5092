/*
 * Wraps one user's JSON object; createWithJson throws JSONException unchecked when the body is not
 * an object.
 */
package com.lanmetra.thechurchapp.handlers.user;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class AppUserHandler {
    private JSONObject json = new JSONObject();

    @SneakyThrows
    public static AppUserHandler createWithJson(String json) {
        AppUserHandler user = new AppUserHandler();
        user.json = new JSONObject(json);
        return user;
    }
}
