/*
 * Base for the Robolectric tests: before each test it restarts the API server on port 8099,
 * empties the static ApplicationInstance stack and clears the cast session, so no state carries
 * over between tests. launch() then starts MainActivity and blocks until loading ends, and
 * waitFor() polls later conditions.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.*;

import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.*;
import com.lanmetra.util.cast.*;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;

import java.nio.file.*;
import java.time.*;
import java.util.function.*;

import stub.ApiServer;

/** Runs the app from MainActivity against the stand-in API server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Uses the "KEY=token" format that the server's constructor splits on "=".
     */
    static final String BUNDLED = "HS9HDS=hs9hds-bundled-token";
    /**
     * Static so the next startServer can stop it, because a second server cannot bind port 8099
     * while the first still holds it.
     */
    static ApiServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startFresh() throws Exception {
        startServer(BUNDLED);
        while (ApplicationInstance.popInstance() != null) ;
        CastManager.session = null;
    }

    static void startServer(String bundledTokens) throws Exception {
        if (server != null) server.stop();
        server = new ApiServer(8099, Paths.get("stubs/server/data"), bundledTokens);
    }

    MainActivity launch() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The progress view being hidden is the signal that loading has ended.
        waitFor(() -> !activity.findViewById(R.id.progress).isShown());
        return activity;
    }

    /**
     * Up to 500 rounds, each running 10 ms of queued main-looper work and sleeping 10 ms so the
     * server thread can reply, which is at least 5 s before giving up.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test if the condition still does not hold when the rounds run out.
        assertTrue(condition.getAsBoolean());
    }

    Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    View tab(int index) {
        return ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(index);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
