/*
 * Boots the app as a launch would, outside any assertion. The launcher activity is built, then the
 * main looper's clock is advanced 3 s so its delayed start fires. The activity named by that
 * started intent is built with the same intent and given time for its requests. Its visible texts
 * are then printed and its window is drawn into a PNG.
 */
package com.obnoria.fantuanuser;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obnoria.fantuanuser.activity.startActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: the backend replacement runs, the launcher activity shows its splash
 * for 3 s, then the screen it lands on is printed and saved to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends AppTest {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(startActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The target class is read from the intent's component, so whichever screen the splash
        // chooses is the one built.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idleUntil(() -> true);
        // After one idle, it sleeps 1.5 s of real time so background requests can finish, then
        // idles again to run the results they posted.
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        System.out.println("SCREEN " + main.getClass().getSimpleName() + ": " + texts(root));
        // The decor view already has its size from setup's layout. NATIVE graphics mode is what
        // makes draw produce real pixels.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SAVED target/start.png");
    }
}
