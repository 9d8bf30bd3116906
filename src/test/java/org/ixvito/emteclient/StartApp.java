package org.ixvito.emteclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as Android would, from the manifest's launcher intent, under
 * Robolectric, and writes the screen it shows to a PNG whose path it prints. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The same intent the home launcher uses. It is null when the manifest has no launcher
        // activity, and the next line then fails.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume. visible() attaches the window, so its decor view
        // can be drawn.
        Activity activity = Robolectric.buildActivity(start, launcher).setup().visible().get();
        System.out.println("Started " + start.getSimpleName() + "; screen: " + screenshot(activity, "start"));
    }

    /** Draws the activity's window into target/NAME.png and returns the file's path. */
    public static String screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Always measured exactly 480 × 800, whatever the configured screen, so every screenshot
        // has the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ must already exist. Otherwise FileOutputStream throws FileNotFoundException.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
