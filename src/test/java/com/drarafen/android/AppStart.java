/*
 * Drives the app from the splash screen through whatever screens it opens, using the seeded
 * server. Each time the top activity changes, the loop gives the new screen 500 ms, then prints
 * its texts and writes a numbered PNG of its window. The host's onScreen callback resets the
 * settle timer, so the loop ends only after SETTLE milliseconds pass without a screen event. The
 * last activity shown is then printed.
 */
package com.drarafen.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarafen.android.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: runs the API stand-in with its seed data and the app under Robolectric, printing
 * each screen it reaches and saving it as target/screens/NN-Activity.png, until the app settles.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Milliseconds without a screen event before the app counts as settled.
     */
    private static final long SETTLE = 8000;

    private int screens;
    private long lastScreen;

    @Test
    public void start() throws Exception {
        Host.startServer("stubs/seed.json");
        File dir = new File("target/screens");
        dir.mkdirs();
        // Set before launch, so the settle timer already runs while the splash activity starts.
        lastScreen = System.currentTimeMillis();
        Host host = Host.launch(SplashActivity.class);
        host.onScreen = activity -> lastScreen = System.currentTimeMillis();
        show(host.top(), dir);
        Activity shown = host.top();
        while (System.currentTimeMillis() - lastScreen < SETTLE) {
            host.step();
            // Compares by reference, so only a new top activity, not a redraw, counts as a new
            // screen.
            if (host.top() != shown) {
                // Gives the new screen time to lay out and load content before it is drawn.
                host.run(500);
                shown = host.top();
                show(shown, dir);
            }
        }
        System.out.println("Settled on " + shown.getClass().getSimpleName());
    }

    private void show(Activity activity, File dir) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Example: the third screen, a SplashActivity, is saved as 03-SplashActivity.
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("Screen " + name + ": " + Host.texts(root));
        // Bitmap.createBitmap rejects a width or height of 0, so a window not yet laid out is
        // drawn into a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
