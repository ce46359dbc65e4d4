/*
 * Runs the app's welcome screen under Robolectric against a local BackendServer on a free port,
 * lets the main looper handle the server's replies, then prints each visible text and saves a PNG
 * of the window to target/start.png. The server is stopped in the finally block whether or not
 * rendering succeeds.
 */
package com.gardelin.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.BackendServer;
import com.gardelin.merchant.activity.WelcomeActivity;
import com.gardelin.merchant.config.AppConfig;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Launcher, not a test: `mvn -q -B test -Pstart` runs the app's first screen against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and the real address is read back through
        // getUrl().
        BackendServer server = BackendServer.start(0);
        try {
            // Set before the activity is built so that its first requests already go to the local
            // server.
            AppConfig.serverUrl = server.getUrl();
            System.out.println("Backend replacement at " + server.getUrl());
            Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            for (int i = 0; i < 100; i++) { // let replies from the server arrive (2 s at most)
                // idle() runs only the work already queued on the main thread; the sleep gives the
                // HTTP threads time to post their replies, and 100 passes of 20 ms make the bound.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The size comes from the decor view's layout after setup; NATIVE graphics mode makes
            // draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and prints TextView texts in tree order, so buttons and edit
     * fields print too; a view that is not shown cuts off its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
