/*
 * Passed with each LoadCallback result; its values are Setup, Structure and Session.
 */
package com.lanmetra.thechurchapp.dataObjects;

public enum AppLoadContext {
    Setup, Structure, Session
}
