/*
 * Reads the photo path from the starting intent and closes at once without it, then loads the
 * photo asynchronously into the image view while a progress indicator shows. The loaded bitmap is
 * kept in photo, and the save button needs it, the field's text layout and the photo's shown
 * rectangle before it draws anything. Saving maps the field's on-screen line start and baseline
 * into photo pixels, using the ratio of bitmap size to shown size. It then draws the text on a
 * mutable copy of the photo and passes the written file's path back to the caller.
 */
package dhn.test.com.photosuit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

/**
 * Writes a line of text on the photo (Constant.image_path). The text field lies over the middle
 * of the photo. Save draws the typed text where it is shown, at the photo's own size, stores the
 * picture as the next history entry and returns RESULT_OK with its path as "text_path". Empty
 * text returns nothing: a toast says so and the screen stays.
 */
public class TextActivity extends LocalBaseActivity {

    private static final String TAG = "TextActivity";
    private String image_path;
    private ImageView iv_photo;
    private EditText et_text;
    private LinearLayout ll_save;
    /**
     * Set only by a successful load, so it stays null if loading fails and saveText then only
     * logs.
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        Intent intent = getIntent();
        // The early return keeps the rest of onCreate from running on an activity that is already
        // finishing.
        if (intent == null || !intent.hasExtra(Constant.image_path)) {
            Debug.e(TAG, "onCreate: image_path missing");
            finish();
            return;
        }
        image_path = intent.getStringExtra(Constant.image_path);
        Debug.e(TAG, "onCreate: photo " + image_path);

        iv_photo = findViewById(R.id.iv_photo);
        et_text = findViewById(R.id.et_text);
        ll_save = findViewById(R.id.ll_save);
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveText();
            }
        });

        // Whichever load callback fires turns the indicator off again.
        setProgress(true, getResources().getColor(R.color.colorPrimary));
        imageLoader.loadImage(image_path, StickerEditActivity.FULL_SIZE, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Kept so saveText can draw at the photo's own resolution rather than the view's.
                photo = loadedImage;
                iv_photo.setImageBitmap(loadedImage);
                setProgress(false, getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Debug.e(TAG, "photo not loaded: " + imageUri);
                setProgress(false, getResources().getColor(R.color.colorPrimary));
            }
        });
    }

    private void saveText() {
        String text = et_text.getText().toString();
        // Trimming only decides emptiness, so whitespace alone counts as empty, but the untrimmed
        // text is what gets drawn.
        if (text.trim().length() == 0) {
            alert.showAlertToast(getActivity(), getString(R.string.text_empty));
            return;
        }
        // getLayout returns null until the field has been laid out, hence the null check below.
        Layout layout = et_text.getLayout();
        // Where the photo is shown, in the coordinates of the frame holding it and the field.
        RectF photoRect = StickerEditActivity.shownRect(iv_photo);
        if (photo == null || photoRect == null || layout == null) {
            Debug.e(TAG, "saveText: photo or text not shown yet");
            return;
        }
        // An empty rectangle would divide by zero width or height below and give infinite scale
        // factors.
        if (photoRect.isEmpty()) {
            Debug.e(TAG, "saveText: not laid out yet");
            return;
        }
        // Photo pixels per shown pixel on each axis; e.g. a 1200 x 900 photo shown as 400 x 300
        // gives sx = sy = 3.
        float sx = photo.getWidth() / photoRect.width();
        float sy = photo.getHeight() / photoRect.height();

        // Start and baseline of the shown line, mapped to photo pixels.
        float x = et_text.getX() + et_text.getTotalPaddingLeft() - et_text.getScrollX() + layout.getLineLeft(0);
        float y = et_text.getY() + et_text.getTotalPaddingTop() - et_text.getScrollY() + layout.getLineBaseline(0);
        // Copying the field's paint keeps its typeface and style; scaling the size by sy keeps the
        // text the same height relative to the photo as on screen.
        TextPaint paint = new TextPaint(et_text.getPaint());
        paint.setColor(et_text.getCurrentTextColor());
        paint.setTextSize(et_text.getTextSize() * sy);

        // Canvas needs a mutable bitmap; copying with true gives one and leaves photo itself
        // unchanged.
        Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // Subtracting the photo's shown origin gives an offset within the photo before scaling;
        // e.g. a point 100 shown pixels right of the photo's left edge with sx = 3 lands at x =
        // 300.
        canvas.drawText(text, (x - photoRect.left) * sx, (y - photoRect.top) * sy, paint);
        Debug.e(TAG, "saveText: \"" + text + "\" on " + photo.getWidth() + "x" + photo.getHeight());

        // The file is named after the current history size; a null result means it was not
        // written, so the screen stays open after the toast.
        String result = Utils.SaveFinalEffectImage(getActivity(), bitmap, String.valueOf(imageArray.size()));
        if (result == null) {
            alert.showAlertToast(getActivity(), getString(R.string.failed_to_save));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text_path", result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
