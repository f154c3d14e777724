/*
 * Loads one photo passed in the launching intent, fits it to the screen, and lets the user edit
 * it. Edits come from an in-place colour filter, a frame overlay, and separate sticker, text,
 * frames and eraser screens, with ads shown around many actions. Every committed edit is written
 * to a file, and its path is recorded in the shared imageArray history; undo moves entries onto
 * imageArrayRedo and redo moves them back. A filter or frame that is only on screen is saved into
 * the history by loadPrevBitmap before the next tool opens. The frame assets are copied and
 * unzipped to storage on first use, and a file count kept in preferences decides whether that must
 * happen again.
 */
package dhn.test.com.photosuit;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import dhn.test.android.NinePatchBitmapFactory.NinePatchBitmapFactory;
import dhn.test.android.Objetcs.FilterModel;
import dhn.test.android.Objetcs.FrameModel;
import dhn.test.android.Objetcs.PixelModel;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.EffectAdapter;
import dhn.test.com.Adapter.FrameAdapter;
import dhn.test.com.Adapter.PixelAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class DashActivity extends LocalBaseActivity {

    /**
     * Log tag taken from the runtime class name, so subclasses log under their own name.
     */
    private final String TAG = getClass().getSimpleName();
    private String file_name, file_path;
    /**
     * Full-size bitmap of the current base image; getBitmapSize replaces it with the padded copy
     * that matches the on-screen frame size.
     */
    private Bitmap original_img;
    ImageView img_main_background, im_sel_image;
    /**
     * Bitmap that ApplayFilterFilesTask filters. It is reset to original_img whenever a new base
     * image loads, so filters never stack on an earlier filter's output.
     */
    private Bitmap filtered_img;
    private LinearLayout pixel_hor,
            ll_frame;
    private ImageView frame;
    private ImageView pixel;
    ImageView img_save, img_undo, img_reset, img_redo, im_filter, im_frame, im_blur;
    private RecyclerView frame_layout, pixel_layout;
    EffectAdapter effectAdapter;
    private FrameAdapter frameAdapter;
    private PixelAdapter pixelAdapter;
    private LinearLayoutManager reLayoutManager;
    private ImageView im_Sticker;

    private ImageView im_Text;
    /**
     * Set whenever the picture changes and cleared after a successful export; onBackPressed reads
     * it to choose between the save-changes dialog and finishing straight away.
     */
    boolean isEditChange = false;
    /**
     * True while a filter preview is shown but not yet saved; save, blur and frame each check it
     * and call loadPrevBitmap to commit the preview first.
     */
    private boolean isFromFilter = false;
    /**
     * True while the frame overlay is showing; loadPrevBitmap clears it and hides the overlay once
     * the frame has been captured into the history.
     */
    private boolean isFromFrame = false;
    LinearLayout ll_filter;
    private FrameLayout layout_main_frame;
    LinearLayout ll_main_menu;
    /**
     * Directory where the unpacked frame files live; set in initPathForFrames before getfileSize
     * counts it and COPYAZIP touches it.
     */
    private File frameRootDir;
    private Button btnnext;

    /**
     * Single click handler shared by the toolbar, the undo/redo/reset buttons and both blur
     * options. Each branch compares the view by identity, so one click can match at most one of
     * them. Ads are processed before the permission check, so they run even when the click is then
     * refused.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            processAd();
            rotateAd();

            boolean isReturn = false;

            // Without storage read/write permission, the permission dialog opens and no tool runs,
            // because every tool below reads or writes image files.
            if (!canReadWritePermission()) {
                isReturn = true;
                openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION);
            }

            if (!isReturn) {
                // Blur swaps the main menu for the blur panel and first commits any pending filter
                // or frame through ApplyBlur, so the eraser screens always receive a saved file.
                if (v == im_blur) {
                    hideView(ll_main_menu);
                    showView(ll_blur);
                    img_save.setImageResource(R.drawable.ic_save);
                    ApplyBlur();
                }
                if (v == im_Sticker) {

                    // The sticker screen gets the newest history path; with an empty history the
                    // click is ignored instead of reading index -1.
                    if (imageArray.isEmpty()) return;
                    final Intent intent = new Intent(DashActivity.this, StickerActivity.class);
                    Debug.e(TAG, "DashAct onClick: " + imageArray.get(imageArray.size() - 1) + " " + imageArray.size());
                    intent.putExtra(Constant.image_path, imageArray.get(imageArray.size() - 1));
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivity(intent);
                        }
                    });
                }
                if (v == im_Text) {

                    if (imageArray.isEmpty()) return;
                    final Intent intent = new Intent(DashActivity.this, TextActivity.class);
                    intent.putExtra(Constant.image_path, imageArray.get(imageArray.size() - 1));
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            // Request code 444 sends the text screen's result to the text branch
                            // of onActivityResult.
                            startActivityForResult(intent, 444);
                        }
                    });
                }
                if (v == im_filter) {
                    hideView(ll_main_menu);
                    showView(ll_filter);
                    img_save.setImageResource(R.drawable.ic_save);
                    ApplyFilter();
                }
                if (v == im_frame) {
                    ApplyFrame();
                }
                // Save either closes an open filter or frame panel, keeping the committed edit,
                // or, from the main menu, exports the whole frame layout. A pending filter is
                // committed first so that the export and the history both contain it.
                if (v == img_save) {
                    img_undo.setVisibility(View.VISIBLE);
                    img_redo.setVisibility(View.VISIBLE);
                    img_reset.setVisibility(View.VISIBLE);
                    if (isFromFilter) {
                        loadPrevBitmap(img_main_background);
                    }
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    try {
                        img_save.setImageResource(R.drawable.ic_done);
                        checkForUndoRedoImage();
                        if (ll_filter.getVisibility() == View.VISIBLE) {
                            hideView(ll_filter);
                            showView(ll_main_menu);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                            checkForUndoRedoImage();
                        } else if (ll_frame.getVisibility() == View.VISIBLE) {
                            hideView(ll_frame);
                            showView(ll_main_menu);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                            checkForUndoRedoImage();
                        } else {

                            // The export starts 500 ms later, after the ad is dismissed, through
                            // SaveFilesTask(true, false); that path opens SaveImageActivity
                            // instead of finishing.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    processDirectAd(getActivity(), new OnAdsListner() {
                                        @Override
                                        public void onAdsDismissed() {
                                            new SaveFilesTask(true, false).execute(layout_main_frame);
                                        }
                                    });
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
                // Undo clears the frame background and the image loader caches, so reloading the
                // older path cannot show a stale bitmap from the cache.
                if (v == img_undo) {
                    try {
                        frame.setBackgroundDrawable(null);

                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        // The first history entry is the base image and is never moved. Example:
                        // with entries [a, b, c], undo moves c onto the redo list and shows b;
                        // with only [a], the button is greyed instead.
                        if (imageArray.size() > 1) {

                            img_undo.setColorFilter(getActivity()
                                    .getResources().getColor(R.color.white));
                            imageArrayRedo.add(imageArray.remove(imageArray.size() - 1));
                            Debug.e(TAG, "imageArray: " + imageArray.size() + " imageArrayRedo: " + imageArrayRedo.size());
                            imageLoader.loadImage(imageArray.get(imageArray.size() - 1), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                    img_main_background.setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                }
                            });
                        } else {
                            img_undo.setColorFilter(getActivity()
                                    .getResources().getColor(R.color.undo_reset_disable));
                        }
                        checkForUndoRedoImage();
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
                if (v == img_redo) {
                    try {

                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();

                        // Redo takes the newest redo entry and hands it to addImageArray, then
                        // shows the last history entry. Example: history [a, b] with redo [c]
                        // becomes [a, b, c] with an empty redo list.
                        if (imageArrayRedo.size() > 0) {
                            addImageArray(imageArrayRedo.remove(imageArrayRedo.size() - 1));
                            Debug.e(TAG, "imageArray: " + imageArray.size() + " imageArrayRedo: " + imageArrayRedo.size());
                            imageLoader.loadImage(imageArray.get(imageArray.size() - 1), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                    img_main_background.setImageBitmap(loadedImage);

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                }
                            });
                        } else {
                            img_redo.setColorFilter(getActivity()
                                    .getResources().getColor(R.color.undo_reset_disable));
                        }
                        checkForUndoRedoImage();
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                } else if (v == img_reset) {
                    openResetDialog();
                }
                // Shape blur opens the eraser screen in shape mode on the newest history file.
                // Null entries are dropped first so that the last index points at a real path.
                if (v == ll_blur_shape) {
                    imageArray.removeAll(Collections.singleton(null));
                    if (imageArray.isEmpty()) return;
                    final Intent intent = new Intent(
                            getActivity(), EraserActivity.class);

                    intent.putExtra("eraser_path", imageArray.get(imageArray.size() - 1));
                    intent.putExtra("isShape", true);

                    // When online, the eraser starts only after the ad is dismissed; when offline,
                    // it starts at once. Both paths use request code 3330.
                    if (Utils.isInternetConnected(getActivity())) {
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                startActivityForResult(intent, 3330);
                            }
                        });
                    } else {
                        startActivityForResult(intent, 3330);
                    }
                }
                if (v == ll_blur_manual) {
                    imageArray.removeAll(Collections.singleton(null));
                    if (imageArray.isEmpty()) return;
                    final Intent intent = new Intent(
                            getActivity(), EraserActivity.class);
                    intent.putExtra("eraser_path", imageArray.get(imageArray.size() - 1));
                    intent.putExtra("isDraw", true);

                    if (Utils.isInternetConnected(getActivity())) {
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                startActivityForResult(intent, 3330);
                            }
                        });
                    } else {
                        startActivityForResult(intent, 3330);
                    }
                }
            }
        }
    };
    private LinearLayout ll_blur;
    private LinearLayout ll_blur_manual;
    private LinearLayout ll_blur_shape;


    /**
     * Snow overlay data: snowEffectArray supplies the paths that addSnow turns into pixel_res
     * models, fileSnowList gathers paths found by getfile, and downloadSnowPath holds the single
     * file ending in "down.data".
     */
    private int snowEffect = 0;
    private ArrayList<String> snowEffectArray = new ArrayList<>();
    ArrayList<String> fileSnowList = new ArrayList<>();
    private ArrayList<PixelModel> pixel_res = new ArrayList<>();
    private String downloadSnowPath;

    private ArrayList<FrameModel> frame_res = new ArrayList<>();
    private ArrayList<String> framesData = new ArrayList<>();

    /**
     * Both layout managers and this index are kept as fields, but reLayoutManager is reassigned in
     * initView, so it ends up holding only the pixel list's manager.
     */
    private int selectedPos = -1;


    private ArrayList<FilterModel> filters_res = new ArrayList<>();

    /**
     * Export settings handed to Utils.savePicture by SaveFilesTask: quality 100 in JPEG format.
     */
    private int image_quality = 100;
    private String photo_type = "jpg";
    private boolean isFromAdjustMent = false;


    /**
     * Created once in onCreate and reused by every ApplayFilterFilesTask; each run sets a new
     * lookup bitmap and input image before rendering.
     */
    private GPUImageLookupFilter filter;
    private GPUImage gpuImage;

    RecyclerView effect_Layout;

    /**
     * TotalFileCount is the frame file count on disk and starts at -1 until initPathForFrames
     * counts; TotalFileCountFromPref is the count stored after the last successful unzip.
     */
    int TotalFileCount = -1, TotalFileCountFromPref = 0;

    private String filename = "frames";
    String frameRootFolder, Ziproot, UnZiproot;
    ArrayList<File> fileList = new ArrayList<File>();

    /**
     * Start-up order matters: views and listeners are bound before the receiver is registered and
     * before any image loads, and the shared history lists are emptied so that the first saved
     * file becomes the base entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        initView();
        initBC();
        imageArray.clear();
        imageArrayRedo.clear();
        Debug.e(TAG, "onCreate: isframeApply " + Constant.isFrameApplyRecent);
        btnnext = findViewById(R.id.btnnext);
        initPathForFrames();
        initImageLoader();
        // The next button opens the sticker screen on the newest history file without an ad and
        // without asking for a result.
        btnnext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imageArray.isEmpty()) return;
                Intent i = new Intent(DashActivity.this, StickerActivity.class);
                i.putExtra(Constant.image_path, imageArray.get(imageArray.size() - 1));
                startActivity(i);
            }
        });
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            file_path = getIntent().getExtras().getString("image_uri");
            Debug.d(TAG, "file_path==> " + file_path);
            if (!file_path.startsWith("file://")) {
                file_path = "file://" + file_path;
            }
        } else {
            finish();
        }

        // Loading without cropping leads to updateUiheight and getBitmapSize, which size the frame
        // and save the first history entry in the background.
        displayImage(file_path, false);
        filter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivity());

        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
        checkForUndoRedoImage();
    }

    /**
     * Binds every view, attaches the shared click handler, and sets up three horizontal
     * RecyclerViews for effects, frames and pixel overlays, each with its own adapter and layout
     * manager.
     */
    private void initView() {

        im_Sticker = findViewById(R.id.im_Sticker);
        im_Sticker.setOnClickListener(mOnClickListener);

        im_frame = findViewById(R.id.im_frame);
        im_frame.setOnClickListener(mOnClickListener);

        im_filter = findViewById(R.id.im_filter);
        im_filter.setOnClickListener(mOnClickListener);

        im_Text = findViewById(R.id.im_Text);
        im_Text.setOnClickListener(mOnClickListener);

        ll_filter = findViewById(R.id.ll_filter);
        ll_frame = findViewById(R.id.ll_frame);

        frame = findViewById(R.id.frame);
        img_main_background = findViewById(R.id.img_main_background);
        layout_main_frame = findViewById(R.id.layout_main_frame);
        ll_main_menu = findViewById(R.id.ll_main_menu);

        im_blur = findViewById(R.id.im_blur);
        im_blur.setOnClickListener(mOnClickListener);
        im_sel_image = findViewById(R.id.im_sel_image);
        img_save = findViewById(R.id.img_save);
        img_save.setOnClickListener(mOnClickListener);
        img_undo = findViewById(R.id.img_undo);
        img_reset = findViewById(R.id.img_reset);
        img_redo = findViewById(R.id.img_redo);
        effectAdapter = new EffectAdapter(getActivity());
        effect_Layout = findViewById(R.id.effect_Layout);
        reLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        effect_Layout.setLayoutManager(reLayoutManager);
        effect_Layout.setItemAnimator(new DefaultItemAnimator());
        effect_Layout.setAdapter(effectAdapter);

        frameAdapter = new FrameAdapter(getActivity());
        frame_layout = findViewById(R.id.frame_layout);
        reLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        frame_layout.setLayoutManager(reLayoutManager);
        frame_layout.setItemAnimator(new DefaultItemAnimator());
        frame_layout.setAdapter(frameAdapter);

        pixel = findViewById(R.id.pixel);
        pixel_hor = findViewById(R.id.pixel_hor);
        pixel_layout = findViewById(R.id.pixel_layout);
        reLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        pixel_layout.setLayoutManager(reLayoutManager);
        pixel_layout.setItemAnimator(new DefaultItemAnimator());
        pixelAdapter = new PixelAdapter(getActivity());
        pixel_layout.setAdapter(pixelAdapter);


        img_save.setImageResource(R.drawable.ic_done);

        ll_blur = findViewById(R.id.ll_blur);
        ll_blur_manual = findViewById(R.id.ll_blur_manual);
        ll_blur_manual.setOnClickListener(mOnClickListener);
        ll_blur_shape = findViewById(R.id.ll_blur_shape);
        ll_blur_shape.setOnClickListener(mOnClickListener);
        img_undo.setOnClickListener(mOnClickListener);
        img_redo.setOnClickListener(mOnClickListener);
        img_reset.setOnClickListener(mOnClickListener);
        // Choosing a filter marks only that item as selected, refreshes the adapter, and renders
        // the filter in the background. isFromFilter marks the result as a pending preview rather
        // than a history entry.
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                processAd();
                rotateAd();

                for (int j = 0; j < filters_res.size(); j++) {
                    filters_res.get(j).isSelected = false;
                }
                filters_res.get(position).isSelected = true;
                effectAdapter.addAll(filters_res);
                isEditChange = true;
                new ApplayFilterFilesTask(position).execute();
                isFromFilter = true;
            }
        });

    }

    /**
     * Commits a pending filter from the image view and a pending frame from the whole layout, each
     * as its own history entry, before the blur options appear.
     */
    private void ApplyBlur() {
        if (isFromFilter) {
            loadPrevBitmap(img_main_background);
        }
        if (isFromFrame) {
            loadPrevBitmap(layout_main_frame);
        }
        ll_blur.setVisibility(View.VISIBLE);
        checkForUndoRedoImage();
    }

    /**
     * Builds the full-screen reset confirmation dialog. Everything is set up inside the window
     * null check, so the dialog neither shows nor binds if it has no window.
     */
    private void openResetDialog() {
        final Dialog dialogspinner = new Dialog(Utils.GetDialogContext(getActivity()));
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogspinner.getWindow() != null) {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogspinner.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            LayoutInflater li = getLayoutInflater();
            View view = li.inflate(R.layout.dialog_reset_change, null);
            TextView tv_title = view.findViewById(R.id.tvTitleText);
            tv_title.setTypeface(Utils.getBold(getActivity()));
            ImageView iv_close_dialog = view.findViewById(R.id.iv_close_dialog);
            TextView txt_save = view.findViewById(R.id.txt_save);
            TextView txt_exit = view.findViewById(R.id.txt_exit);
            dialogspinner.setContentView(view);
            dialogspinner.show();
            iv_close_dialog.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();
                    dialogspinner.dismiss();
                }
            });
            txt_save.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Confirming a reset shows the first history image again, removes the later
                    // entries' files from the disk and memory caches, and shrinks the history to
                    // that single entry. Cache failures are logged and the list is still trimmed.
                    Constant.isFrameApplyRecent = 0;
                    dialogspinner.dismiss();
                    processAd();
                    rotateAd();

                    imageLoader.displayImage(imageArray.get(0), img_main_background);
                    try {
                        for (int i = 1; i < imageArray.size(); i++) {
                            File imageFile = imageLoader.getDiscCache().get(imageArray.get(i));
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                            MemoryCacheUtils.removeFromCache(imageArray.get(i), imageLoader.getMemoryCache());
                        }
                    } catch (Exception e) {
                        Debug.e(TAG, "onClick: exception :" + e.getMessage());
                        e.printStackTrace();
                    }
                    // Clearing the subList view removes entries 1 to the end of imageArray itself.
                    // Example: with 4 entries, indexes 1 to 3 go and only the base remains.
                    imageArray.subList(1, imageArray.size()).clear();
                    imageArrayRedo.clear();
                    frame.setVisibility(View.GONE);
                    img_undo.setColorFilter(getActivity()
                            .getResources().getColor(R.color.undo_reset_disable));
                    // After a reset the undo, redo and reset buttons are greyed and lose their
                    // listeners; checkForUndoRedoImage reattaches them once new entries exist.
                    img_undo.setOnClickListener(null);
                    img_redo.setColorFilter(getActivity()
                            .getResources().getColor(R.color.undo_reset_disable));
                    img_redo.setOnClickListener(null);
                    img_reset.setColorFilter(getActivity()
                            .getResources().getColor(R.color.undo_reset_disable));
                    img_reset.setOnClickListener(null);
                }
            });
            txt_exit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();

                    dialogspinner.dismiss();
                }
            });
        }
    }

    /**
     * Rebuilds pixel_res from snowEffectArray with only the entry at index 1 preselected. When the
     * array has 22 or fewer entries, the download placeholder path is added at the end.
     */
    private void addSnow() {
        pixel_res.clear();
        for (int i = 0; i < snowEffectArray.size(); i++) {
            if (i == 1) {
                pixel_res.add(new PixelModel(snowEffectArray.get(i), true));
                Debug.e("b", "clicked" + pixel_res);

            } else {
                pixel_res.add(new PixelModel(snowEffectArray.get(i), false));
                Debug.e("b", "clicked" + pixel_res);

            }
        }
        if (snowEffectArray.size() <= 22) {
            pixel_res.add(new PixelModel(downloadSnowPath, false));
            Debug.e(TAG, "download Path==>" + downloadSnowPath);

        }
    }

    /**
     * Commits a pending filter or adjustment preview, then opens the frames screen after the ad.
     * The progress indicator stays on until onActivityResult turns it off for request code 222.
     */
    private void ApplyFrame() {

        if (isFromFilter) {
            loadPrevBitmap(img_main_background);
        }
        if (isFromAdjustMent) {
            loadPrevBitmap(img_main_background);
        }

        Debug.e(TAG, "-----------************************************************* ApplyFrames: else");
        final Intent intent = new Intent(DashActivity.this, FramesActivity.class);
        setProgress(true, getResources().getColor(R.color.colorPrimary));
        processDirectAd(getActivity(), new OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                startActivityForResult(intent, 222);
            }
        });

    }

    /**
     * Builds the overlay list on a background thread, then fills the adapter on the main thread.
     * When at least two entries exist, entry 1, the preselected one, is loaded and shown as a
     * nine-patch overlay.
     */
    private void showSnows() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    addSnow();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Debug.e("b", "clickedpost");
                super.onPostExecute(aVoid);
                setProgress(false, getResources().getColor(R.color.colorPrimary));
                pixelAdapter.addAll(pixel_res);
                if (!pixel_res.isEmpty() && pixel_res.size() > 1) {
                    imageLoader.loadImage(pixel_res.get(1).Pixel, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            pixel.setVisibility(View.VISIBLE);
                            NinePatchDrawable drawable = NinePatchBitmapFactory.createNinePatchDrawable(getResources(), bitmap);
                            pixel.setImageDrawable(drawable);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            }
        }.execute();
    }

    public ArrayList<String> getfile(File dir) {

        File listFile[] = dir.listFiles();

        Debug.e(TAG, "getfile: -----" + (listFile != null ? listFile.length : 0));
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    fileSnowList.add(listFile[i].getAbsolutePath());
                    getfileSize(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        if (listFile[i].getName().endsWith("down.data")) {
                            downloadSnowPath = "file://" + listFile[i].getAbsolutePath();
                        } else {
                            fileSnowList.add("file://" + listFile[i].getAbsolutePath());
                        }

                    }
                }

            }
        }
        Debug.e(TAG, "getfile: filesnow list------" + fileSnowList.size());
        return fileSnowList;
    }


    /**
     * Builds 44 frame models named border_0 to border_43, none selected.
     */
    private void addFrames() {
        frame_res.clear();
        for (int i = 0; i < 44; i++) {
            frame_res.add(new FrameModel("border_" + i, false));
            Debug.e("b", "clicked" + frame_res);
        }

    }


    /**
     * Builds 20 filter models named filter_0 to filter_19. showFilters then marks index 0, the
     * unfiltered entry, as selected.
     */
    private void addFilters() {

        filters_res.clear();
        for (int i = 0; i < 20; i++) {
            filters_res.add(new FilterModel("filter_" + i, false));
        }
        Debug.e(TAG, "addFilters: filter res :" + filters_res.size());
    }

    private void showFilters() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgress(true, getResources().getColor(R.color.colorPrimary));
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    addFilters();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (filters_res.size() > 0) {
                    filters_res.get(0).isSelected = true;
                }
                effectAdapter.addAll(filters_res);
                setProgress(false, getResources().getColor(R.color.colorPrimary));
            }
        }.execute();
    }

    /**
     * Opens the filter panel's data and loads the newest history file into original_img and
     * filtered_img, the input ApplayFilterFilesTask filters. Undo, redo and reset are hidden while
     * the panel is open.
     */
    private void ApplyFilter() {
        setProgress(true, getResources().getColor(R.color.colorPrimary));

        try {
            showFilters();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        try {
            imageArray.removeAll(Collections.singleton(null));
            // The last history entry is the current picture, so filters always start from the
            // newest committed edit and not from the source photo.
            imageLoader.loadImage(imageArray.get(imageArray.size() - 1), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    original_img = loadedImage;
                    filtered_img = original_img;
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                }
            });

            img_undo.setVisibility(View.INVISIBLE);
            img_redo.setVisibility(View.INVISIBLE);
            img_reset.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Only acts for the main image view: it replaces the shown image with a snapshot of the view
     * as drawn and clears its colour filter. Any other view is ignored.
     */
    public void loadNewBitmaptoImageView(ImageView imageView) {
        if (imageView == img_main_background) {
            Bitmap bm = Utils.getCacheBitMap(img_main_background);
            imageView.setColorFilter(null);
            imageView.setImageBitmap(bm);
        }
    }

    private void hide_undo_redo_Reset() {
        img_reset.setVisibility(View.INVISIBLE);
        img_redo.setVisibility(View.INVISIBLE);
        img_undo.setVisibility(View.INVISIBLE);
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    private void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Evicts the path from both caches before loading it, so a file rewritten under the same path
     * is read again from disk. Load failures are only logged, so the progress indicator set here
     * stays on.
     */
    private void displayImage(String file_path, final boolean isCrop) {
        setProgress(true, getResources().getColor(R.color.colorPrimary));
        Debug.e(TAG, "file_path:" + file_path);

        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Debug.e(TAG, "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Debug.e(TAG, "onLoadingFailed");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Debug.e(TAG, "Image Loaded");
                if (isCrop) {
                    // When cropping, the bitmap is first scaled to the usable screen width;
                    // otherwise it goes to updateUiheight unchanged.
                    float scalingFactor = getBitmapScalingFactor(bitmap);
                    Debug.e(TAG, "onLoadingComplete: scaling Factor::" + scalingFactor);
                    Bitmap newBitmap = ScaleBitmap(bitmap, scalingFactor);
                    updateUiheight(newBitmap);
                } else {
                    updateUiheight(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Debug.e(TAG, "onLoadingCancelled");
            }
        });
    }

    /**
     * Scales both sides by the same factor, rounding down through the int cast. Example: 2000x1000
     * at 0.5 gives 1000x500.
     */
    public Bitmap ScaleBitmap(Bitmap bm, float scalingFactor) {
        Bitmap scaledBitmap = null;

        int newHeight = (int) (bm.getHeight() * scalingFactor);
        int newWidth = (int) (bm.getWidth() * scalingFactor);
        scaledBitmap = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        return scaledBitmap;
    }


    /**
     * A null bitmap is ignored. Otherwise it becomes both the base and the filter input, is shown,
     * and then drives the frame sizing and the first history save.
     */
    private void updateUiheight(Bitmap bitmap) {
        if (bitmap != null) {
            isEditChange = true;
            original_img = bitmap;
            filtered_img = original_img;
            img_main_background.setImageBitmap(original_img);
            getBitmapSize(img_main_background);
        }
    }


    /**
     * Fits the drawable's aspect ratio inside the measured view and shrinks the frame to that box.
     * The measured size must already exist, so this relies on layout having run.
     */
    public void getBitmapSize(ImageView imageView) {
        int ih = imageView.getMeasuredHeight();
        int iw = imageView.getMeasuredWidth();

        int iH = imageView.getDrawable().getIntrinsicHeight();
        int iW = imageView.getDrawable().getIntrinsicWidth();

        //Calculating ratio
        float ratioH = (float) ih / iH;
        float ratioW = (float) iw / iW;

        // The smaller ratio decides which side stays full. Example: view 1080x1500 and image
        // 2000x1000 give ratioH 1.5 and ratioW 0.54, so the height becomes 1000*1080/2000 = 540
        // and the frame is 1080x540.
        if (ratioH <= ratioW) {
            iw = (iW * ih) / iH;
        } else {
            ih = (iH * iw) / iW;
        }

        Debug.e(TAG, "New Width => " + iw + " Height => " + ih);


        resizeAllImageView(iw, ih);
        // The base bitmap is padded to exactly the frame size and then saved in the background as
        // a history entry named after the current history size.
        original_img = scaleBitmap(original_img, iw, ih);
        SaveImageBitmapFromBitmapTask saveImageBitmapFromBitmapTask = new SaveImageBitmapFromBitmapTask();
        saveImageBitmapFromBitmapTask.execute(original_img);
    }


    /**
     * Letterboxes bm into a black maxWidth x maxHeight bitmap. Non-positive sizes or a null bitmap
     * return bm unchanged. The width-based scale is tried first, and the height-based scale is
     * used if that overflows either side.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        Debug.v(TAG, "MaxWidth and MaxHeight are " + maxWidth + "--" + maxHeight);
        if (maxWidth <= 0 || maxHeight <= 0 || bm == null) {
            return bm;
        } else {
            int Width = bm.getWidth();
            int Height = bm.getHeight();

            float scaleWidth = ((float) maxWidth) / Width;
            float scaleHeight = ((float) maxHeight) / Height;

            int finalWidth = (int) Math.floor(Width * scaleWidth);
            int finalHeight = (int) Math.floor(Height * scaleWidth);

            // Example: a 1000x1000 bitmap into 1080x540 scales by 1.08 to 1080x1080, which is too
            // tall, so the 0.54 scale is used instead and gives 540x540.
            if (finalWidth > maxWidth || finalHeight > maxHeight) {
                finalWidth = (int) Math.floor(Width * scaleHeight);
                finalHeight = (int) Math.floor(Height * scaleHeight);
            }

            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, finalWidth, finalHeight, true);

            Bitmap b = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(b);
            Paint paint = new Paint();

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);

            canvas.drawRect(0.f, 0.f, canvas.getWidth(), canvas.getHeight(), paint);

            float marginLeft = 0, marginTop = 0;

            float bitmapRatio = (float) finalWidth / (float) finalHeight;
            float destinationRatio = (float) maxWidth / (float) maxHeight;

            // A narrower bitmap is centred horizontally, and a wider or equal one vertically. For
            // 540x540 in 1080x540, the ratio 1.0 is below 2.0, so marginLeft = (1080-540)/2 = 270
            // and marginTop = 0.
            if (bitmapRatio >= destinationRatio)
                marginLeft = 0;
            else {
                marginLeft = (maxWidth - finalWidth) / 2.0f;
            }

            if (bitmapRatio < destinationRatio)
                marginTop = 0;
            else {
                marginTop = (maxHeight - finalHeight) / 2.0f;
            }

            canvas.drawBitmap(resizedBitmap, marginLeft, marginTop, null);
            return b;
        }
    }


    /**
     * Gives the main frame layout the fitted size, centred in its FrameLayout parent. The frame
     * overlay and image inside it follow that box.
     */
    public void resizeAllImageView(int width, int height) {
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        layout_main_frame.setLayoutParams(params);
    }

    //------------------MAIN IMAGEVIEW WINDOW SIZE METHOD------
    private float getBitmapScalingFactor(Bitmap bm) {

        // Scaling factor = (screen width - image view side margins) / bitmap width. Example: a
        // 1080 px screen with 20 px margins and a 2080 px bitmap gives 1040/2080 = 0.5.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img_main_background.getLayoutParams();
        int imageView_left = params.leftMargin;
        int imageView_right = params.rightMargin;
        int usableWidth = (width - (imageView_left + imageView_right));
        return (float) usableWidth / bm.getWidth();
    }

    /**
     * Works out the frames folder, the unzip target and the zip path under Constant.RootDirPath
     * and creates the folder. It then compares the file count on disk with the stored count to
     * decide whether to unpack again.
     */
    private void initPathForFrames() {

        frameRootFolder = Constant.RootDirPath + filename;        //path to copy assets folder
        UnZiproot = Constant.RootDirPath; //path to unzip
        Ziproot = Constant.RootDirPath + filename + ".zip";         //path to the copied zip file
        frameRootDir = new File(frameRootFolder);

        try {
            if (!frameRootDir.exists()) {
                frameRootDir.mkdirs();
            }
        } catch (Exception e) {
            Debug.e(TAG, "initPathForFrames: -----" + e.getMessage());
            e.printStackTrace();
        }
        Debug.e(TAG, "initPathForFrames: " + frameRootDir);
        // fileList is empty at this point in onCreate, so this returns the real count for
        // frameRootDir alone.
        TotalFileCount = getfileSize(frameRootDir);
        TotalFileCountFromPref = Utils.getPref(this, "FRAME_FILE_TOTAL_COUNT", TotalFileCount);

        Debug.v(TAG, "TotalFileCount==>" + TotalFileCount);

        // Unpacking runs when the counts differ or both are zero, and only if frameRootDir has no
        // "stickers" subfolder. If getPref returns the fallback value passed here, an empty
        // preference only triggers the both-zero case.
        if (TotalFileCountFromPref != TotalFileCount || (TotalFileCount == 0 && TotalFileCountFromPref == 0)) {

            if (!(new File(frameRootDir + "/stickers").exists())) {
                COPYAZIP(filename);
            }
        }
    }

    /**
     * Recursively counts directories and .data files under dir. The field fileList is appended to
     * and never cleared here, so the returned size is the running total since the last clear.
     */
    public int getfileSize(File dir) {

        File listFile[] = dir.listFiles();

        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {

                if (listFile[i].isDirectory()) {
                    fileList.add(listFile[i]);
                    getfileSize(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        fileList.add(listFile[i]);

                    }
                }

            }
        }
        return fileList.size();
    }

    /**
     * Copies the frame assets on a background thread and starts extractZIP when copying finishes.
     * Because extractZIP starts from onPostExecute, the zip is always fully copied before
     * unzipping begins.
     */
    @Override
    public void COPYAZIP(String practice) {
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // java.io.File.delete removes a directory only when it is empty, so a folder with
                // files keeps its contents here.
                frameRootDir.delete();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    CopyAssets();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                extractZIP();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);

            }
        }.execute();
    }

    /**
     * Copies every entry of the "frames" asset folder directly into Constant.RootDirPath. Ziproot
     * names "frames.zip" at that root, so extraction depends on that file being one of the copied
     * assets. If listing fails, files stays null and the loop throws, which COPYAZIP's catch logs.
     */
    private void CopyAssets() {
        String folderName = filename;
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(folderName);
        } catch (IOException e) {
            Debug.e("tag", e.getMessage());
        }

        for (String filename : files) {
            System.out.println("File name => " + filename);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(folderName + "/" + filename);
                Debug.e(TAG, "assets Path : " + folderName + "/" + filename);
                out = new FileOutputStream(Constant.RootDirPath + filename);
                Debug.e(TAG, "Storage Path: " + Constant.RootDirPath + filename);
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            } catch (Exception e) {
                // A failed copy closes whatever streams are open and moves on to the next asset,
                // so one bad file does not stop the others.
                Debug.e(TAG, e.getMessage());
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException ignored) {
                }
            }


        }
    }

    /**
     * Copies in 1 KB chunks and writes only the bytes read in each pass, so the last partial chunk
     * is not padded. Neither stream is closed here; the caller closes both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    //------------------- extracting zipped files-------------
    @Override
    public void extractZIP() {

        // Unzips Ziproot into UnZiproot on a background thread. Only the success path updates the
        // stored count and deletes the zip.
        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    extractFolder(Ziproot, UnZiproot);

                } catch (Exception e) {
                    Debug.PrintException(e);
                    // A count no folder has makes the next launch copy and unpack the frames again.
                    Utils.setPref(getActivity(), "FRAME_FILE_TOTAL_COUNT", -1);
                    cancel(false);
                }
                return null;
            }

            // Runs on the main thread after a complete extraction. The new frame count is stored
            // so the next launch can skip unpacking, and then the copied zip is removed.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // fileList is cleared before counting, because getfileSize adds to it and would
                // otherwise add this count to the old one.
                fileList.clear();
                Utils.setPref(getActivity(), "FRAME_FILE_TOTAL_COUNT", getfileSize(frameRootDir));

                File file = new File(Ziproot);
                // If a plain delete leaves the file, deleting its canonical path is tried, and
                // then Context.deleteFile with the bare name.
                file.delete();
                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
            }
        }.execute();

    }

    /**
     * Captures the rendered FrameLayout, including any frame overlay, and saves it as a new
     * history entry named after the current history size. The pending-filter flags are cleared
     * first. Like the ImageView overload, it clears isFromFrame and hides the frame overlay.
     */
    public void loadPrevBitmap(final FrameLayout imageView) {
        Debug.e(TAG, "-----loadPrevBitmap: ");
        isFromAdjustMent = false;
        isFromFilter = false;
        // The layout snapshot is saved synchronously on the calling thread, and its path is
        // recorded before the display update is posted.
        Bitmap bm = Utils.getCacheBitMap(imageView);

        addImageArray(Utils.SaveFinalEffectImage(getActivity(), bm,
                String.valueOf(imageArray.size())));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nulls are removed before the last index is read, so a failed save does not leave
                // the view pointing at a null entry.
                imageArray.removeAll(Collections.singleton(null));
                imageLoader.displayImage(imageArray.get(imageArray.size() - 1), img_main_background);
                img_main_background.setColorFilter(null);
                if (isFromFrame) {
                    isFromFrame = false;
                    frame.setVisibility(View.GONE);

                }
            }
        });

        Debug.d(TAG, "ImageArrayUndo Size ==> " + String.valueOf(imageArray.size()));
    }

    /**
     * Captures only the image view, without the frame overlay, and saves it as a new history entry
     * named after the current history size. Both pending-preview flags are cleared first, and any
     * showing frame overlay is hidden afterwards.
     */
    public void loadPrevBitmap(final ImageView imageView) {
        Debug.e(TAG, "-----loadPrevBitmap: ***** ");
        isFromFilter = false;
        isFromAdjustMent = false;
        Bitmap bm = Utils.getCacheBitMap(imageView);
        addImageArray(Utils.SaveFinalEffectImage(getActivity(), bm,
                String.valueOf(imageArray.size())));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageLoader.displayImage(imageArray.get(imageArray.size() - 1), img_main_background);
                img_main_background.setColorFilter(null);

                if (isFromFrame) {
                    isFromFrame = false;
                    frame.setVisibility(View.GONE);

                }
            }
        });

        Debug.d(TAG, "ImageArrayUndo Size ==> " + String.valueOf(imageArray.size()));
    }


    /**
     * Syncs the three history buttons with the two lists. Undo needs more than one entry, because
     * the base entry stays; redo needs any redo entry; reset needs either. Disabled buttons are
     * greyed and lose their listener, so taps on them do nothing.
     */
    public void checkForUndoRedoImage() {

        Debug.e(TAG, "checkForUndoRedoImage: --- " + imageArray.size());
        if (imageArray.size() > 1) {
            img_undo.setColorFilter(getResources().getColor(R.color.white));
            img_undo.setOnClickListener(mOnClickListener);
        } else {
            img_undo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            img_undo.setOnClickListener(null);
        }

        if (imageArrayRedo.size() > 0) {
            img_redo.setColorFilter(getResources().getColor(R.color.white));
            img_redo.setOnClickListener(mOnClickListener);
        } else {
            img_redo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            img_redo.setOnClickListener(null);
        }

        if (imageArray.size() > 1 || imageArrayRedo.size() > 0) {
            img_reset.setColorFilter(getResources().getColor(R.color.white));
            img_reset.setOnClickListener(mOnClickListener);
        } else {
            img_reset.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            img_reset.setOnClickListener(null);
        }
        Debug.d(TAG, "imageArray.size()==> " + String.valueOf(imageArray.size()));
        Debug.d(TAG, "imageArrayRedo.size()==> " + String.valueOf(imageArrayRedo.size()));
    }

    //----------------- BROADCAST RECEIVER-----------------
    private void initBC() {
        // Listens for "ACTION_DASH" broadcasts for as long as the activity lives; destroyBC
        // unregisters the receiver in onDestroy. Registration errors are only logged.
        try {
            registerReceiver(bc, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyBC() {
        try {
            unregisterReceiver(bc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tear-down unregisters the receiver, removes the temporary history images and clears the ad
     * view. Any failure is logged, so super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            destroyBC();
            Utils.DeleteTempImageArray();
            clearAdView(true);
            destoryBroadcastReceiver();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        super.onDestroy();
    }

    private void destoryBroadcastReceiver() {


    }

    /**
     * A broadcast with "sticker_path" adds that file as the newest history entry and shows it. The
     * frame-recent counter is reset and undo/redo is refreshed; other extras are ignored.
     */
    BroadcastReceiver bc = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey("sticker_path")) {
                        initImageLoader();
                        Constant.isFrameApplyRecent = 0;
                        String sticker_path = extras.getString("sticker_path");
                        Debug.e(TAG, "sticker_path:--NEW " + sticker_path);
                        addImageArray(sticker_path);
                        isEditChange = true;
                        Debug.d(TAG, "imageArray ==> " + imageArray.size());
                        imageLoader.displayImage(sticker_path, img_main_background);
                        checkForUndoRedoImage();
                    }
                }
            }
        }
    };

    /**
     * Routes results by request code: 444 for text, 222 for frames, 3330 for the eraser. Each
     * branch first stops the progress indicator and resets the save icon, whatever the result
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.e(TAG, "onActivityResult: request code " + requestCode + " result code: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        img_save.setImageResource(R.drawable.ic_done);
        if (requestCode == 444) {
            if (Utils.isInternetConnected(getActivity())) {
                startLoadAdd(R.id.adLayout);
            }
            if (resultCode == Activity.RESULT_OK) {

                // A non-empty "text_path" becomes the newest history entry. Both caches are
                // cleared before loading, so an image rewritten under the same path is read fresh.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {

                    Constant.isFrameApplyRecent = 0;
                    String text_path = data.getStringExtra("text_path");
                    if (text_path != null && text_path.length() != 0) {

                        try {
                            imageLoader.clearDiskCache();
                            imageLoader.clearMemoryCache();
                            addImageArray(text_path);
                            Debug.d(TAG, "imageArray ==> " + imageArray.size());

                            imageLoader.loadImage(text_path, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    img_main_background.setImageBitmap(loadedImage);
                                    isEditChange = true;
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));

                                }
                            });

                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }

                    }

                }

                checkForUndoRedoImage();
            }
        } else if (requestCode == 222) {
            Debug.e(TAG, "onActivityResult:----- ");
            if (resultCode == Activity.RESULT_OK) {
                setProgress(true, getResources().getColor(R.color.colorPrimary));

                Debug.e(TAG, "frame--- onActivityResult: *******");
                Debug.e(TAG, "frame--- onActivityResult: ----" + (data != null ? data.getStringExtra("image_uri") : null));
                // The returned frame image is drawn as a nine-patch background over the photo,
                // then loadPrevBitmap(layout_main_frame) saves photo and frame together as one
                // history entry and hides the overlay again.
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("image_uri")) {

                    try {
                        frame.setVisibility(View.VISIBLE);
                        frame.setBackgroundDrawable(null);
                        imageLoader.loadImage(data.getStringExtra("image_uri"), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                frame.setVisibility(View.VISIBLE);
                                NinePatchDrawable drawable = NinePatchBitmapFactory.createNinePatchDrawable(getResources(), bitmap);
                                frame.setBackgroundDrawable(drawable);
                                Debug.e(TAG, "  &&&&&&&&&&&&&&&& onLoadingComplete: --- " + Constant.isFrameApplyRecent);
                                isFromFrame = true;
                                loadPrevBitmap(layout_main_frame);
                                setProgress(false, getResources().getColor(R.color.colorPrimary));


                                // When the counter is above 1, an older entry is shown, counter +
                                // 1 places from the end, and only if that index exists. Example:
                                // counter 2 with 5 entries gives showIm 3 and shows index 2.
                                if (Constant.isFrameApplyRecent > 1) {
                                    Debug.e(TAG, "onLoadingComplete after delete: " + imageArray.size());

                                    int showIm = Constant.isFrameApplyRecent + 1;
                                    Debug.e(TAG, "onLoadingComplete: showIm " + (imageArray.size() - showIm < 0));
                                    if (imageArray.size() - showIm >= 0 && showIm > 0) {
                                        imageLoader.displayImage(imageArray.get(imageArray.size() - showIm), img_main_background);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                checkForUndoRedoImage();
            }
        } else if (requestCode == 3330) {
            // Any eraser return, even a cancel, closes the blur panel, restores the main menu and
            // clears the frame background.
            frame.setBackgroundDrawable(null);
            ll_blur.setVisibility(View.GONE);
            ll_main_menu.setVisibility(View.VISIBLE);
            Debug.e(TAG, "onActivityResult: eraser ----");
            if (Utils.isInternetConnected(getActivity())) {
                startLoadAdd(R.id.adLayout);
            }
            if (resultCode == Activity.RESULT_OK) {
                Debug.e(TAG, "onActivityResult: eraser ----result_ok");

                Constant.isFrameApplyRecent = 0;
                setProgress(false, getResources().getColor(R.color.colorPrimary));
                if (data != null && data.getExtras() != null) {
                    Debug.e(TAG, "onActivityResult: eraser ----result_not_null");
                    // The returned "eraser_path" is only logged; the newest history entry is what
                    // gets loaded and shown, and it also becomes the filter input.
                    if (data.getExtras().containsKey("eraser_path")) {
                        String image_path = data.getStringExtra("eraser_path");
                        Debug.e(TAG, "onActivityResult: eraser ----result img_path " + image_path);

                        try {
                            Debug.e(TAG, "image_path " + image_path);

                            imageArray.removeAll(Collections.singleton(null));
                            imageLoader.loadImage(imageArray.get(imageArray.size() - 1), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    img_main_background.setImageBitmap(loadedImage);
                                    filtered_img = loadedImage;

                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));

                                }
                            });

                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                    }
                }

                checkForUndoRedoImage();
            }
        }
    }

    /**
     * Back closes the innermost open panel first: filter, pixel, frame, then blur. Leaving the
     * filter panel drops the preview by showing the newest saved entry. With no panel open,
     * unsaved edits bring up the save dialog; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {


        if (ll_filter.getVisibility() == View.VISIBLE) {
            hideView(ll_filter);
            showView(ll_main_menu);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            img_save.setImageResource(R.drawable.ic_done);
            isFromFilter = false;
            imageLoader.displayImage(imageArray.get(imageArray.size() - 1), img_main_background);
            showUndoRedoPanel();
            checkForUndoRedoImage();
        } else if (pixel_hor.getVisibility() == View.VISIBLE) {
            hideView(pixel_hor);
            showView(ll_main_menu);
            img_save.setImageResource(R.drawable.ic_done);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            checkForUndoRedoImage();
        } else if (ll_frame.getVisibility() == View.VISIBLE) {
            hideView(ll_frame);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            img_save.setImageResource(R.drawable.ic_done);
            showView(ll_main_menu);
            checkForUndoRedoImage();
        } else if (ll_blur.getVisibility() == View.VISIBLE) {
            hideView(ll_blur);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            img_save.setImageResource(R.drawable.ic_done);
            showView(ll_main_menu);
            checkForUndoRedoImage();
        } else if (isEditChange) {
            ShowSaveChangesDialog();
        } else {
            getActivity().finish();
        }
    }

    private void showUndoRedoPanel() {
        img_undo.setVisibility(View.VISIBLE);
        img_redo.setVisibility(View.VISIBLE);
        img_reset.setVisibility(View.VISIBLE);
    }

    /**
     * Save-before-exit dialog. Saving increments the "save_image_count" preference and exports
     * with isFinish true, which finishes after the ad. Exit returns to MainActivity with clear-top
     * and clear-task flags once the ad is dismissed.
     */
    public void ShowSaveChangesDialog() {

        final Dialog dialogspinner = new Dialog(DashActivity.this);
        dialogspinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogspinner.getWindow() != null) {
            dialogspinner.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogspinner.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            LayoutInflater li = getLayoutInflater();
            View view = li.inflate(R.layout.dialog_save_change, null);
            TextView tv_title = view.findViewById(R.id.tvTitleText);
            tv_title.setTypeface(Utils.getBold(getActivity()));
            ImageView iv_close_dialog = view.findViewById(R.id.iv_close_dialog);
            TextView txt_save = view.findViewById(R.id.txt_save);
            TextView txt_exit = view.findViewById(R.id.txt_exit);
            dialogspinner.setContentView(view);
            dialogspinner.show();
            iv_close_dialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAd();
                    rotateAd();

                    dialogspinner.dismiss();
                }
            });
            txt_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    processAd();
                    rotateAd();

                    Utils.setPref(getActivity(), "save_image_count", Utils.getPref(getActivity(), "save_image_count", 0) + 1);
                    dialogspinner.dismiss();
                    new SaveFilesTask(true, true).execute(layout_main_frame);
                }
            });
            txt_exit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    processAd();
                    rotateAd();

                    dialogspinner.dismiss();

                    final Intent i = new Intent(DashActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivity(i);
                            getActivity().finish();
                        }
                    });

                }
            });
        }
    }


    /**
     * Renders one lookup filter over filtered_img off the main thread and shows the result.
     * Position 0 returns the unfiltered image; position n uses the drawable "lookup" + (n - 1), so
     * position 3 reads lookup2.
     */
    private class ApplayFilterFilesTask extends AsyncTask<Void, Void, Bitmap> {

        int filterPosition = 1;
        Bitmap bm;

        public ApplayFilterFilesTask(int position) {
            filterPosition = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Debug.e(TAG, "---onPreExecute: " + imageArray.size() + " redo " + imageArrayRedo.size());
            setProgress(true, getResources().getColor(R.color.colorPrimary));
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // If decoding or rendering throws, bm still holds filtered_img, so the unfiltered
            // image is shown instead of nothing.
            try {
                bm = filtered_img;

                if (filterPosition == 0) {
                    bm = filtered_img;
                } else {
                    filter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup" + (filterPosition - 1), "drawable", getPackageName())));
                    gpuImage.setImage(bm);
                    gpuImage.setFilter(filter);
                    bm = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                Debug.PrintException(e);
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            Debug.e(TAG, "---onPostExecute: " + imageArray.size() + " redo " + imageArrayRedo.size());
            if (bitmap != null) {
                // A shown filter result resets the frame-recent counter, the same way the text,
                // sticker and eraser results do.
                Constant.isFrameApplyRecent = 0;
                img_main_background.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Saves a bitmap in the background under a name equal to the current history size, then
     * records the path and shows it. Example: with an empty history the file is named "0".
     */
    private class SaveImageBitmapFromBitmapTask extends AsyncTask<Bitmap, Void, String> {

        ImageView view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            String result = null;
            try {
                String file_name = String.valueOf(imageArray.size());
                if (params[0] != null) {
                    Debug.e(TAG, "file_name --> " + file_name);
                    result = Utils.SaveFinalEffectImage(getActivity(), params[0],
                            file_name);
                }
            } catch (Exception e) {
                Debug.printStackTrace(getActivity(), "SaveFilesTask", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            addImageArray(result);
            Debug.d(TAG, "imageArrayU ==> " + imageArray.size());
            Debug.e(TAG, "****************aaaa---- onPostExecute: ");
            imageLoader.displayImage(imageArray.get(imageArray.size() - 1), img_main_background);
            setProgress(false, getResources().getColor(R.color.colorPrimary));


        }
    }

    /**
     * Exports a snapshot of the given frame layout with a fixed prefix plus the current Unix time
     * in seconds, using image_quality and photo_type. The isFinish flag picks between finishing
     * after the ad and opening SaveImageActivity with the saved path.
     */
    private class SaveFilesTask extends AsyncTask<FrameLayout, Void, String> {

        final boolean isShare;
        final boolean isFinish;

        public SaveFilesTask(boolean isShare, boolean isFinish) {
            this.isShare = isShare;
            this.isFinish = isFinish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true, getResources().getColor(R.color.colorPrimary));
        }

        @Override
        protected String doInBackground(FrameLayout... params) {
            String result = null;
            try {
                file_name = "Blur Photo Editor Background 2019 - DSLR Effects_" + System.currentTimeMillis() / 1000L;
                Debug.e(TAG, "doInBackground: " + file_name);
                Bitmap bmp = Utils.getCacheBitMap(params[0]);
                if (bmp != null) {
                    result = Utils.savePicture(getActivity(), bmp, file_name, image_quality, photo_type);
                }


            } catch (Exception e) {
                Debug.printStackTrace(getActivity(), "SaveFilesTask", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                setProgress(false, getResources().getColor(R.color.colorPrimary));


                if (result != null && result.length() != 0) {
                    isEditChange = false;

                    addImageArray("file://" + result);
                    if (isFinish) {
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                getActivity().finish();
                            }
                        });
                    } else {
                        final Intent saveIntent = new Intent(DashActivity.this, SaveImageActivity.class);
                        saveIntent.putExtra("image_path", result);

                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                startActivityForResult(saveIntent, 100);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                // An exception while handling the result shows the failed-to-save toast; a null or
                // empty result shows nothing.
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Debug.PrintException(e);
            }
        }
    }


}
