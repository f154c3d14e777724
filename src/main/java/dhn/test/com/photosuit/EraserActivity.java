/*
 * Runs a photo editing screen that loads one image from the path in the "eraser_path" extra, then
 * lets the user either paint blur strokes on it (isDraw) or focus it through a chosen blurred
 * shape (isShape), and finally saves the framed result and returns its path to the caller.
 * onCreate reads the extras, wires the toolbars and seek bars, and schedules displayImage. The
 * loader callback passes the image to updateUiheight, which sizes the editing frame through
 * getBitmapSize and sets up whichever of paintingImageView or blurShapeImageView matches the mode.
 * The mode flags are read by the slider and button listeners to send values to the active view,
 * and checkForUndoRedoImage recomputes the undo, redo and reset buttons from paintingImageView's
 * stroke history after each action that may change it.
 */
package dhn.test.com.photosuit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import dhn.test.android.Objetcs.ShapeModel;
import dhn.test.android.Views.BlurShapeImageView;
import dhn.test.android.Views.PaintingImageView;
import dhn.test.android.progressview.MaterialProgressDialog;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.ShapeAdapter;

import java.io.File;
import java.util.ArrayList;

public class EraserActivity extends LocalBaseActivity {

    /**
     * Toolbar icons; iv_back displays the loaded bitmap, and its measured size decides the size of
     * the editing frame.
     */
    ImageView iv_back,
            img_shape,
            img_redo,
            img_undo,
            img_reset,
            img_save,
            img_eraser,
            img_BlurDensity_eraser,
            img_BlurDensity_shape;

    /**
     * Clickable containers around the toolbar icons; mOnClickListener matches clicks against these
     * by identity, and undo, redo and reset lose their listener while disabled.
     */
    LinearLayout
            ll_img_shape,
            ll_img_eraser,
            ll_img_redo,
            ll_img_undo,
            ll_img_reset,
            ll_img_save,
            ll_img_BlurDensity_eraser,
            ll_img_BlurDensity_shape;

    private LinearLayout ll_save;

    /**
     * layout_main_frame is resized to the fitted image and is the view captured on save; frm_prop
     * holds the controls hidden while a finger is on the image.
     */
    FrameLayout layout_main_frame, frm_prop;
    private LinearLayout ll_eraser_undo_redo;
    private LinearLayout ll_ModeEraser;
    private LinearLayout ll_ModeShape;
    private LinearLayout ll_Eraser_Seekbar;

    private LinearLayout ll_eraserRadius;
    private LinearLayout ll_Blur_Seekbar;
    private LinearLayout ll_feather;
    private RecyclerView shape_layout;
    private LinearLayout shape_hor;
    private ShapeAdapter shapeAdapter;

    private AlertDialog materialDialog;
    MaterialProgressDialog materialProgressDialog;

    String image_path, original_image_name = "image", backup_original_image_name = "image_backup";
    /**
     * Bitmap being edited; a previous one is recycled when a new image arrives, and getBitmapSize
     * replaces it with a copy scaled to the frame.
     */
    Bitmap bitmap;

    private String TAG = this.getClass().getSimpleName();

    /**
     * Entries behind the shape strip, filled by showShape; shape_loaded stops the list from being
     * rebuilt on later taps.
     */
    private ArrayList<ShapeModel> shape_res = new ArrayList<>();
    private boolean shape_loaded = false;

    Context context;
    Intent intent;

    /**
     * Mode flags from the launching intent; isEraser only records that the draw-mode panels were
     * opened.
     */
    private boolean isEraser = false, isShape = false, isDraw = false;

    SeekBar seekbar_eraser_size, seekbar_blur;
    private SeekBar seekbar_feather;

    /**
     * Screen size less fixed margins in pixels, for example a 1080x1920 display gives 1020 wide
     * and 1700 high.
     */
    private int maxHeight;
    private int maxWidth;
    /**
     * Source image path from the "eraser_path" extra, also used as the cache key cleared before
     * loading.
     */
    private String file_path;

    @Override
    protected void onResume() {
        super.onResume();
    }

    private File fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        context = this;

