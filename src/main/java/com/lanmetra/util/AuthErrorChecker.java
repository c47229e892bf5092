/*
 * Reports whether an HTTP status is 401 or 403; every other code, including other 4xx statuses,
 * gives false.
 */
package com.lanmetra.util;

public class AuthErrorChecker {
    public static boolean isAuthError(int statusCode) {
        return statusCode == 401 || statusCode == 403;
    }
}
