/*
 * Robolectric tests for the photo dashboard, which keeps its edit history in the static lists
 * imageArray and imageArrayRedo of file URIs to pictures in the root's temp folder. Setup opens a
 * 200 x 100 photo and waits until history entry 0, fitted to the main frame, is on screen. The
 * tests then drive the filter panel, undo, redo and reset, export and the back dialog. They judge
 * each result by sampling pixels at a quarter or three quarters of the width. Waits poll the shown
 * bitmap, because loading and exporting happen asynchronously.
 */
package dhn.test.com.photosuit;

import static dhn.test.com.photosuit.LocalBaseActivity.imageArray;
import static dhn.test.com.photosuit.LocalBaseActivity.imageArrayRedo;
import static dhn.test.com.photosuit.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import dhn.test.android.utils.Utils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashActivityTest {

    /**
     * Opaque ARGB colours; the assertions expect the test photo to be red at a quarter of its
     * width and blue at three quarters.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;
    private File root;
    private ActivityController<DashActivity> controller;
    private DashActivity dash;

    /** Opens the dashboard as SelectphotoActivity does, with a 200 x 100 photo, and waits for entry 0. */
    @Before
    public void openPhoto() throws Exception {
        root = TestSupport.freshRoot();
        TestSupport.grantStorage();
        File photo = TestSupport.photo(root, "photo.png", 200, 100);
        controller = TestSupport.openDashboard(photo);
        dash = controller.get();
        // Matching the frame's width ensures the fitted entry 0 is shown, not some earlier
        // drawable.
        waitFor("history entry 0 shown", () -> shown() != null
                && shown().getWidth() == view(R.id.layout_main_frame).getWidth());
    }

    @Test
    public void loadFitsThePhotoIntoEntryZeroWithUndoRedoResetGreyed() {
        View main = view(R.id.layout_main_frame), box = (View) main.getParent();
        // the box is narrower than 2:1, so the 200 x 100 photo takes its width and half of that high
        assertEquals(box.getWidth(), main.getWidth());
        // A 2:1 photo fitted to the box's width is half as high; e.g. a 400-pixel box gives a 400
        // x 200 frame.
        assertEquals(box.getWidth() / 2, main.getHeight());
        assertEquals(Arrays.asList("file://" + root + "/temp/0.png"), imageArray);
        Bitmap entry0 = entry(0);
        assertEquals(main.getWidth(), entry0.getWidth());
        assertEquals(main.getHeight(), entry0.getHeight());
        assertEquals(RED, at(entry0, 0.25f));
        assertEquals(BLUE, at(entry0, 0.75f));
        assertEquals(RED, at(shown(), 0.25f));
        for (int id : new int[]{R.id.img_undo, R.id.img_redo, R.id.img_reset}) {
            // Disabled buttons carry the grey SRC_ATOP filter, and performClick returning false
            // shows they have no click listener at all.
            assertEquals(grey(), ((ImageView) view(id)).getColorFilter());
            assertFalse(view(id).performClick());
        }
    }

    @Test
    public void filterTapPreviewsALookupAndSaveAddsItToTheHistory() throws Exception {
        click(R.id.im_filter);
        assertEquals(View.VISIBLE, view(R.id.ll_filter).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_main_menu).getVisibility());
        tapFilter(1);
        int grey = at(shown(), 0.25f);
        assertNotEquals(RED, grey);
        assertEquals(grey & 0xFF, (grey >> 16) & 0xFF);   // lookup0 is the grey one
        // A previewed filter adds no entry; only the save below commits it.
        assertEquals(1, imageArray.size());

        saveAndWait();
        assertEquals(2, imageArray.size());
        assertEquals(grey, at(entry(1), 0.25f));
        assertEquals(View.GONE, view(R.id.ll_filter).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ll_main_menu).getVisibility());
        // Undo becomes clickable once a second entry exists.
        assertTrue(view(R.id.img_undo).hasOnClickListeners());
    }

    @Test
    public void backFromTheFilterPanelDropsThePreview() throws Exception {
        String entry0 = imageArray.get(0);
        click(R.id.im_filter);
        tapFilter(1);
        // Back on the filter panel returns to the main menu instead of asking to exit.
        dash.onBackPressed();
        assertEquals(View.GONE, view(R.id.ll_filter).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.img_undo).getVisibility());
        waitFor("entry 0 shown again", () -> at(shown(), 0.25f) == RED);
        // nothing stays pending: the next save from the main menu only exports
        click(R.id.img_save);
        // History holds file URIs while the save screen gets a plain path, hence the prefix added
        // here.
        assertEquals(Arrays.asList(entry0, "file://" + saveScreen().getStringExtra("image_path")), imageArray);
    }

    @Test
    public void undoRedoAndResetMoveHistoryEntries() throws Exception {
        // Two different filters give three entries with distinct pixels, which waitShows depends
        // on.
        commitFilter(1);
        commitFilter(3);
        List<String> entries = Arrays.asList(imageArray.get(0), imageArray.get(1), imageArray.get(2));
        // [a, b, c] / [] -> undo -> [a, b] / [c], b shown
        click(R.id.img_undo);
        // The undone entry moves from the end of the history onto the redo list.
        assertEquals(entries.subList(0, 2), imageArray);
        assertEquals(entries.subList(2, 3), imageArrayRedo);
        waitShows(1, entries);
        click(R.id.img_undo);
        // entry 0 is never undone: undo greys out and no longer reacts
        assertEquals(grey(), ((ImageView) view(R.id.img_undo)).getColorFilter());
        assertFalse(view(R.id.img_undo).performClick());
        assertEquals(entries.subList(0, 1), imageArray);
        waitShows(0, entries);
        // redo restores the most recent undo first
        click(R.id.img_redo);
        assertEquals(entries.subList(0, 2), imageArray);
        assertEquals(entries.subList(2, 3), imageArrayRedo);
        waitShows(1, entries);

        // reset asks first; its cancel keeps everything
        click(R.id.img_reset);
        // In the reset dialog txt_exit cancels and txt_save confirms.
        dialogClick(R.id.txt_exit);
        assertEquals(2, imageArray.size());
        click(R.id.img_reset);
        dialogClick(R.id.txt_save);
        assertEquals(entries.subList(0, 1), imageArray);
        assertTrue(imageArrayRedo.isEmpty());
        waitShows(0, entries);
        // After a reset nothing is left to undo, redo or reset, so all three lose their listeners.
        for (int id : new int[]{R.id.img_undo, R.id.img_redo, R.id.img_reset}) {
            assertFalse(view(id).performClick());
        }
    }

    @Test
    public void saveExportsThePhotoAndOpensSaveImageActivity() throws Exception {
        click(R.id.img_save);
        Intent next = saveScreen();
        String path = next.getStringExtra("image_path");
        // The export becomes the newest of the saved works.
        assertEquals(path, Utils.getMyWorksFromSdcard().get(0).sdcardPath);
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(view(R.id.layout_main_frame).getWidth(), saved.getWidth());
        assertEquals(view(R.id.layout_main_frame).getHeight(), saved.getHeight());
        // The export is a lossy JPEG, so colours are compared with a tolerance rather than
        // exactly.
        assertClose(RED, at(saved, 0.25f));
        assertClose(BLUE, at(saved, 0.75f));

        ImageView img = Robolectric.buildActivity(SaveImageActivity.class, next).setup().get()
                .findViewById(R.id.img_saved);
        waitFor("saved picture shown", () -> img.getDrawable() instanceof BitmapDrawable);
        assertClose(RED, at(((BitmapDrawable) img.getDrawable()).getBitmap(), 0.25f));

        // nothing left unsaved: back closes without asking
        Dialog before = ShadowDialog.getLatestDialog();
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWithEditsAsksAndExitOpensMainActivityAndDropsHistoryFiles() throws Exception {
        // Entry 0 is not exported yet, so back asks instead of finishing.
        dash.onBackPressed();
        assertFalse(dash.isFinishing());
        dialogClick(R.id.txt_exit);
        Intent next = shadowOf(dash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dash.isFinishing());
        File history = new File(root, "temp");
        // Entry 0's file is still in temp after finishing and is only gone once the activity is
        // destroyed.
        assertEquals(1, history.list().length);
        controller.pause().stop().destroy();
        assertEquals(0, history.list().length);
    }

    @Test
    public void backWithEditsSaveExportsAndCloses() throws Exception {
        dash.onBackPressed();
        dialogClick(R.id.txt_save);
        waitFor("export and close", dash::isFinishing);
        assertEquals(1, Utils.getMyWorksFromSdcard().size());
        assertNull(shadowOf(dash).getNextStartedActivity());
    }

    @Test
    public void withoutAHistoryEntryStickerTextNextAndTheEraserOpenNothing() {
        // a picture that cannot be loaded never reaches history entry 0
        DashActivity broken = Robolectric.buildActivity(DashActivity.class, new Intent(dash, DashActivity.class)
                .putExtra("image_uri", new File(root, "gone.png").getAbsolutePath())).setup().get();
        // Idling lets the failing load run its course before the history is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(imageArray.isEmpty());
        for (int id : new int[]{R.id.im_Sticker, R.id.im_Text, R.id.btnnext, R.id.ll_blur_shape, R.id.ll_blur_manual}) {
            // performClick returning true means listeners are attached; they simply start nothing.
            assertTrue(broken.findViewById(id).performClick());
        }
        assertNull(shadowOf(broken).getNextStartedActivity());
    }

    // ----- helpers -----

    private View view(int id) {
        return dash.findViewById(id);
    }

    private void click(int id) {
        assertTrue(view(id).performClick());
    }

    private Bitmap shown() {
        Drawable d = ((ImageView) view(R.id.img_main_background)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static int at(Bitmap b, float fx) {
        // Samples the middle row at fraction fx of the width; e.g. width 400 and fx 0.25 read
        // pixel (100, height / 2).
        return b.getPixel((int) (b.getWidth() * fx), b.getHeight() / 2);
    }

    private static Bitmap entry(int i) {
        // Strips the file URI prefix so decodeFile gets a plain path.
        return BitmapFactory.decodeFile(imageArray.get(i).substring("file://".length()));
    }

    private PorterDuffColorFilter grey() {
        return new PorterDuffColorFilter(dash.getResources().getColor(R.color.undo_reset_disable),
                PorterDuff.Mode.SRC_ATOP);
    }

    private static void assertClose(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared, and each channel
        // may differ by up to 39.
        for (int shift = 0; shift < 24; shift += 8) {
            int e = (expected >> shift) & 0xFF, a = (actual >> shift) & 0xFF;
            assertTrue(Integer.toHexString(actual), Math.abs(e - a) < 40);
        }
    }

    private void dialogClick(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(id).performClick());
        // The button both handles the choice and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Taps the tile at position once the filter list is laid out, and waits for the preview. */
    private void tapFilter(int position) throws Exception {
        RecyclerView list = (RecyclerView) view(R.id.effect_Layout);
        // The list shows 20 filter tiles; off-screen positions have no view holder, so the wait
        // also needs the tapped tile bound.
        waitFor("filter tiles", () -> list.getAdapter().getItemCount() == 20
                && list.findViewHolderForAdapterPosition(position) != null);
        Bitmap before = shown();
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.performClick());
        // Identity comparison: the preview counts as shown once a different bitmap object is set.
        waitFor("filter preview", () -> shown() != before);
    }

    /** The export starts 500 ms after the tap; returns the intent of the screen it opens. */
    private Intent saveScreen() throws Exception {
        Intent[] next = new Intent[1];
        waitFor("save screen", () -> {
            // Each poll advances the looper clock by 100 ms, so the export delayed by 500 ms runs
            // after about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity consumes the intent, so it is kept in the array; a lambda
            // cannot assign a local variable.
            return (next[0] = shadowOf(dash).getNextStartedActivity()) != null;
        });
        assertEquals(SaveImageActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private void saveAndWait() throws Exception {
        Bitmap preview = shown();
        click(R.id.img_save);
        waitFor("committed entry shown", () -> shown() != preview);
    }

    private void commitFilter(int position) throws Exception {
        click(R.id.im_filter);
        tapFilter(position);
        saveAndWait();
    }

    /** Waits until the main view shows history entry i (its pixels differ from the other entries). */
    private void waitShows(int i, List<String> entries) throws Exception {
        // 7 is the length of the file URI prefix.
        int expected = at(BitmapFactory.decodeFile(entries.get(i).substring(7)), 0.25f);
        for (int j = 0; j < entries.size(); j++) {
            if (j != i) {
                // If two entries sampled the same colour, the wait below could pass while the
                // wrong entry is shown.
                assertNotEquals(expected, at(BitmapFactory.decodeFile(entries.get(j).substring(7)), 0.25f));
            }
        }
        waitFor("entry " + i + " shown", () -> at(shown(), 0.25f) == expected);
    }
}
