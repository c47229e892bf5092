/*
 * A TextView whose only extras are the XML-inflation constructor and an enum switch for the
 * horizontal fading edge. Any value other than HORIZONTAL, including null, turns the fading edge
 * off.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView extends TextView {
    public enum FadingEdge {
        HORIZONTAL
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadingEdge(FadingEdge edge) {
        setHorizontalFadingEdgeEnabled(edge == FadingEdge.HORIZONTAL);
    }
}
