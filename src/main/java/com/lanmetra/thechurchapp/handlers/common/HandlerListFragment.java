/*
 * Base list screen for a navigation item. Subclasses supply the screen and row layouts and fill
 * the list in initializeContent. They call showContent to hide the loading spinner.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.ListFragment;

import com.lanmetra.thechurchapp.s_HS9HDS.R;
import com.lanmetra.util.ViewUtils;

/** A list screen for a navigation item; its content is set up once the view exists. */
public abstract class HandlerListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    protected NavigationHandler handler;

    /**
     * The framework recreates fragments through this constructor, which leaves handler null.
     */
    public HandlerListFragment() {
    }

    public HandlerListFragment(NavigationHandler handler) {
        this.handler = handler;
    }

    public abstract int getLayoutResourceId();

    public abstract int getRowLayoutResourceId();

    public abstract void initializeContent();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a ListView with id android.R.id.list, as getListView requires, and
        // a loading_spinner view for showContent.
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
        // Runs after the click listener is set, so rows added here are clickable at once.
        initializeContent();
    }

    public void showContent() {
        ViewUtils.animateVisibility(getView().findViewById(R.id.loading_spinner), false, getActivity());
    }
}
