/*
 * navigate packs the URL into a BrowserFragment's arguments and hands the fragment to
 * MainActivity.show, which stacks it like any other screen.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import lombok.RequiredArgsConstructor;

/** Opens its URL in a WebView screen inside the app. */
@RequiredArgsConstructor
public class InternalBrowserHandler extends NavigationHandler {
    private final String url;

    @Override
    public void navigate(Context context) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle arguments = new Bundle();
        // The URL travels in the arguments bundle, which the fragment keeps across recreation,
        // rather than in a field.
        arguments.putString("url", url);
        fragment.setArguments(arguments);
        ((MainActivity) context).show(fragment);
    }

    public static class BrowserFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView webView = new WebView(inflater.getContext());
            // Without a WebViewClient, links tapped in the page would leave for an external
            // browser; with it, they load in this view.
            webView.setWebViewClient(new WebViewClient());
            // Each new view reloads the URL from the start.
            webView.loadUrl(getArguments().getString("url"));
            return webView;
        }
    }
}
