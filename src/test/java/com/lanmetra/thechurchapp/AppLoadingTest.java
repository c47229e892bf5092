/*
 * Checks app startup against the local API server: the root app's title and items, a setup reply
 * with no structure_url, opening a sub-app and going back, token fallback when the server forgets
 * its sessions, the cap on token retries, and the static ApplicationInstance stack. Several tests
 * read the "Analytics" log entries by position, so they depend on how many entries came before.
 */
package com.lanmetra.thechurchapp;

import static com.lanmetra.util.ApplicationInstance.*;
import static org.junit.Assert.*;

import com.lanmetra.thechurchapp.handlers.location.LocationsNearbyFragment;
import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.SetupCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class AppLoadingTest extends AppTest {
    private static final String ROOT_TITLE = "Grace Community Church";

    /**
     * Entries are read by index, so an extra log call earlier in the flow moves every expected
     * message.
     */
    private List<ShadowLog.LogItem> feedErrors() {
        return ShadowLog.getLogsForTag("Analytics");
    }

    @Test
    public void rootAppShowsTitleAndFirstItem() {
        launch();
        assertEquals(ROOT_TITLE, text(R.id.appTitle));
        // The root structure served from the data folder has three items, and the first one's
        // content is the nearby-locations list.
        assertEquals(3, activity.instance.getStructure().items.size());
        assertTrue(content() instanceof LocationsNearbyFragment);
    }

    @Test
    public void setupWithoutStructureUrlIsAnError() {
        launch();
        // Calls the callback directly with a setup body that has constants but no structure_url,
        // skipping the network.
        new SetupCallback(activity.instance, activity.instance, activity).onSuccess("{\"constants\":{}}");
        assertTrue(text(R.id.status).endsWith("does not contain structure_url"));
    }

    @Test
    public void subAppGetsRootSessionAndBackReturnsToRoot() {
        launch();
        ApplicationInstance root = activity.instance;
        tab(2).performClick();
        // Clicking the third tab replaces activity.instance with the sub-app's instance, so the
        // test waits until it is no longer the root.
        waitFor(() -> activity.instance != root);
        assertEquals("Youth Ministry", text(R.id.appTitle));
        assertEquals("Getting the youth app ready...", text(R.id.status));
        assertNotNull(root.getGuestToken());
        // Entry 0 is logged when the sub-app asks for a root session.
        assertTrue(feedErrors().get(0).msg.contains("Attempting root app session call"));
        activity.onBackPressed();
        assertSame(root, getCurrentInstance());
        assertEquals(ROOT_TITLE, text(R.id.appTitle));
    }

    @Test
    public void staleGuestTokenFallsBackToBundledToken() throws Exception {
        // Runs the sub-app test first, so the root holds a guest token and log entry 0 already
        // exists.
        subAppGetsRootSessionAndBackReturnsToRoot();
        // A new ApiServer starts with an empty guest token set, so the root's saved guest token
        // now gets 401 and the app must fall back to the bundled token.
        startServer(BUNDLED);
        controller.recreate();
        activity = controller.get();
        waitFor(() -> activity.instance != null);
        assertEquals(ROOT_TITLE, text(R.id.appTitle));
        assertNull(getRootInstance().getGuestToken());
        assertTrue(feedErrors().get(1).msg.contains("Guest token invalid|expired. Attempting setup call with bundled token"));
    }

    @Test
    public void badBundledTokenGivesUpAfterTheCap() throws Exception {
        // The server accepts only "another-token" for HS9HDS, so the app's bundled token is
        // refused too.
        startServer("HS9HDS=another-token");
        launch();
        assertTrue(text(R.id.status).startsWith("Could not load the app: HTTP 401"));
        // Expects exactly four entries: the last two report the rejected bundled token and then
        // the retry cap.
        assertEquals(4, feedErrors().size());
        assertTrue(feedErrors().get(2).msg.contains("Bundled token invalid|expired"));
        assertTrue(feedErrors().get(3).msg.contains("Too many token refresh attempts"));
    }

    @Test
    public void stackPopsAndRestoresSavedKeys() {
        launch();
        ApplicationInstance root = activity.instance, a = new ApplicationInstance("A"), b = new ApplicationInstance("B");
        setCurrentInstance(a);
        setCurrentInstance(b);
        assertSame(a, getPrevInstance());
        // Looks up "b" in lower case and expects the instance created with key "B".
        assertSame(b, getInstance("b"));
        popTo(a);
        assertSame(a, getCurrentInstance());
        saveStack();
        // The saved stack still holds root and A after A is popped.
        assertSame(a, popInstance());
        restoreSavedAppStack();
        assertSame(root, getRootInstance());
        // Checks the app key rather than identity, because the restored A need not be the same
        // object.
        assertEquals("A", getCurrentInstance().getAppKey());
        removeSavedAppStack();
        popInstance();
        // Once the saved stack is removed, restoring leaves only the root.
        restoreSavedAppStack();
        assertEquals(1, getInstanceCount());
    }
}
