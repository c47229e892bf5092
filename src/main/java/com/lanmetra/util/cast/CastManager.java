/*
 * Holds the cast session in a static field: a non-null session counts as connected, and
 * stopShowcase clears the session's showcasing flag, which starts out true.
 */
package com.lanmetra.util.cast;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Stand-in for the cast device link: no cast SDK or device exists here, so there is no session
 * unless one is handed in.
 */
public class CastManager {
    public static Session session;

    @RequiredArgsConstructor
    public static class Session {
        @Getter
        private final int state;
        public boolean showcasing = true;
    }

    public static boolean isConnected() {
        return session != null;
    }

    public static Session getSession() {
        return session;
    }

    public static void stopShowcase() {
        // Requires a non-null session.
        session.showcasing = false;
    }
}