        Debug.e(TAG, "File Path: " + file_path);
        // Without the extra there is nothing to edit, so the activity is closed; finish() only
        // requests this, so the setup below still runs.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("eraser_path")) {
            file_path = getIntent().getExtras().getString("eraser_path");
            Debug.e(TAG, "File Path: " + file_path);
        } else finish();


        // Both flags stay false when absent; if both are set, the image setup and the slider
        // routing give draw mode precedence.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("isDraw")) {
            isDraw = getIntent().getExtras().getBoolean("isDraw");
            Debug.e(TAG, "isDraw: " + isDraw);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("isShape")) {
            isShape = getIntent().getExtras().getBoolean("isShape");
            Debug.e(TAG, "isShape: " + isShape);
        }

        iv_back = findViewById(R.id.iv_back);
        img_shape = findViewById(R.id.img_shape);
        img_save = findViewById(R.id.img_save);

        // Uses the system display metrics rather than this window's, so the figures describe the
        // whole screen.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        maxHeight = displayMetrics.heightPixels - 220;
        maxWidth = displayMetrics.widthPixels - 60;
        layout_main_frame = findViewById(R.id.layout_main_frame);
        frm_prop = findViewById(R.id.frm_prop);
        ll_img_undo = findViewById(R.id.ll_img_undo);
        ll_img_reset = findViewById(R.id.ll_img_reset);
        ll_img_redo = findViewById(R.id.ll_img_redo);
        ll_img_save = findViewById(R.id.ll_img_save);

        img_undo = findViewById(R.id.img_undo);
        img_reset = findViewById(R.id.img_reset);
        img_redo = findViewById(R.id.img_redo);

        ll_eraser_undo_redo = findViewById(R.id.ll_eraser_undo_redo);

        ll_save = findViewById(R.id.ll_save);
        ll_ModeShape = findViewById(R.id.ll_ModeShape);
        ll_img_eraser = findViewById(R.id.ll_img_eraser);
        ll_img_shape = findViewById(R.id.ll_img_shape);
        ll_img_BlurDensity_eraser = findViewById(R.id.ll_img_BlurDensity_eraser);
        ll_img_BlurDensity_shape = findViewById(R.id.ll_img_BlurDensity_shape);
        ll_ModeEraser = findViewById(R.id.ll_ModeEraser);
        img_eraser = findViewById(R.id.img_eraser);
        img_BlurDensity_eraser = findViewById(R.id.img_BlurDensity_eraser);
        img_BlurDensity_shape = findViewById(R.id.img_BlurDensity_shape);
        ll_Eraser_Seekbar = findViewById(R.id.ll_Eraser_Seekbar);
        ll_Blur_Seekbar = findViewById(R.id.ll_Blur_Seekbar);
        ll_feather = findViewById(R.id.ll_feather);
        ll_eraserRadius = findViewById(R.id.ll_eraserRadius);
        shape_hor = findViewById(R.id.shape_hor);

        shape_layout = findViewById(R.id.shape_layout);
        // The adapter starts empty and is filled by showShape once shape mode opens.
        shapeAdapter = new ShapeAdapter(getActivity());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shape_layout.setLayoutManager(mLayoutManager);
        shape_layout.setHasFixedSize(true);
        shape_layout.setItemAnimator(new DefaultItemAnimator());

        shape_layout.setAdapter(shapeAdapter);

        // Clears every selection flag, marks the tapped entry, and hands the list back to the
        // adapter so the highlight updates; the list position then serves directly as
        // blurShapeImageView's shape index.
        shapeAdapter.setOnItemClickListener(new ShapeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                for (int j = 0; j < shape_res.size(); j++) {
                    shape_res.get(j).isSelected = false;
                }
                shape_res.get(position).isSelected = true;

                shapeAdapter.addAll(shape_res);

                blurShapeImageView.setShape(position);
                blurShapeImageView.invalidate();
            }
        });

        // Undo, redo and reset listeners attached here can be removed again by
        // checkForUndoRedoImage at the end of onCreate when there is no history.
        ll_img_shape.setOnClickListener(mOnClickListener);
        ll_img_undo.setOnClickListener(mOnClickListener);
        ll_img_reset.setOnClickListener(mOnClickListener);
        ll_img_redo.setOnClickListener(mOnClickListener);
        ll_img_save.setOnClickListener(mOnClickListener);
        ll_img_eraser.setOnClickListener(mOnClickListener);
        ll_img_BlurDensity_eraser.setOnClickListener(mOnClickListener);
        ll_img_BlurDensity_shape.setOnClickListener(mOnClickListener);
        paintingImageView = findViewById(R.id.paintingImageView);
        paintingImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        blurShapeImageView = findViewById(R.id.blurShapeImageView);
        blurShapeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The short post runs the load after onCreate returns, which gives the layout a chance to
        // measure iv_back before getBitmapSize reads its size.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                displayImage(file_path);
            }
        }, 30);

        seekbar_eraser_size = findViewById(R.id.seekbar_eraser_size);
        // The brush is always 15 larger than the saved progress, so the default 50 gives a brush
        // of 65 and progress 0 still gives 15.
        seekbar_eraser_size.setProgress(Utils.getPref(getActivity(), "SEEKBAR_BLUR_RADIUS", 50));

        paintingImageView.setBrushSize(Utils.getPref(getActivity(), "SEEKBAR_BLUR_RADIUS", 50) + 15);
        seekbar_eraser_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Same +15 offset as the initial brush; only draw mode has a brush, so shape mode
                // ignores this slider.
                int size = i + 15;
                if (isDraw) {
                    paintingImageView.setBrushSize(size);
                    paintingImageView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Shows the brush-size circle as a preview while the thumb is dragged.
                if (isDraw) {
                    paintingImageView.setShowCircle(true);
                    paintingImageView.invalidate();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isDraw) {
                    // The preference is written only on release, not on every step of the drag.
                    Utils.setPref(getActivity(), "SEEKBAR_BLUR_RADIUS", seekBar.getProgress());
                    paintingImageView.setShowCircle(true);
                    paintingImageView.invalidate();
                }
            }
        });
        seekbar_blur = findViewById(R.id.seekbar_blur_density);
        // Blur density shares one saved progress across both modes and is applied only on release.
        seekbar_blur.setProgress(Utils.getPref(getActivity(), "SEEKBAR_BLUR_DENSITY", 50));
        seekbar_blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The progress indicator stays up for the whole drag and is cleared in
                // onStopTrackingTouch.
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isDraw) {
                    // Radius is progress+1, so progress 0 still gives a blur radius of 1.
                    paintingImageView.setPixelAndBlurRadius(seekBar.getProgress() + 1);
                    paintingImageView.invalidate();
                } else if (isShape) {
                    blurShapeImageView.setBlurRadius(seekBar.getProgress() + 1);
                    blurShapeImageView.invalidate();
                }
                Utils.setPref(getActivity(), "SEEKBAR_BLUR_DENSITY", seekBar.getProgress());
                setProgress(false, getResources().getColor(R.color.white));
            }
        });

        seekbar_feather = findViewById(R.id.seekbar_feather);
        // Feather is applied live while dragging and is not saved; draw mode halves the progress
        // with integer division, so 7 gives 4, while shape mode uses progress+1, so 7 gives 8.
        seekbar_feather.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (isDraw) {
                    paintingImageView.setFeatherRadius(i / 2 + 1);
                    paintingImageView.invalidate();
                } else if (isShape) {
                    blurShapeImageView.setFeatherRadius(i + 1);
                    blurShapeImageView.invalidate();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Draw mode hides the shape strip and opens the eraser panels with the blur button and
        // brush radius row showing.
        if (isDraw) {
            hideView(shape_hor);
            if (!isEraser) {
                isEraser = true;
                ModeSelectionInvisible();
                ModeEraserVisible();
                img_BlurDensity_eraser.setVisibility(View.VISIBLE);
                ll_eraserRadius.setVisibility(View.VISIBLE);
            }
        }


        // Shape mode hides the blur slider and the undo/redo row, then opens the shape strip and
        // builds its entries on first use, the same steps as the shape toolbar button.
        if (isShape) {
            ll_Blur_Seekbar.setVisibility(View.GONE);

            resetUndoRedoIcon();
            ll_eraserRadius.setVisibility(View.GONE);
            img_BlurDensity_shape.setVisibility(View.VISIBLE);

            try {
                Debug.e("b", "clicked11");
                try {
                    if (!shape_loaded) {
                        showShape();
                        shape_loaded = true;
                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }

                if (shape_hor.getVisibility() == View.VISIBLE) {
                    hideView(shape_hor);
                } else {

                    showView(shape_hor);

                }

            } catch (Exception e) {
                Debug.PrintException(e);
            }

        }

        // Ads are requested only while a connection is available.
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
        // Brings undo, redo and reset in line with paintingImageView's history before the user
        // acts.
        checkForUndoRedoImage();
    }

    private void displayImage(String file_path) {
        Debug.e(TAG, "file_path:" + file_path);

        // Removing the path from both of the loader's caches forces a fresh decode, so an image
        // rewritten at the same path is not served from a stale copy.
        MemoryCacheUtils.removeFromCache(file_path, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(file_path, ImageLoader.getInstance().getDiskCache());

        ImageLoader.getInstance().loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Debug.e(TAG, "onLoadingStarted");
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Debug.e(TAG, "onLoadingFailed");
                setProgress(false, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                Debug.e(TAG, "Image Loaded");
                updateUiheight(loadedImage);
                setProgress(false, getResources().getColor(R.color.white));
            }


            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Debug.e(TAG, "onLoadingCancelled");
                setProgress(false, getResources().getColor(R.color.white));
            }
        });
    }

    /**
     * Takes over a freshly loaded bitmap: the old one is recycled, the new one goes into iv_back
     * so getBitmapSize can fit the frame to it, and only the view for the current mode is then
     * shown, given the scaled copy and the touch listener, while the other view's listener is
     * removed. Shape mode starts on shape 1, the entry showShape preselects in the list.
     */
    private void updateUiheight(Bitmap bm) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        bitmap = bm;

        iv_back.setImageBitmap(bitmap);
        Debug.e(TAG, "Bitmap With Scale Width=> " + bitmap.getWidth() + "and Height=> " + bitmap.getHeight());
        getBitmapSize(iv_back);
        if (isDraw) {
            blurShapeImageView.setVisibility(ImageView.GONE);
            paintingImageView.setVisibility(ImageView.VISIBLE);
            paintingImageView.setImageBitmap(bitmap);
            paintingImageView.setIsDraw(true);
            paintingImageView.setBlur(true);
            // The blur radius follows the slider's saved progress with the same +1 offset as its
            // release handler.
            paintingImageView.setPixelAndBlurRadius(seekbar_blur.getProgress() + 1);
            paintingImageView.invalidate();
            paintingImageView.setOnTouchListener(hideAllViewTouch);
            blurShapeImageView.setOnTouchListener(null);
        } else if (isShape) {
            paintingImageView.setVisibility(ImageView.GONE);
            blurShapeImageView.setVisibility(ImageView.VISIBLE);
            blurShapeImageView.setImageBitmap(bitmap);
            blurShapeImageView.setMode(BlurShapeImageView.MODE_FOCUS);
            blurShapeImageView.setShape(1);
            blurShapeImageView.setBlurRadius(seekbar_blur.getProgress() + 1);
            blurShapeImageView.invalidate();
            blurShapeImageView.setOnTouchListener(hideAllViewTouch);
            paintingImageView.setOnTouchListener(null);
        }
    }

    /**
     * Fits the drawable's aspect ratio inside the view's measured size, resizes the frame to the
     * result, and replaces bitmap with a copy scaled to that size; the sizes use integer
     * arithmetic, so fractions are truncated.
     */
    public void getBitmapSize(ImageView imgView) {
        int vheight = imgView.getMeasuredHeight();
        int vwidth = imgView.getMeasuredWidth();

        int dheight = imgView.getDrawable().getIntrinsicHeight();
        int dwidth = imgView.getDrawable().getIntrinsicWidth();

        float rheight = (float) vheight / dheight;
        float rwidth = (float) vwidth / dwidth;

        // The smaller ratio limits the fit, and the other side is shrunk to keep the proportions:
        // a 1000x800 view showing a 2000x1000 image gives ratios 0.8 high and 0.5 wide, so the
        // height becomes 1000*1000/2000 = 500 and the frame becomes 1000x500.
        if (rheight <= rwidth) {
            vwidth = dwidth * vheight / dheight;
        } else {
            vheight = dheight * vwidth / dwidth;
        }

        Debug.e(TAG, "New Width => " + vwidth + " Height => " + vheight);

        resizeAllImageView(vwidth, vheight);
        bitmap = scaleBitmap(bitmap, vwidth, vheight);
        setProgress(false, getResources().getColor(R.color.white));
    }

    /**
     * Gives the frame a fixed size centred in its FrameLayout parent; the new params replace any
     * margins the frame had.
     */
    public void resizeAllImageView(final int width, final int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        layout_main_frame.setLayoutParams(layoutParams);
    }

    /**
     * Paints the four mode buttons in the unselected colour.
     */
    public void resetMenu() {
        ll_img_BlurDensity_eraser.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_unselected));
        ll_img_BlurDensity_shape.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_unselected));
        ll_img_eraser.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_unselected));
        ll_img_shape.setBackgroundColor(getResources().getColor(R.color.back_bottom_menu_unselected));
    }

    public void menuSelected(View ll) {

    }

    /**
     * One handler for all toolbar containers, which dispatches on view identity; every click first
     * runs the ad hooks.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onClick(View v) {

            processAd();
            rotateAd();


            if (v == ll_img_save) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The brush circle is turned off before layout_main_frame is captured, so
                        // it does not end up in the saved image.
                        paintingImageView.setShowCircle(false);
                        String file_name;
                        String result = null;
                        Bitmap bmp = Utils.getCacheBitMap(layout_main_frame);

                        // The file name is the number of saves made so far, so successive saves
                        // are named 0, 1, 2 and so on.
                        file_name = String.valueOf(imageArray.size());
                        if (bmp != null) {
                            Debug.e(TAG, "file_name" + file_name);

                            result = Utils.SaveFinalEffectImage(context, bmp, file_name);
                        }

                        // A failed save leaves the activity open with no result; on success the
                        // path is returned through the "eraser_path" extra, and when online only
                        // after the ad has been dismissed.
                        if (result != null) {
                            imageArray.add(result);

                            Debug.d(TAG, "imageArrayUnd ==> " + imageArray.size());
                            intent = new Intent();
                            intent.putExtra("eraser_path", result);

                            if (Utils.isInternetConnected(EraserActivity.this.getActivity())) {
                                processDirectAd(getActivity(), new OnAdsListner() {
                                    @Override
                                    public void onAdsDismissed() {
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                });
                            } else {
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                        }


                    }
                });


            } else if (v == ll_img_undo) {

                // Undo, redo and reset act only on paintingImageView's stroke history, so in shape
                // mode they only refresh the buttons.
                if (isDraw) paintingImageView.onClickUndo();

                checkForUndoRedoImage();

            } else if (v == ll_img_reset) {
                if (isDraw) paintingImageView.onClickReset();
                checkForUndoRedoImage();
            } else if (v == ll_img_redo) {
                if (isDraw) paintingImageView.onClickRedo();
                checkForUndoRedoImage();
            } else if (v == ll_img_eraser) {

                // Switches paintingImageView between eraser and normal strokes and swaps the icon
                // to match.
                if (paintingImageView.isEraser) {
                    paintingImageView.setEraser(false);
                    img_eraser.setImageResource(R.drawable.btn_eraser_off);
                } else {
                    paintingImageView.setEraser(true);
                    img_eraser.setImageResource(R.drawable.btn_eraser_on);
                }
                checkForUndoRedoImage();

            } else if (v == ll_img_BlurDensity_eraser) {


                // Both blur buttons close the eraser slider and the shape strip, then toggle the
                // blur slider.
                ll_Eraser_Seekbar.setVisibility(View.GONE);

                hideView(shape_hor);
                if (ll_Blur_Seekbar.getVisibility() == View.VISIBLE) {
                    ll_Blur_Seekbar.setVisibility(View.GONE);
                } else {
                    ll_Blur_Seekbar.setVisibility(View.VISIBLE);
                }
                checkForUndoRedoImage();


            } else if (v == ll_img_BlurDensity_shape) {


                ll_Eraser_Seekbar.setVisibility(View.GONE);

                hideView(shape_hor);
                if (ll_Blur_Seekbar.getVisibility() == View.VISIBLE) {
                    ll_Blur_Seekbar.setVisibility(View.GONE);
                } else {
                    ll_Blur_Seekbar.setVisibility(View.VISIBLE);
                }
                checkForUndoRedoImage();


            } else if (v == ll_img_shape) {

                // Same steps as the shape-mode setup in onCreate; repeated taps toggle the strip,
                // and the entries are built only on the first tap.
                ll_Blur_Seekbar.setVisibility(View.GONE);


                resetUndoRedoIcon();
                img_BlurDensity_shape.setVisibility(View.VISIBLE);

                try {
                    Debug.e("b", "clicked11");
                    try {
                        if (!shape_loaded) {
                            showShape();
                            shape_loaded = true;
                        }
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }

                    if (shape_hor.getVisibility() == View.VISIBLE) {
                        hideView(shape_hor);
                    } else {

                        showView(shape_hor);

                    }


                } catch (Exception e) {
                    Debug.PrintException(e);
                }

                checkForUndoRedoImage();
            }

        }
    };

    /**
     * Attached to whichever editing view is active. The event goes to the view's own onTouchEvent
     * first so it still draws or moves the shape. The controls in frm_prop stay hidden while the
     * finger is down or moving and come back on release, when the undo state is refreshed because
     * a stroke may have been added. Returning true consumes the event, so the framework does not
     * call onTouchEvent itself, which is why it is called here directly.
     */
    View.OnTouchListener hideAllViewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (v == paintingImageView || v == blurShapeImageView) {
                v.onTouchEvent(event);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        hideAllView(v);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hideAllView(v);
                        break;

                    case MotionEvent.ACTION_UP:
                        showAllView(v);
                        checkForUndoRedoImage();
                        break;
                }
            }
            return true;
        }
    };

    private void resetBlurIcon() {
        img_BlurDensity_eraser.setVisibility(View.GONE);
    }

    /**
     * updateUiheight shows at most one of these at a time, depending on the mode.
     */
    PaintingImageView paintingImageView;
    BlurShapeImageView blurShapeImageView;

    public void ModeSelectionVisible() {
        ll_ModeShape.setVisibility(View.VISIBLE);
    }

    public void ModeSelectionInvisible() {
        ll_ModeShape.setVisibility(View.GONE);
    }

    public void ModeEraserVisible() {
        ll_eraser_undo_redo.setVisibility(View.VISIBLE);
        ll_ModeEraser.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every eraser-mode panel, including both sliders.
     */
    public void ModeEraserInvisible() {
        ll_Blur_Seekbar.setVisibility(View.GONE);
        ll_Eraser_Seekbar.setVisibility(View.GONE);
        ll_eraser_undo_redo.setVisibility(View.GONE);
        ll_ModeEraser.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // All cleanup sits in one try so that a failure there still lets super.onDestroy run.
        try {
            Debug.e(TAG, "On Destroy");
            setProgress(false, getResources().getColor(R.color.white));
            clearAdView(true);
            resetBlurIcon();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Debug.e(TAG, "On Pause");
        super.onPause();
    }


    /**
     * Builds the shape list off the UI thread with the progress indicator showing, then marks
     * entry 1 as selected when it exists, to match the shape 1 that updateUiheight applies, and
     * gives the list to the adapter. execute returns at once, so callers set shape_loaded before
     * the entries exist.
     */
    private void showShape() {
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                super.onPreExecute();
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    addShape();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                Debug.e("b", "clickedpost");
                super.onPostExecute(result);
                if (shape_res.size() > 1)
                    shape_res.get(1).isSelected = true;
                shapeAdapter.addAll(shape_res);
                setProgress(false, getResources().getColor(R.color.white));
            }
        };
        asyncTask.execute();
    }

    private void addShape() {
        shape_res.clear();
        // Always rebuilds exactly eight unselected entries, named shape_0 to shape_7.
        for (int i = 0; i < 8; i++) {
            shape_res.add(new ShapeModel("shape_" + i, false));
        }
    }

    /**
     * Fades to transparent over 100 ms and only then sets INVISIBLE, so the view keeps its space
     * in the layout; below Jelly Bean it switches at once without animation.
     */
    public void hideView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(0.0f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            v.setVisibility(View.INVISIBLE);
                        }
                    });
        } else {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades alpha back to 1 over 100 ms and sets VISIBLE when the fade ends; below Jelly Bean it
     * switches at once.
     */
    public void showView(final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.animate().alpha(1.0f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            v.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }


    public void resetUndoRedoIcon() {


        // INVISIBLE rather than GONE, so the row keeps its space in the layout.
        ll_eraser_undo_redo.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onBackPressed() {
        // Leaving by back sets no result, so the caller receives the default cancelled result.
        super.onBackPressed();
    }


    /**
     * Returns a bitmap of exactly the requested width and height, holding the original
     * scaled to fit inside it with its aspect ratio kept and centered on a transparent background.
     *
     * @param originalBitmap
     * @param reqWidth:      Width of the result
     * @param reqHeight:     Height of the result
     * @return
     */
    public Bitmap scaleBitmap(Bitmap originalBitmap, int reqWidth, int reqHeight) {
        Debug.v(TAG, "MaxWidth and MaxHeight are " + reqWidth + "--" + reqHeight);
        Debug.v(TAG, "bmWidth and bmHeight are " + originalBitmap.getWidth() + "--" + originalBitmap.getHeight());

        int bmWidth = originalBitmap.getWidth();
        int bmHeight = originalBitmap.getHeight();

        // Tries fitting to the width first and falls back to fitting the height if that overflows.
        float widthNormalizer = (float) reqWidth / (float) bmWidth;
        float heightNormalizer = (float) reqHeight / (float) bmHeight;
        Bitmap modifiedScaledBitmap = null;

        // For a 400x200 bitmap into 300x300, the width factor 0.75 gives 300x150, which fits; for
        // 200x400, the width factor 1.5 gives 300x600, which overflows, so the height factor 0.75
        // gives 150x300.
        int finalWidth = (int) Math.floor(bmWidth * widthNormalizer);
        int finalHeight = (int) Math.floor(bmHeight * widthNormalizer);

        if (finalWidth > reqWidth || finalHeight > reqHeight) {

            finalWidth = (int) Math.floor(bmWidth * heightNormalizer);
            finalHeight = (int) Math.floor(bmHeight * heightNormalizer);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, finalWidth, finalHeight, true);

        // ARGB_8888 keeps an alpha channel, so the margins around the scaled image can stay
        // transparent.
        modifiedScaledBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(modifiedScaledBitmap);

        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        float left, top;
        float aspectRatioScaledBitmap = scaledBitmap.getWidth() / (float) scaledBitmap.getHeight();
        float aspectRatioDestinationBitmap = reqWidth / (float) reqHeight;

        // A wider source sits flush left and is centred vertically, a taller one sits flush top
        // and is centred horizontally: 300x150 in 300x300 gives left 0 and top 75, and 150x300
        // gives left 75 and top 0.
        if (aspectRatioScaledBitmap >= aspectRatioDestinationBitmap) {
            left = 0;
        } else {
            left = (reqWidth - finalWidth) / 2.0f;
        }

        if (aspectRatioScaledBitmap < aspectRatioDestinationBitmap) {
            top = 0;

        } else {
            top = (reqHeight - finalHeight) / 2.0f;

        }

        canvas.drawBitmap(scaledBitmap, left, top, null);

        return modifiedScaledBitmap;
    }

    /**
     * The view argument is ignored; only frm_prop is toggled.
     */
    public void hideAllView(View view) {
        frm_prop.setVisibility(View.GONE);
    }

    public void showAllView(View view) {
        frm_prop.setVisibility(View.VISIBLE);
    }


    /**
     * Enables each control by attaching mOnClickListener with a white icon and disables it by
     * removing the listener with the disabled tint. Undo needs recorded paths, redo needs undone
     * paths, and reset needs either one; when both counts are 0, all three are inactive.
     */
    public void checkForUndoRedoImage() {

        if (paintingImageView.getPathsSize() > 0) {
            img_undo.setColorFilter(getResources().getColor(R.color.white));
            ll_img_undo.setOnClickListener(mOnClickListener);
        } else {
            img_undo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            ll_img_undo.setOnClickListener(null);
        }

        if (paintingImageView.getUndonePathsSize() > 0) {
            img_redo.setColorFilter(getResources().getColor(R.color.white));
            ll_img_redo.setOnClickListener(mOnClickListener);
        } else {
            img_redo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            ll_img_redo.setOnClickListener(null);
        }

        if (paintingImageView.getPathsSize() > 0 || paintingImageView.getUndonePathsSize() > 0) {
            img_reset.setColorFilter(getResources().getColor(R.color.white));
            ll_img_reset.setOnClickListener(mOnClickListener);
        } else {
            img_reset.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            ll_img_reset.setOnClickListener(null);
        }

        Debug.d(TAG, "imageArray.size()==> " + paintingImageView.getPathsSize());
        Debug.d(TAG, "imageArrayRedo.size()==> " + paintingImageView.getUndonePathsSize());

    }

}
