/*
 * Shows the user's saved works in a three-column grid and reloads them from external storage each
 * time the activity resumes. onCreate only sets the window mode and layout, and starts the ad when
 * online. onResume rebuilds the views with initView, then GetImagesFromSdcard posts a job that
 * refills frameData, hands it to the adapter and shows or hides the empty-state panel. The stored
 * "isFromGallery" preference decides both the full-screen window and which title and empty message
 * appear.
 */
package dhn.test.com.mywork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhn.test.android.Objetcs.FrameData;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.WorkAdapter;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class MyworkActivity extends LocalBaseActivity {

    private LinearLayout ll_imgNoMedia;
    private TextView imgNoMedia;
    private TextView tvTitle;
    /**
     * Shared by the posted refresh job, getImages and checkImageStatus. It is cleared and refilled
     * on every refresh, so it holds only the latest read.
     */
    private ArrayList<FrameData> frameData = new ArrayList<FrameData>();
    /**
     * Created along with the activity on the main thread, so runnables posted to it run on the UI
     * thread after the current lifecycle callback returns.
     */
    private Handler handler = new Handler();

    private int page = 0;
    private int total = 0;
    private int count = 9;

    private RecyclerView rv_mywork;
    private WorkAdapter workAdapter;
    private GridLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why this check comes
        // first.
        if (Utils.getPref(getActivity(), "isFromGallery", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_mywork);
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * Runs on every resume, so the views, adapter and layout manager are recreated each time. The
     * empty panel starts hidden until checkImageStatus decides.
     */
    private void initView() {
        imgNoMedia = findViewById(R.id.imgNoMedia);
        ll_imgNoMedia = findViewById(R.id.ll_imgNoMedia);
        ll_imgNoMedia.setVisibility(View.GONE);

        tvTitle = findViewById(R.id.tvTitle);

        rv_mywork = findViewById(R.id.rv_mywork);

        workAdapter = new WorkAdapter(getActivity());
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        rv_mywork.setLayoutManager(mLayoutManager);
        rv_mywork.setItemAnimator(new DefaultItemAnimator());
        rv_mywork.setAdapter(workAdapter);
        getIntentData();
    }

    /**
     * Reads the preference, not the intent, and uses it to pick the empty-state message and the
     * title.
     */
    private void getIntentData() {
        if (Utils.getPref(getActivity(), "isFromGallery", false)) {
            imgNoMedia.setText(R.string.no_download_Idea);
            tvTitle.setText(R.string.gallery);
        } else {
            imgNoMedia.setText(R.string.no_download_work);
            tvTitle.setText(R.string.mywork);
        }
    }

    /**
     * Posting to the handler lets onResume finish first. Without read/write permission, frameData
     * stays empty and checkImageStatus shows the empty panel.
     */
    public void GetImagesFromSdcard() {
        handler.post( new Runnable() {
            void refresh(){
                frameData.clear();
                if (canReadWritePermission()) {
                    Log.e(TAG, "run: ----- "+Utils.getMyWorksFromSdcard().size() );
                    frameData.addAll(Utils.getMyWorksFromSdcard());
                    getImages();
                }
                checkImageStatus();
            }

            public void run() {
                refresh();
            }
        });
    }

    /**
     * Shows the panel for an empty list and hides it otherwise. It changes visibility only when
     * the current state differs.
     */
    private void checkImageStatus() {
        if (frameData != null && frameData.isEmpty()) {
            if (ll_imgNoMedia.getVisibility() == View.GONE)
                ll_imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            if (ll_imgNoMedia.getVisibility() == View.VISIBLE)
                ll_imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty list goes to the adapter through displayImages, and an empty one shows the panel
     * directly. Any exception thrown in this block goes to Debug.PrintException instead of
     * propagating.
     */
    public void getImages() {
        try {
            Log.e(TAG, "getImages: "+frameData.size() );
            if (frameData.size() > 0) {
                Debug.e(TAG, "frameData.size():" + frameData.size());
                Debug.e(TAG, "start:0");
                if (frameData.size() > 0) {
                    Debug.e(TAG, "No Need previous click");
                } else {
                    Debug.e(TAG, "Need previous click");
                }
                displayImages();
            } else {
                ll_imgNoMedia.setVisibility(View.VISIBLE);
            }
            Log.e(TAG, "getImages: ----" + frameData.get(0).sdcardPath);

        } catch (Exception ex) {
            Debug.PrintException(ex);
        }
    }

    private void displayImages() {
        workAdapter.addAll(frameData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView must run first because the posted job uses ll_imgNoMedia and workAdapter.
        initView();
        GetImagesFromSdcard();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress indicator when a started activity returns, whatever its result.
        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }


}
