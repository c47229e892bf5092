/*
 * Small view helpers that tolerate missing views: a lookup by id that finds nothing is skipped,
 * and a null view is ignored when animating.
 */
package com.lanmetra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class ViewUtils {
    public static View inflate(int layout, ViewGroup parent, Context context) {
        // attachToRoot is false, so the parent only supplies layout params and the caller adds the
        // view itself.
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    public static void setChildText(View parent, int id, String text, boolean hideWhenEmpty) {
        TextView textView = parent.findViewById(id);
        if (textView == null) return;
        textView.setText(text);
        // Only null or "" hides the view; a blank string such as " " stays visible.
        if (hideWhenEmpty) textView.setVisibility(StringUtils.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static void hideChildView(View parent, int id) {
        View child = parent.findViewById(id);
        if (child != null) child.setVisibility(View.GONE);
    }

    /** Fades a view in or out; a hidden view stays INVISIBLE, keeping its place. */
    public static void animateVisibility(View view, boolean visible, Context context) {
        if (view == null) return;
        // Sets the final visibility first, then runs the platform fade_in or fade_out animation on
        // the view.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, visible ? android.R.anim.fade_in : android.R.anim.fade_out));
    }
}
