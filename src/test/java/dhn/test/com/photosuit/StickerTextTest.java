/*
 * Robolectric tests for the sticker editor and the text screen. Each test starts from a dashboard
 * on a 200 by 100 photo with the bundled packs unpacked, and reads results from the shared history
 * list. Sticker tests go from the list to the editor, save, and wait for a second entry. They
 * compare colours in the saved picture, including after a drag on a larger photo. Text tests build
 * TextActivity from the dashboard's request. Because the dashboard started it, its result must be
 * handed back explicitly before history changes.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import dhn.test.android.utils.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest {

    private final ArrayList<String> history = LocalBaseActivity.imageArray;
    private File root;
    private DashActivity dash;
    private Intent textIntent;

    /** The dashboard as SelectphotoActivity opens it, with entry 0 saved and the stickers unpacked. */
    @Before
    public void openDashboard() throws Exception {
        root = TestSupport.freshRoot();
        TestSupport.grantStorage();
        File photo = TestSupport.photo(root, "photo.png", 200, 100);
        dash = TestSupport.openDashboard(photo).get();
        TestSupport.waitForBundledPacks(root);
    }

    @Test
    public void stickerTapAndSaveAddsEntryShowingTheSticker() throws Exception {
        StickerEditActivity edit = openStickerEditor();
        // The sticker is decoded from the same path the editor received, so its colours can be
        // compared with the saved result.
        Bitmap sticker = decode(edit.getIntent().getStringExtra("sticker_path"));

        edit.findViewById(R.id.ll_save).performClick();
        assertTrue(edit.isFinishing());
        // Saving finishes the editor, but the entry is appended asynchronously, so the test waits
        // for it.
        TestSupport.waitFor("sticker entry", () -> history.size() == 2);

        Bitmap saved = decode(history.get(1));
        // The sticker starts centred on the photo, so both centres should show the sticker's
        // colour.
        int stickerColour = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
        assertClose(stickerColour, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void draggedStickerIsDrawnWhereDroppedAtThePhotosOwnSize() throws Exception {
        // A photo larger than the view shows that the saved picture keeps the photo's own size,
        // not the view's.
        File big = TestSupport.photo(root, "big.png", 640, 320);
        // Builds the editor's intent directly instead of going through the sticker list.
        Intent intent = new Intent(dash, StickerEditActivity.class)
                .putExtra("sticker_path", "file://" + root + "/stickers/01_shapes/sticker_1.data")
                .putExtra(Constant.image_path, "file://" + big.getAbsolutePath());
        StickerEditActivity edit = Robolectric.buildActivity(StickerEditActivity.class, intent).setup().get();
        ImageView photoView = edit.findViewById(R.id.iv_photo);
        ImageView stickerView = edit.findViewById(R.id.iv_sticker);
        TestSupport.waitFor("photo and sticker shown", () -> photoView.getDrawable() != null
                && stickerView.getDrawable() != null && !photoView.isLayoutRequested());
        Bitmap sticker = decode(intent.getStringExtra("sticker_path"));
        int stickerColour = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);

        // Drags left by the sticker view's own width, in view pixels.
        int dx = -stickerView.getWidth();
        drag(stickerView, dx, 0);
        edit.findViewById(R.id.ll_save).performClick();
        TestSupport.waitFor("sticker entry", () -> history.size() == 2);

        Bitmap saved = decode(history.get(1));
        assertEquals(640, saved.getWidth());
        assertEquals(320, saved.getHeight());
        // The photo fills the view's width (fitCenter), so one view pixel is this many photo pixels.
        float scale = saved.getWidth() / (float) photoView.getWidth();
        assertEquals(2f, scale, 0.01f);
        // With scale 2 the drop point moves twice as far in photo pixels. For example, a 100 px
        // wide sticker view gives dx = -100 and x = 320 - 200 = 120, with y = 160.
        int x = Math.round(saved.getWidth() / 2 + dx * scale), y = saved.getHeight() / 2;
        assertClose(stickerColour, saved.getPixel(x, y));
        // The circle (radius ~35 view px) is drawn twice as large, and has left the middle.
        assertClose(stickerColour, saved.getPixel(x, y + 60));
        assertFalse(near(stickerColour, saved.getPixel(x, y + 80)));
        // The photo's centre no longer shows the sticker colour, so the sticker really moved.
        assertFalse(near(stickerColour, saved.getPixel(saved.getWidth() / 2, y)));
    }

    @Test
    public void textHiAddsEntryThatDiffersFromThePhoto() throws Exception {
        TextActivity text = openText();
        ((EditText) text.findViewById(R.id.et_text)).setText("Hi");

        text.findViewById(R.id.ll_save).performClick();
        assertTrue(text.isFinishing());
        // The text screen reports through its activity result. The entry appears only once that
        // result reaches the dashboard.
        returnResultToDash(text);
        assertEquals(2, history.size());

        Bitmap photo = decode(history.get(0));
        Bitmap written = decode(history.get(1));
        assertEquals(photo.getWidth(), written.getWidth());
        assertEquals(photo.getHeight(), written.getHeight());
        // Same size but different pixels means the text was drawn onto a copy of the photo.
        assertFalse(photo.sameAs(written));
    }

    @Test
    public void emptyTextSaysSoAndAddsNoEntry() throws Exception {
        TextActivity text = openText();

        text.findViewById(R.id.ll_save).performClick();
        // Saving with no text shows this toast and keeps the screen open.
        assertEquals(text.getString(R.string.text_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());

        // Leaving with back sends whatever result was set. The dashboard must not add an entry.
        text.onBackPressed();
        returnResultToDash(text);
        assertEquals(1, history.size());
    }

    // ----- helpers -----

    /** Dashboard Sticker, the first tab's first sticker, and the editor with both pictures shown. */
    private StickerEditActivity openStickerEditor() throws Exception {
        dash.findViewById(R.id.im_Sticker).performClick();
        // The sticker list is started with a plain start, unlike the text screen, which is started
        // for a result.
        Intent toList = shadowOf(dash).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), toList.getComponent().getClassName());
        StickerActivity list = Robolectric.buildActivity(StickerActivity.class, toList).setup().get();

        TabLayout tabs = list.findViewById(R.id.tabs);
        // The bundled sticker packs give exactly two tabs.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Shapes", tabs.getTabAt(0).getText().toString());
        assertEquals("Symbols", tabs.getTabAt(1).getText().toString());

        ViewPager pager = list.findViewById(R.id.viewpager);
        TestSupport.waitFor("first page", () -> pager.findViewWithTag("View0") != null);
        RecyclerView grid = pager.findViewWithTag("View0").findViewById(R.id.recycler_view);
        // The first sticker pack's page shows three cells.
        TestSupport.waitFor("sticker cells", () -> grid.getChildCount() == 3);
        grid.getChildAt(0).findViewById(R.id.frmImage01).performClick();

        Intent toEdit = shadowOf(list).getNextStartedActivity();
        assertEquals(StickerEditActivity.class.getName(), toEdit.getComponent().getClassName());
        assertTrue(toEdit.getStringExtra("sticker_path").endsWith("01_shapes/sticker_1.data"));
        // The editor gets the current photo, entry 0, as its image path, and the list finishes
        // once a sticker is chosen.
        assertEquals(history.get(0), toEdit.getStringExtra(Constant.image_path));
        assertTrue(list.isFinishing());

        StickerEditActivity edit = Robolectric.buildActivity(StickerEditActivity.class, toEdit).setup().get();
        ImageView photo = edit.findViewById(R.id.iv_photo);
        ImageView sticker = edit.findViewById(R.id.iv_sticker);
        // Waits until both drawables are set and layout has finished, so view sizes used in drags
        // and scale checks are real.
        TestSupport.waitFor("photo and sticker shown", () -> photo.getDrawable() != null && sticker.getDrawable() != null
                && !photo.isLayoutRequested());
        return edit;
    }

    private TextActivity openText() throws Exception {
        dash.findViewById(R.id.im_Text).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
        // The dashboard starts the text screen for a result with request code 444.
        assertEquals(444, started.requestCode);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, started.intent).setup().get();
        ImageView photo = text.findViewById(R.id.iv_photo);
        TestSupport.waitFor("photo shown", () -> photo.getDrawable() != null && !photo.isLayoutRequested());
        textIntent = started.intent;
        return text;
    }

    private void returnResultToDash(TextActivity text) {
        // Forwards the code and intent the text screen set. `idle` then lets the dashboard handle
        // them.
        shadowOf(dash).receiveResult(textIntent, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float dx, float dy) {
        // Sends down, a move halfway, a move to the end, then up, 20 ms apart, starting at view
        // point (100, 100).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    private static Bitmap decode(String uri) {
        // Drops the scheme to get a file path. When decoding fails, the assertion message is the
        // URI.
        Bitmap bitmap = BitmapFactory.decodeFile(uri.replace("file://", ""));
        assertTrue(uri, bitmap != null);
        return bitmap;
    }

    private static boolean near(int a, int b) {
        // Each colour channel may differ by up to 12. Only the second colour must be fully opaque,
        // so argument order matters.
        return Math.abs(Color.red(a) - Color.red(b)) <= 12 && Math.abs(Color.green(a) - Color.green(b)) <= 12
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 12 && Color.alpha(b) == 255;
    }

    private static void assertClose(int expected, int actual) {
        assertTrue(String.format("expected #%08X, got #%08X", expected, actual), near(expected, actual));
    }
}
