/*
 * Loads the photo and the sticker at full resolution through the image loader, shows them in two
 * image views and lets the sticker view be dragged. The two loads may finish in either order, and
 * loaded hides the progress dialog once both bitmaps are set. On save, shownRect finds where each
 * picture is drawn, the sticker's rectangle is scaled into photo pixels, and the sticker is drawn
 * onto a mutable copy of the photo. The result is stored through Utils.SaveFinalEffectImage, named
 * by the history size. Its path leaves in the ACTION_DASH broadcast before the screen closes.
 */
package dhn.test.com.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

/**
 * Places one sticker ("sticker_path") over the photo (Constant.image_path). The sticker starts in
 * the middle and follows a drag. Save draws the photo and the sticker into one picture at the
 * photo's own size, stores it as the next history entry and hands its path to DashActivity with
 * the "ACTION_DASH" broadcast ("sticker_path").
 */
public class StickerEditActivity extends LocalBaseActivity {

    private static final String TAG = "StickerEditActivity";
    /** Decodes at full size, so the saved picture keeps the photo's own size. */
    static final DisplayImageOptions FULL_SIZE = new DisplayImageOptions.Builder()
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.NONE)
            .build();
    private String sticker_path, image_path;
    private ImageView iv_photo, iv_sticker;
    private LinearLayout ll_save;
    /**
     * Set by the load callbacks; saveSticker does nothing until both are non-null.
     */
    private Bitmap photo, sticker;

    /** Raw touch point and sticker position when the drag began. */
    private float downX, downY, startX, startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_edit);

        Intent intent = getIntent();
        // Both extras are required; without either one the screen closes before any view is wired.
        if (intent == null || !intent.hasExtra("sticker_path") || !intent.hasExtra(Constant.image_path)) {
            Debug.e(TAG, "onCreate: sticker_path or image_path missing");
            finish();
            return;
        }
        sticker_path = intent.getStringExtra("sticker_path");
        image_path = intent.getStringExtra(Constant.image_path);
        Debug.e(TAG, "onCreate: sticker " + sticker_path + " photo " + image_path);

        iv_photo = findViewById(R.id.iv_photo);
        iv_sticker = findViewById(R.id.iv_sticker);
        ll_save = findViewById(R.id.ll_save);

        iv_sticker.setOnTouchListener(dragListener);
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSticker();
            }
        });

        // Stays up until both loads succeed; a failure of either load hides it, and save then does
        // nothing.
        setProgress(true, getResources().getColor(R.color.colorPrimary));
        // loadImage decodes without a target view, so the bitmap is not shrunk to a view's size.
        imageLoader.loadImage(image_path, FULL_SIZE, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                photo = loadedImage;
                iv_photo.setImageBitmap(loadedImage);
                loaded();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Debug.e(TAG, "photo not loaded: " + imageUri);
                setProgress(false, getResources().getColor(R.color.colorPrimary));
            }
        });
        imageLoader.loadImage(sticker_path, FULL_SIZE, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                sticker = loadedImage;
                iv_sticker.setImageBitmap(loadedImage);
                loaded();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Debug.e(TAG, "sticker not loaded: " + imageUri);
                setProgress(false, getResources().getColor(R.color.colorPrimary));
            }
        });
    }

    /**
     * Called by each success callback; only the later of the two completions hides the dialog.
     */
    private void loaded() {
        if (photo != null && sticker != null) {
            setProgress(false, getResources().getColor(R.color.colorPrimary));
        }
    }

    private final View.OnTouchListener dragListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are relative to the screen, so they do not shift as the view
                    // itself moves during the drag.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The view moves by the finger's total travel since the down event: a down at
                    // raw x 100 that is now at 160, with the view first at x 40, puts the view at
                    // 100.
                    v.setX(startX + event.getRawX() - downX);
                    v.setY(startY + event.getRawY() - downY);
                    return true;
                default:
                    // Consuming every event keeps the rest of the gesture coming to this view.
                    return true;
            }
        }
    };

    private void saveSticker() {
        // A tap on save before both pictures have loaded does nothing.
        if (photo == null || sticker == null) {
            Debug.e(TAG, "saveSticker: pictures not loaded yet");
            return;
        }
        RectF photoRect = shownRect(iv_photo);
        RectF stickerRect = shownRect(iv_sticker);
        // An empty photo rectangle would mean dividing by zero in the scale factors below.
        if (photoRect == null || stickerRect == null || photoRect.isEmpty()) {
            Debug.e(TAG, "saveSticker: not laid out yet");
            return;
        }
        // View coordinates to photo pixels.
        float sx = photo.getWidth() / photoRect.width();
        // Shown size to bitmap size, e.g. a 2000 px wide photo drawn 500 px wide gives 4; each
        // axis has its own factor.
        float sy = photo.getHeight() / photoRect.height();
        // Sticker edges are taken relative to the photo's top-left and scaled: a left edge 120 px
        // right of the photo's with sx 4 lands at x 480. Any part outside the photo falls off the
        // canvas.
        RectF dest = new RectF((stickerRect.left - photoRect.left) * sx, (stickerRect.top - photoRect.top) * sy,
                (stickerRect.right - photoRect.left) * sx, (stickerRect.bottom - photoRect.top) * sy);
        Debug.e(TAG, "saveSticker: photo " + photo.getWidth() + "x" + photo.getHeight() + " sticker at " + dest);

        // Loaded bitmaps may be immutable, and a Canvas needs a mutable one, so the drawing goes
        // onto a copy and photo itself stays unchanged.
        Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // A null source rectangle takes the whole sticker and stretches it into dest; filtering
        // smooths that scaling.
        canvas.drawBitmap(sticker, null, dest, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Named by the current history size, so with three entries in imageArray the file is
        // temp/3.png.
        String result = Utils.SaveFinalEffectImage(getActivity(), bitmap, String.valueOf(imageArray.size()));
        if (result == null) {
            alert.showAlertToast(getActivity(), getString(R.string.failed_to_save));
            return;
        }
        Intent intent = new Intent("ACTION_DASH");
        intent.putExtra("sticker_path", result);
        sendBroadcast(intent);
        finish();
    }

    /** Where the view draws its picture, in the coordinates of the frame holding both views. */
    static RectF shownRect(ImageView view) {
        // No drawable means no picture to measure, and saveSticker stops on the null.
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix maps the drawable's intrinsic bounds to where they are drawn inside the
        // view, including the scale type's scaling and centring.
        view.getImageMatrix().mapRect(rect);
        // getX and getY include the offset that dragging sets, so the sticker rectangle follows
        // its dragged position.
        rect.offset(view.getX() + view.getPaddingLeft(), view.getY() + view.getPaddingTop());
        return rect;
    }
}
