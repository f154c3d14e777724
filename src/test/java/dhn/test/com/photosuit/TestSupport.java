package dhn.test.com.photosuit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import dhn.test.android.utils.Constant;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: a fresh app folder, storage permission, picture files, waiting. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Points RootDirPath at a new empty folder and empties the shared history. */
    public static File freshRoot() throws Exception {
        // under the external storage, as in the app, so that the FileProvider serves its files
        File root = new File(Environment.getExternalStorageDirectory(), "PhotoSuit-" + System.nanoTime());
        root.mkdirs();
        Constant.RootDirPath = root.getAbsolutePath() + "/";
        Constant.isFrameApplyRecent = 0;
        LocalBaseActivity.imageArray.clear();
        LocalBaseActivity.imageArrayRedo.clear();
        return root;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A PNG of the given size: left half red, right half blue. */
    public static File photo(File dir, String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? 0xFFFF0000 : 0xFF0000FF);
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the dashboard as SelectphotoActivity does, with the photo, and waits for history entry 0. */
    public static ActivityController<DashActivity> openDashboard(File photo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashActivity.class)
                .putExtra("image_uri", photo.getAbsolutePath());
        ActivityController<DashActivity> controller = Robolectric.buildActivity(DashActivity.class, intent).setup();
        waitFor("history entry 0", () -> LocalBaseActivity.imageArray.size() == 1);
        return controller;
    }

    /** Waits until the dashboard has unpacked the bundled frame and sticker packs under root. */
    public static void waitForBundledPacks(File root) throws Exception {
        waitFor("bundled packs", () -> new File(root, "frames/03_neon").isDirectory()
                && new File(root, "stickers/02_symbols").isDirectory() && !new File(root, "frames.zip").exists());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
