package com.heapanalytics.android.internal;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Heap's analytics SDK, which is not served: it only records the clicks it is handed. */
public class HeapInternal {
    public static final List<View> capturedClicks = new ArrayList<>();

    public static void captureClick(View view) {
        capturedClicks.add(view);
    }
}
