/*
 * Hosts the current ApplicationInstance. It asks the app to load, and on success builds the top
 * bar, one tab per structure item and the connection bar, then opens the first item. Items call
 * back into show(), which swaps screens in the content container and keeps screens opened from an
 * item on the fragment back stack. The static app stack in ApplicationInstance is saved and
 * restored around state saves. Back presses fall back from screens to the previous app on that
 * stack.
 */
package com.lanmetra.thechurchapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetra.thechurchapp.api.ApiClient;
import com.lanmetra.thechurchapp.api.LoadCallback;
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.thechurchapp.dataObjects.ConnectionBarData;
import com.lanmetra.thechurchapp.handlers.common.AppState;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.widgets.tcaMapView.MapViewController;

import java.util.Observable;
import java.util.Observer;

/** The start: loads the current app (the root one at first) and shows its items and screens. */
public class MainActivity extends FragmentActivity implements LoadCallback, Observer {
    /**
     * The app whose connection bar this activity observes; showApp swaps it so that only one bar
     * feeds update().
     */
    public ApplicationInstance instance;
    public boolean drawerOpen;
    /**
     * Set by openItem so the next show() replaces the content without a back stack entry, and
     * cleared by show(). If an item opens no screen, such as a dial or external browser intent, it
     * stays set until the next show().
     */
    private boolean firstScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screens are rebuilt from the app stack, not restored by the fragment manager.
        super.onCreate(null);
        // Published for TheChurchApp.getActivity(), which AppStatesCallback uses to reach this
        // activity.
        TheChurchApp.activity = this;
        setContentView(R.layout.activity_main);
        // A restart after a state save restores the app stack saved in onSaveInstanceState; a
        // fresh start discards any stack left from before.
        if (savedInstanceState != null) ApplicationInstance.restoreSavedAppStack();
        else ApplicationInstance.removeSavedAppStack();
        // With no current app, the root app is built from the default key in the string resources.
        if (ApplicationInstance.getCurrentInstance() == null) {
            ApplicationInstance.setCurrentInstance(new ApplicationInstance(ApiClient.getDefaultAppKey()));
        }
        ApplicationInstance.getCurrentInstance().load(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ApplicationInstance.saveStack();
    }

    /** Shows the loading state: the current app's LOADING item when it has one, else a spinner. */
    public void prepareForAppLoad() {
        ApplicationInstance current = ApplicationInstance.getCurrentInstance();
        // states is null until the app's states have been fetched, so an early call shows only the
        // spinner with empty text.
        NavigationHandler loadingItem = current.states != null ? current.states.getNavigationItemForState(AppState.LOADING) : null;
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status)).setText(loadingItem != null ? loadingItem.title : null);
    }

    public void openApp(ApplicationInstance app) {
        ApplicationInstance.setCurrentInstance(app);
        app.load(this);
    }

    @Override
    public void onSuccess(ApplicationInstance app, AppLoadContext context) {
        showApp(app);
        // Triggers are dispatched only after the app is on screen.
        app.dispatchTriggers();
    }

    @Override
    public void onError(ApplicationInstance app, AppLoadContext context, Exception error) {
        // The loading panel stays visible; only the spinner is hidden, and the status line carries
        // the error.
        findViewById(R.id.progress).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.status)).setText("Could not load the app: " + error.getMessage());
    }

    /** Shows the app's title and items, with its first item opened. */
    private void showApp(ApplicationInstance app) {
        // Stops the previous app's bar from updating this screen before the new one is observed.
        // The direct update() call then syncs the bar without waiting for a notifyChange.
        if (instance != null) instance.connectionBarData.deleteObserver(this);
        instance = app;
        app.connectionBarData.addObserver(this);
        update(app.connectionBarData, null);
        findViewById(R.id.loading).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.appTitle)).setText(app.getTitle());
        View topBar = findViewById(R.id.topBar);
        topBar.setBackgroundColor(Color.parseColor(ApplicationInstance.getThemePalette().primary));
        topBar.setVisibility(app.displayOptions.showTopBar ? View.VISIBLE : View.GONE);
        LinearLayout tabs = findViewById(R.id.tabs);
        tabs.setVisibility(app.displayOptions.showBottomBar ? View.VISIBLE : View.GONE);
        tabs.removeAllViews();
        for (NavigationHandler item : app.getStructure().items) {
            Button tab = new Button(this);
            tab.setText(item.title);
            tab.setOnClickListener(v -> openItem(item));
            // Width 0 with weight 1 gives each tab an equal share of the row; -2 is WRAP_CONTENT
            // for the height.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, -2, 1));
        }
        if (!app.getStructure().items.isEmpty()) openItem(app.getStructure().items.get(0));
    }

    /** Opens an item as the app's first screen, dropping the screens opened before. */
    private void openItem(NavigationHandler item) {
        // Pops every back stack entry at once, so Back from this item's first screen goes to the
        // previous app or leaves the activity.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        firstScreen = true;
        item.navigate(this);
    }

    public void show(Fragment screen) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.content, screen);
        // Example: a tab opens a list with no entry, then a row opens a detail with an entry, so
        // Back pops to the list.
        if (!firstScreen) transaction.addToBackStack(null);
        firstScreen = false;
        transaction.commit();
    }

    public void show(MapViewController controller) {
        ControllerHost host = new ControllerHost();
        host.controller = controller;
        show(host);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer);
        if (drawerOpen && drawer != null) {
            drawer.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && ApplicationInstance.getInstanceCount() > 1) {
            ApplicationInstance.popInstance();
            showApp(ApplicationInstance.getCurrentInstance());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void update(Observable data, Object argument) {
        // Only ConnectionBarData instances are observed, so the cast holds for calls from showApp
        // and from notifyChange.
        ConnectionBarData bar = (ConnectionBarData) data;
        TextView barView = findViewById(R.id.connectionBar);
        barView.setText(bar.getText());
        barView.setVisibility(bar.isVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a MapViewController as a fragment, tying the controller's view creation, content setup
     * and teardown to the fragment's view lifecycle.
     */
    public static class ControllerHost extends Fragment {
        MapViewController controller;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return controller.createView();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            controller.initializeContent();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            controller.destroy();
        }
    }
}
