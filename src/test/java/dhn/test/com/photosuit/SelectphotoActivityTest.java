/*
 * Robolectric tests for the photo-pick screen. `setUp` builds a resumed SelectphotoActivity on a
 * fresh root, without storage permission. Tests that pick a picture grant storage first, then send
 * a result back: a file URI, a media store URI answered by a fake provider, or a camera capture.
 * Successful picks end in `assertDashboardOpensWith`. Other tests cover the permission request and
 * retry, and a missing file. The remaining tests cover the local status broadcast: it stores
 * account and ad flags, hides the ad layout and shows dialogs, and is ignored after the screen is
 * destroyed.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import java.io.File;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectphotoActivityTest {

    private File root;
    private ActivityController<SelectphotoActivity> controller;
    private SelectphotoActivity activity;

    @Before
    public void setUp() throws Exception {
        root = TestSupport.freshRoot();
        // No permission is granted here. The permission test depends on that; the others call
        // `grantStorage` themselves.
        controller = Robolectric.buildActivity(SelectphotoActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Every successful pick ends this way. The dashboard receives a plain absolute path, without a
     * scheme, in "image_uri", and the pick screen finishes.
     */
    private void assertDashboardOpensWith(String path) {
        Intent dash = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashActivity.class.getName(), dash.getComponent().getClassName());
        assertEquals(path, dash.getStringExtra("image_uri"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPickOpensTheDashboardWithThePicturesPath() throws Exception {
        TestSupport.grantStorage();
        File photo = TestSupport.photo(root, "pick.png", 40, 30);
        activity.findViewById(R.id.ll_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertDashboardOpensWith(photo.getAbsolutePath());
    }

    @Test
    public void galleryPickOfAMediaStoreUriUsesItsFile() throws Exception {
        TestSupport.grantStorage();
        final File photo = TestSupport.photo(root, "media.png", 40, 30);
        // Registers the fake provider under the "media" authority, so the activity's query on the
        // content URI returns the photo's path.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreOf(photo));
        activity.findViewById(R.id.ll_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();

        // The fake provider returns a row only for id "7".
        Uri content = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
        assertDashboardOpensWith(photo.getAbsolutePath());
    }

    @Test
    public void cameraPictureOpensTheDashboard() throws Exception {
        TestSupport.grantStorage();
        activity.findViewById(R.id.ll_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the app's file provider URI. The activity keeps the matching
        // `File` under `Constant.RootDirPath` in `fileUri`.
        assertEquals("dhn.test.com.photosuit.provider", output.getAuthority());
        assertTrue(activity.fileUri.getAbsolutePath().startsWith(Constant.RootDirPath));

        // the camera writes its picture into the file behind the URI
        TestSupport.photo(activity.fileUri.getParentFile(), activity.fileUri.getName(), 40, 30);
        // The camera result carries no intent. The activity must find the picture through
        // `fileUri`.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertDashboardOpensWith(activity.fileUri.getAbsolutePath());
    }

    @Test
    public void withoutStoragePermissionATapAsksAndAGrantRetries() {
        activity.findViewById(R.id.ll_gallery).performClick();
        // The permission request shows up as a started activity carrying the platform's
        // request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Constant.READ_WRITE_PERMISSION_GALLERY, shadowOf(activity).getLastRequestedPermission().requestCode);

        // denied: nothing happens
        activity.onRequestPermissionsResult(Constant.READ_WRITE_PERMISSION_GALLERY, new String[0], new int[0]);
        // With storage still not granted, the callback starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        TestSupport.grantStorage();
        // This call passes the same empty arrays as before. Its different outcome shows the
        // activity checks the current permission state, not the grant results passed in.
        activity.onRequestPermissionsResult(Constant.READ_WRITE_PERMISSION_GALLERY, new String[0], new int[0]);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aPictureThatIsGoneShowsAToast() {
        TestSupport.grantStorage();
        activity.findViewById(R.id.ll_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(root, "missing.png"))));
        // A file URI to a file that does not exist gives this toast and opens no dashboard.
        assertEquals(activity.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void sendStatus(String json) {
        // Both the action and the extra key are prefixed with the package name.
        Intent status = new Intent(activity.getPackageName() + ".UPDATE_ACTION")
                .putExtra(activity.getPackageName() + ".SPLASH_DATA", json);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(status);
        // Local broadcasts are delivered through the main looper, so `idle` makes the receiver run
        // before the asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void statusBroadcastDisablesTheAccountAndSaysSo() {
        // Status code 3 sets the account-disabled flag and shows a dialog.
        sendStatus("{\"statuscode\":3}");
        assertTrue(Utils.getPref(activity, Constant.DISABLE_ACCOUNT, false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void statusBroadcastTurnsAdsOffAndOffersAnUpdate() {
        // Status code 1 with "disabled_ad" set to 1 stores the ad flag, hides `adLayout` and shows
        // no dialog.
        sendStatus("{\"statuscode\":1,\"disabled_ad\":1}");
        assertTrue(Utils.getPref(activity, Constant.DISABLE_AD, false));
        assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // the same version gives no dialog; a higher one does
        sendStatus("{\"statuscode\":1,\"meta_values\":{\"update_app\":1,\"current_version_code\":1}}");
        // A current version code of 1 is not treated as an update, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());
        // The default here is true, so this passes only if the broadcast without "disabled_ad"
        // wrote false.
        assertFalse(Utils.getPref(activity, Constant.DISABLE_AD, true));
        // Status code 2 with version code 99 and an update URL must show an update dialog.
        sendStatus("{\"statuscode\":2,\"meta_values\":{\"update_app\":1,\"current_version_code\":99,"
                + "\"update_url\":\"market://details\"}}");
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void statusBroadcastIsNotHeardOnceTheScreenIsGone() {
        // After destroy the receiver no longer hears the broadcast, so the flag keeps its default.
        controller.pause().stop().destroy();
        sendStatus("{\"statuscode\":3}");
        assertFalse(Utils.getPref(activity, Constant.DISABLE_ACCOUNT, false));
    }

    /** The media store, holding one picture. */
    private static class MediaStoreOf extends ContentProvider {
        private final File photo;

        MediaStoreOf(File photo) {
            this.photo = photo;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection. The one-value row fits only when exactly one
            // column is asked for; any other count makes `addRow` throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other id returns an empty cursor.
            if (uri.getLastPathSegment().equals("7")) {
                cursor.addRow(new Object[]{photo.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write methods are stubs that return null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
