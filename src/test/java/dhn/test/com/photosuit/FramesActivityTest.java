/*
 * Robolectric tests for the frame picker, reached the way the dashboard opens it. A test builds a
 * dashboard on a generated photo, taps its frame button and starts FramesActivity from the
 * recorded intent. It then checks the tabs, the result a frame tap returns, and the framed picture
 * the dashboard makes from that result. Other tests download a pack from a local HTTP server whose
 * URL is put in a system property, handle a server error, and handle a stored pack count with no
 * folders behind it. `dash` and `frameRequest` are set by `openFramesFromDashboard` and reused to
 * send the result back. `tearDown` restores the property and stops the server.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;
import dhn.test.com.async.DownloadFramesFromServerAsync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

    /**
     * System property that `serve` points at the local server. The download asserts expect their
     * requests to arrive there.
     */
    private static final String URL_SETTING = "photosuit.frames.url";

    private File root;
    private HttpServer server;
    /**
     * Counts every request the local server handles, whatever its status. The download test
     * expects exactly 2.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Read when the test instance is built, before `serve` can change it, so `tearDown` can put
     * the old value back.
     */
    private final String urlSetting = System.getProperty(URL_SETTING);
    private DashActivity dash;
    /**
     * Request recorded when the dashboard starts the picker. The first test hands its intent back
     * to `receiveResult` so the dashboard matches the result to its request.
     */
    private ShadowActivity.IntentForResult frameRequest;

    @Before
    public void setUp() throws Exception {
        // Later asserts look for pack folders such as `frames/04_hearts` under this directory.
        root = TestSupport.freshRoot();
        TestSupport.grantStorage();
    }

    @After
    public void tearDown() {
        // Clears or restores the property so a URL to a stopped server does not carry into the
        // next test.
        if (urlSetting == null) {
            System.clearProperty(URL_SETTING);
        } else {
            System.setProperty(URL_SETTING, urlSetting);
        }
        // Only tests that call `serve` create a server.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void frameTapReturnsItsPathAndDashboardCommitsFramedPicture() throws Exception {
        ActivityController<FramesActivity> controller = openFramesFromDashboard();
        FramesActivity frames = controller.get();
        // Three bundled packs plus a final "More" tab, which holds the download control.
        assertEquals(Arrays.asList("Classic", "Wood", "Neon", "More"), titles(frames));

        ViewPager pager = frames.findViewById(R.id.viewpager);
        // Pager pages are found by the tag "View" plus their index.
        RecyclerView grid = pager.findViewWithTag("View0").findViewById(R.id.recycler_view);
        View cell = grid.getChildAt(0);
        String path = ((TextView) cell.findViewById(R.id.tvname)).getText().toString();
        ImageView thumb = cell.findViewById(R.id.image01);
        // The thumbnail appears asynchronously. Waiting makes sure the first cell is bound before
        // it is tapped.
        TestSupport.waitFor("frame shown in the grid", () -> thumb.getDrawable() != null);
        cell.findViewById(R.id.frmImage01).performClick();

        assertTrue(frames.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(frames).getResultCode());
        Intent result = shadowOf(frames).getResultIntent();
        // The picker returns the same string its cell shows in `tvname`, under the extra
        // "image_uri".
        assertEquals(path, result.getStringExtra("image_uri"));
        assertEquals("file://" + Constant.RootDirPath + "frames/01_classic/frame_1.data", path);
        // Colour the classic pack's first frame is expected to paint along the picture's edges.
        int frameColor = 0xFFC9A227;

        // Delivers the picker's result to the dashboard as if FramesActivity had returned, using
        // the original request intent.
        shadowOf(dash).receiveResult(frameRequest.intent, Activity.RESULT_OK, result);
        // Entry 0 is the photo. The framed picture is appended asynchronously as entry 1.
        TestSupport.waitFor("framed picture", () -> LocalBaseActivity.imageArray.size() == 2);
        Bitmap framed = BitmapFactory.decodeFile(LocalBaseActivity.imageArray.get(1).substring("file://".length()));
        int w = framed.getWidth(), h = framed.getHeight();
        // Samples the frame colour 2 px in from the left edge and 3 px up from the bottom edge.
        assertColor(frameColor, framed.getPixel(2, h / 2));
        assertColor(frameColor, framed.getPixel(w / 2, h - 3));
        // nine-patch: the border keeps its 12 px instead of growing with the picture
        assertColor(0xFFFF0000, framed.getPixel(20, h / 2));
        // Inside the border the photo's own colours remain: red at a quarter of the width, blue at
        // three quarters.
        assertColor(0xFFFF0000, framed.getPixel(w / 4, h / 2));
        assertColor(0xFF0000FF, framed.getPixel(3 * w / 4, h / 2));
    }

    @Test
    public void moreTabDownloadsTheNextPackFromTheSetting() throws Exception {
        // Every request gets status 200 and a zip holding one entry, which names a fourth pack
        // folder.
        serve(200, packZip("04_hearts/frame_1.data"));
        ActivityController<FramesActivity> controller = openFramesFromDashboard();
        FramesActivity frames = controller.get();

        // Returns only after the download task has finished or 10 s have passed.
        clickDownload(frames);
        // A successful download makes the controller hold a new FramesActivity, so the screen is
        // rebuilt rather than updated in place.
        TestSupport.waitFor("recreated frames screen", () -> controller.get() != frames);

        assertTrue(new File(root, "frames/04_hearts/frame_1.data").isFile());
        // The `FRAME_COUNT[0]` preference records how many packs exist: 3 bundled plus 1
        // downloaded.
        assertEquals(4, Utils.getPref(frames, ChangeConstants.FRAME_COUNT[0], 0));
        // After the fourth pack arrives, its title takes the place of the "More" tab.
        assertEquals(Arrays.asList("Classic", "Wood", "Neon", "Hearts"), titles(controller.get()));
        assertEquals("size asked and pack fetched at the setting's URL", 2, requests.get());
    }

    @Test
    public void serverErrorCallsOnTaskFailAndAddsNothing() throws Exception {
        // Every request fails with status 500 and a short body.
        serve(500, "broken".getBytes());
        ActivityController<FramesActivity> controller = openFramesFromDashboard();
        FramesActivity frames = controller.get();

        clickDownload(frames);
        idle();
        // On failure the controller still holds the same instance, so nothing was recreated.
        assertSame(frames, controller.get());
        assertEquals(0, Utils.getPref(frames, ChangeConstants.FRAME_COUNT[0], 0));
        // Only the three bundled pack folders exist; nothing was unpacked.
        assertEquals(3, new File(root, "frames").listFiles(File::isDirectory).length);

        List<String> calls = new ArrayList<>();
        // Runs a second task directly with a recording listener and waits up to 10 s. `idle` then
        // runs callbacks posted to the main thread. A failed download must report only start and
        // failure, with no running or completed calls.
        new DownloadFramesFromServerAsync(frames, false, recorder(calls)).execute().get(10, TimeUnit.SECONDS);
        idle();
        assertEquals(Arrays.asList("started", "fail"), calls);
    }

    @Test
    public void aRecordedPackWhoseFoldersAreGoneOpensWithNoTabsAndClearsTheRecord() {
        // The stored count claims 4 packs, but this test never unpacks the bundled packs. Opening
        // the picker must drop every tab and reset the count to 0.
        Utils.setPref(RuntimeEnvironment.getApplication(), ChangeConstants.FRAME_COUNT[0], 4);
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class).setup().get();
        assertTrue(titles(frames).isEmpty());
        assertEquals(0, Utils.getPref(frames, ChangeConstants.FRAME_COUNT[0], 0));
    }

    // ----- helpers -----

    /** Dashboard with a photo, frames unpacked, im_frame tapped; the picker started from its intent. */
    private ActivityController<FramesActivity> openFramesFromDashboard() throws Exception {
        File photo = TestSupport.photo(root, "photo.png", 200, 150);
        dash = TestSupport.openDashboard(photo).get();
        TestSupport.waitForBundledPacks(root);
        dash.findViewById(R.id.im_frame).performClick();
        // The dashboard must start the picker for a result with request code 222.
        frameRequest = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(222, frameRequest.requestCode);
        ActivityController<FramesActivity> controller =
                Robolectric.buildActivity(FramesActivity.class, frameRequest.intent).setup();
        // Runs posted main-thread work so tabs and pages exist before callers look them up.
        idle();
        return controller;
    }

    private void clickDownload(FramesActivity frames) throws Exception {
        ViewPager pager = frames.findViewById(R.id.viewpager);
        // Index 3 is the "More" tab. `idle` lets the pager create that page before it is found by
        // tag.
        pager.setCurrentItem(3);
        idle();
        pager.findViewWithTag("View3").findViewById(R.id.tv1).performClick();
        // Blocks on the task the activity keeps in this field, so assertions see the finished
        // download.
        frames.downloadStickerFronServerAsync.get(10, TimeUnit.SECONDS);
    }

    private static List<String> titles(FramesActivity frames) {
        TabLayout tabs = frames.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // `String.valueOf` turns a tab with no text into "null" instead of throwing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    private void serve(int status, byte[] body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The response length is the body length. Context "/" matches every path, so every
            // request gets the same reply.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The URL's path is "/pack.zip", but any path would get the same reply.
        System.setProperty(URL_SETTING, "http://127.0.0.1:" + server.getAddress().getPort() + "/pack.zip");
    }

    /**
     * Each named entry holds the same 12 by 12 PNG filled with one colour. Entry names decide the
     * pack folders that get created.
     */
    private static byte[] packZip(String... entries) throws Exception {
        Bitmap frame = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFFFF69B4);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // The PNG is written straight into the current zip entry.
                frame.compress(Bitmap.CompressFormat.PNG, 100, zip);
                zip.closeEntry();
            }
        }
        // Called after the try block has closed the zip, which writes the archive's closing
        // records into the byte array.
        return bytes.toByteArray();
    }

    /**
     * Appends one name per listener callback, in the order the task calls them.
     */
    private static DownloadFramesFromServerAsync.OnTaskStateListner recorder(List<String> calls) {
        return new DownloadFramesFromServerAsync.OnTaskStateListner() {
            public void onTaskStarted() { calls.add("started"); }
            public void onTaskRunning() { calls.add("running"); }
            public void onTaskCompleted() { calls.add("completed"); }
            public void onTaskFail() { calls.add("fail"); }
        };
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Alpha must match exactly. Red, green and blue may each differ by up to 2, so small rounding
     * in decoded pixels still passes.
     */
    private static void assertColor(int expected, int actual) {
        String message = String.format("expected #%08X, got #%08X", expected, actual);
        assertEquals(message, Color.alpha(expected), Color.alpha(actual));
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 2
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
    }
}
