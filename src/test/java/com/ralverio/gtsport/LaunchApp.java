package com.ralverio.gtsport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralverio.gtsport.server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app: the stand-in game server, then MainActivity in Robolectric as Android would start
 * the manifest's launcher, with the real providers and the native core's stand-in. Runs the main
 * looper for a while (-Dlaunch.seconds, default 5), prints the view tree, writes a screenshot
 * (-Dlaunch.png, default target/launch.png). No *Test suffix, so `mvn test` skips it:
 *
 *     mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        StandInServer server = StandInServer.start();
        TestApp.provideSessionService(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The deadline is in real time. Each pass runs what the main looper has due, then sleeps
        // 50 ms so replies from other threads can post.
        long end = System.currentTimeMillis() + Long.getLong("launch.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View decor = activity.getWindow().getDecorView();
        dump(decor, "");
        // The bitmap takes the decor's laid-out size from setup(); at 360x640 dp and xhdpi that is
        // 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.png", "target/launch.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LaunchApp: screenshot " + png.getAbsolutePath());
        // Tears down in reverse order: the activity first, then the server.
        controller.pause().stop().destroy();
        server.stop();
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        System.out.println(indent + v.getClass().getSimpleName()
                + (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "")
                + (v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "")
                + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
