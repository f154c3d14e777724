/*
 * Launches MainActivity, reads the intent it starts, and builds that activity from the same
 * intent. It runs pending main-thread work, draws the window's decor view into a bitmap and writes
 * it as a PNG. `main` runs this class through JUnitCore, prints each failure's trace, and exits
 * with 0 on success or 1 otherwise.
 */
package dhn.test.com.photosuit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start under Robolectric (not part of the plain test run): launches MainActivity, the
 * manifest's launcher, follows the screen it opens and writes that screen to a PNG
 * (target/start.png). `mvn -B test-compile exec:exec@start`
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Loads the screen's class by name, so whichever activity is started next gets shown.
        // `asSubclass` throws if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        // Lets posted work finish before the screen is drawn.
        shadowOf(shown.getMainLooper()).idle();

        View decor = shown.getWindow().getDecorView();
        // Uses the decor view's size after setup. A zero width or height makes `createBitmap`
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The system property "start.out" overrides the output path. It is made absolute so its
        // parent folders can be created.
        File out = new File(System.getProperty("start.out", "target/start.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + screen.getSimpleName() + ", screen written to " + out);
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 when every test passed and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
