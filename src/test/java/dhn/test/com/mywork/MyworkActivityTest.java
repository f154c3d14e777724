/*
 * Robolectric tests for the My work screen, always reached through the photo-pick screen's button
 * so the intent it sends is checked as well. Each test resets the storage root and grants storage
 * before creating any pictures under the MyWork folder of RootDirPath. The tests then check the
 * grid's contents and order, the title, and when the empty-state panel shows, including when
 * storage permission is denied.
 */
package dhn.test.com.mywork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;
import dhn.test.com.photosuit.R;
import dhn.test.com.photosuit.SelectphotoActivity;
import dhn.test.com.photosuit.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyworkActivityTest {

    /** Opens My work from the photo-pick screen's button, as the user does. */
    private MyworkActivity openFromPhotoPick() {
        SelectphotoActivity pick = Robolectric.buildActivity(SelectphotoActivity.class).setup().get();
        pick.findViewById(R.id.ll_mywork).performClick();
        // getNextStartedActivity returns the intent fired by the click, which is then used to
        // build the real My work screen.
        Intent intent = shadowOf(pick).getNextStartedActivity();
        assertEquals(MyworkActivity.class.getName(), intent.getComponent().getClassName());
        MyworkActivity work = Robolectric.buildActivity(MyworkActivity.class, intent).setup().get();
        // Idling the main looper lets work posted during setup finish before anything is asserted.
        shadowOf(work.getMainLooper()).idle();
        return work;
    }

    private void saveTwoWorks() throws Exception {
        File works = new File(Constant.RootDirPath + "MyWork");
        works.mkdirs();
        // The distinct modification times fix the order: second.jpg is newer, and the newest-first
        // check relies on that.
        TestSupport.photo(works, "first.jpg", 30, 30).setLastModified(1_000_000L);
        TestSupport.photo(works, "second.jpg", 30, 30).setLastModified(2_000_000L);
    }

    @Test
    public void savedPicturesFillTheGrid() throws Exception {
        TestSupport.freshRoot();
        TestSupport.grantStorage();
        saveTwoWorks();
        MyworkActivity work = openFromPhotoPick();
        RecyclerView grid = work.findViewById(R.id.rv_mywork);
        // Measuring and laying out the grid by hand at 600 x 800 makes the RecyclerView bind its
        // children, so getChildCount can show that both pictures got views.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 800);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, grid.getChildCount());
        // newest first
        assertTrue(Utils.getMyWorksFromSdcard().get(0).sdcardPath.endsWith("second.jpg"));
        assertEquals(View.GONE, work.findViewById(R.id.ll_imgNoMedia).getVisibility());
        assertEquals(work.getString(R.string.mywork), ((TextView) work.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void noPicturesOrNoPermissionShowTheEmptyText() throws Exception {
        TestSupport.freshRoot();
        TestSupport.grantStorage();
        MyworkActivity empty = openFromPhotoPick();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_imgNoMedia).getVisibility());
        assertEquals(empty.getString(R.string.no_download_work),
                ((TextView) empty.findViewById(R.id.imgNoMedia)).getText().toString());

        // The two files are written after permission is denied, so an empty grid here comes from
        // the missing permission and not from missing files.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveTwoWorks();
        MyworkActivity denied = openFromPhotoPick();
        assertEquals(0, ((RecyclerView) denied.findViewById(R.id.rv_mywork)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, denied.findViewById(R.id.ll_imgNoMedia).getVisibility());
    }
}
