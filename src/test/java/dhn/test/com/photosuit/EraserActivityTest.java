/*
 * Robolectric tests for the blur editor opened from the dashboard: a brush that blurs where it is
 * dragged, an eraser that restores the sharp picture, undo and redo of strokes, and a shape mask
 * that keeps a region sharp around a focus the finger can move. Each test first calls open, which
 * builds a checkerboard photo and sets dash, request, eraser and view for the helpers. Sharpness
 * is measured as local contrast, which on 4-pixel black and white squares is high where sharp and
 * low where blurred. Saves are passed back to the dashboard as an activity result, and the history
 * must grow to two entries.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import dhn.test.android.Views.PaintingImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    private DashActivity dash;
    /**
     * Kept so the saved result can be delivered to the dashboard against the same request.
     */
    private ShadowActivity.IntentForResult request;
    private EraserActivity eraser;
    private ImageView view;

    @Test
    public void brushStrokeBlursOnlyUnderItAndTheSaveReachesTheDashboard() throws Exception {
        open(R.id.ll_blur_manual, R.id.paintingImageView);
        int w = view.getWidth(), h = view.getHeight();
        drag(w / 4, h / 2, w * 3 / 4, h / 2);
        Bitmap shown = snapshot();
        // The stroke runs along the middle row from a quarter to three quarters of the width, so
        // its middle is blurred while points 45 pixels above it and left of its start stay sharp.
        assertBlurred(shown, w / 2, h / 2);
        assertSharp(shown, w / 2, h / 2 - 45);
        assertSharp(shown, w / 8, h / 2);

        Bitmap saved = saveAndReturnToDashboard();
        assertEquals(w, saved.getWidth());
        assertBlurred(saved, w / 2, h / 2);
        assertSharp(saved, w / 2, h / 2 - 45);
    }

    @Test
    public void undoAndRedoMoveTheStroke() throws Exception {
        open(R.id.ll_blur_manual, R.id.paintingImageView);
        PaintingImageView painting = (PaintingImageView) view;
        int w = view.getWidth(), h = view.getHeight();
        drag(w / 4, h / 2, w * 3 / 4, h / 2);

        eraser.findViewById(R.id.ll_img_undo).performClick();
        // Undo moves the stroke from the drawn paths to the undone ones.
        assertEquals(0, painting.getPathsSize());
        assertEquals(1, painting.getUndonePathsSize());
        assertSharp(snapshot(), w / 2, h / 2);

        eraser.findViewById(R.id.ll_img_redo).performClick();
        assertEquals(1, painting.getPathsSize());
        assertEquals(0, painting.getUndonePathsSize());
        assertBlurred(snapshot(), w / 2, h / 2);
    }

    @Test
    public void eraserStrokeBringsTheSharpPictureBack() throws Exception {
        open(R.id.ll_blur_manual, R.id.paintingImageView);
        int w = view.getWidth(), h = view.getHeight();
        drag(w / 4, h / 2, w * 3 / 4, h / 2);
        eraser.findViewById(R.id.ll_img_eraser).performClick();
        // Erasing covers only the stroke's left half, from a quarter to half the width.
        drag(w / 4, h / 2, w / 2, h / 2);

        Bitmap shown = snapshot();
        assertSharp(shown, w * 3 / 8, h / 2);
        // This point lies within the stroke but beyond the erased part, which ends at half the
        // width.
        assertBlurred(shown, w * 5 / 8 + 10, h / 2);
    }

    @Test
    public void shapeKeepsTheCentreSharpFollowsTheFingerAndTheSaveReachesTheDashboard() throws Exception {
        open(R.id.ll_blur_shape, R.id.blurShapeImageView);
        int w = view.getWidth(), h = view.getHeight();
        Bitmap shown = snapshot();
        assertSharp(shown, w / 2, h / 2);
        // Points 12 pixels in from opposite corners lie outside the centred shape.
        assertBlurred(shown, 12, 12);
        assertBlurred(shown, w - 12, h - 12);

        // Dragging from the centre to near the lower right corner takes the focus there.
        drag(w / 2, h / 2, w - 40, h - 40);
        // After the drag the sharp region follows the focus to near the lower right corner and
        // leaves the old centre blurred.
        shown = snapshot();
        assertSharp(shown, w - 25, h - 25);
        assertBlurred(shown, w / 2 - 40, h / 2 - 40);

        Bitmap saved = saveAndReturnToDashboard();
        assertSharp(saved, w - 25, h - 25);
        assertBlurred(saved, w / 2 - 40, h / 2 - 40);
    }

    @Test
    public void anotherShapeChangesTheMask() throws Exception {
        open(R.id.ll_blur_shape, R.id.blurShapeImageView);
        int w = view.getWidth(), h = view.getHeight();
        // A point near the lower left corner of the square (shape 1), outside the heart (shape 2):
        // 36 and 92 on the shape's 128-pixel square, which spans 0.8 of the shorter side.
        float unit = Math.min(w, h) * 0.8f / 128;
        // For example a 240 x 180 view gives unit = 180 * 0.8 / 128 = 1.125, so x = round(120 - 28
        // * 1.125) = 89 and y = round(90 + 28 * 1.125) = 122.
        int x = Math.round(w / 2f + (36 - 64) * unit), y = Math.round(h / 2f + (92 - 64) * unit);
        assertSharp(snapshot(), x, y);

        final RecyclerView list = eraser.findViewById(R.id.shape_layout);
        settle("shape list", () -> list.findViewHolderForAdapterPosition(2) != null);
        // Selecting the tile at position 2 swaps the mask, which blurs the sampled point.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Bitmap shown = snapshot();
        assertBlurred(shown, x, y);
        assertSharp(shown, w / 2, h / 2);
    }

    /** Starts the dashboard on a photo, opens blur and the given entry, and opens the eraser. */
    private void open(int entry, int viewId) throws Exception {
        File root = TestSupport.freshRoot();
        TestSupport.grantStorage();
        dash = TestSupport.openDashboard(checkerboard(root)).get();

        dash.findViewById(R.id.im_blur).performClick();
        dash.findViewById(entry).performClick();
        request = shadowOf(dash).getNextStartedActivityForResult();
        // The dashboard starts the eraser for a result with request code 3330.
        assertEquals(3330, request.requestCode);

        eraser = Robolectric.buildActivity(EraserActivity.class, request.intent).setup().get();
        view = eraser.findViewById(viewId);
        // The view must be as wide as its picture, so view coordinates map one to one onto the
        // picture and the saved bitmap.
        settle("picture", () -> view.getVisibility() == View.VISIBLE && view.getDrawable() != null
                && view.getWidth() == view.getDrawable().getIntrinsicWidth());
    }

    /** Saves, hands the result to the dashboard and returns the picture the dashboard shows. */
    private Bitmap saveAndReturnToDashboard() throws Exception {
        eraser.findViewById(R.id.ll_img_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        Intent result = shadowOf(eraser).getResultIntent();
        String path = result.getStringExtra("eraser_path");
        // The result is a file URI; removing the prefix gives the path that must exist on disk.
        assertTrue(new File(path.replace("file://", "")).isFile());

        final ImageView main = dash.findViewById(R.id.img_main_background);
        final Bitmap before = ((BitmapDrawable) main.getDrawable()).getBitmap();
        // receiveResult delivers the eraser's result to the dashboard as the answer to the
        // original request.
        shadowOf(dash).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(2, LocalBaseActivity.imageArray.size());
        assertEquals(path, LocalBaseActivity.imageArray.get(1));
        settle("dashboard picture", () -> ((BitmapDrawable) main.getDrawable()).getBitmap() != before);
        return ((BitmapDrawable) main.getDrawable()).getBitmap();
    }

    private Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view captures what it shows, blur and mask included, not just its source
        // bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void drag(float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        // One down, ten evenly spaced moves 10 ms apart, then up at the end point; idling
        // afterwards runs any work the touches posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Highest minus lowest brightness in the 7x7 square around (x, y): high where sharp. */
    private static int contrast(Bitmap bitmap, int x, int y) {
        int min = 255, max = 0;
        // The 7 x 7 window needs (x, y) at least 3 pixels from every edge, or getPixel throws.
        for (int i = x - 3; i <= x + 3; i++) {
            for (int j = y - 3; j <= y + 3; j++) {
                int c = bitmap.getPixel(i, j);
                // Brightness is the plain average of red, green and blue, from 0 to 255.
                int light = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
                min = Math.min(min, light);
                max = Math.max(max, light);
            }
        }
        return max - min;
    }

    private static void assertSharp(Bitmap bitmap, int x, int y) {
        int contrast = contrast(bitmap, x, y);
        // The thresholds of 150 for sharp and 60 for blurred leave a gap, so a half-blurred point
        // fails both.
        assertTrue("sharp at " + x + "," + y + ": " + contrast, contrast > 150);
    }

    private static void assertBlurred(Bitmap bitmap, int x, int y) {
        int contrast = contrast(bitmap, x, y);
        assertTrue("blurred at " + x + "," + y + ": " + contrast, contrast < 60);
    }

    /** A 240x180 photo of 4-pixel black and white squares. */
    private static File checkerboard(File dir) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 180; y++) {
                // The parity of x / 4 + y / 4 flips every 4 pixels on each axis, giving 4 x 4
                // squares.
                bitmap.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(dir, "checker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Like TestSupport.waitFor, but lets the clock run so delayed posts and frames happen. */
    private static void settle(String what, Callable<Boolean> condition) throws Exception {
        // Ten seconds of real time; each loop advances the looper clock by 20 ms so delayed posts
        // and frames run.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
