/*
 * State names that AppStates keys its items by, matched through name().
 */
package com.lanmetra.thechurchapp.handlers.common;

public enum AppState {
    LOADING
}
