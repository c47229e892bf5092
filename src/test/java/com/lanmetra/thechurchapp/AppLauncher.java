/*
 * Launches the app, waits for content and prints the text of every visible TextView depth-first.
 * It then lays out the window's decor view at 1080 × 1920 px and draws it into a bitmap saved as
 * target/screenshot.png. GraphicsMode NATIVE makes Robolectric render real pixels for that
 * drawing.
 */
package com.lanmetra.thechurchapp;

import android.graphics.*;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Not a test: runs the app on the stand-in API server, prints its screen's texts, writes target/screenshot.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTest {
    @Test
    public void run() throws Exception {
        launch();
        waitFor(() -> content() != null);
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // Exact measure specs fix the size, whatever the test display's size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void print(View view) {
        // A hidden view ends its whole subtree, since isShown also checks the view's ancestors.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
