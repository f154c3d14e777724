package dhn.test.android.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import dhn.test.android.utils.Debug;

/**
 * Blur with a focus shape. In focus mode the view shows a blurred copy of its bitmap, and the
 * sharp bitmap only inside the shape: drawable "shape_" + index, whose opaque part is the mask. The
 * shape starts centred on the picture and a drag moves it. In any other mode the view is a plain
 * ImageView.
 */
public class BlurShapeImageView extends ImageView {

    /** The focus mode: sharp inside the shape, blurred outside. */
    public static final int MODE_FOCUS = 2;
    /** The side of the shape's square as a share of the picture's shorter side. */
    private static final float SHAPE_SIDE = 0.8f;

    private String TAG = getClass().getSimpleName();

    private int mode, shape, blurRadius = 25, featherRadius = 1;

    /** The blurred copy, and the bitmap and radius it was made from. */
    private Bitmap blurred, blurSource;
    private int blurredRadius;
    /** The feathered mask, and the shape, side and feather it was made from. */
    private Bitmap mask;
    private int maskShape = -1, maskSide, maskFeather;
    /** The sharp picture cut down to the mask. */
    private Bitmap layer;

    /** The shape's centre in picture pixels, and the bitmap it was centred on. */
    private float centerX, centerY, lastX, lastY;
    private Bitmap centredOn;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BlurShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes drawable shape_&lt;shape&gt; as the mask; an unknown index keeps the current one. */
    public void setShape(int shape) {
        Debug.e(TAG, "setShape: " + shape);
        if (getResources().getIdentifier("shape_" + shape, "drawable", getContext().getPackageName()) != 0) {
            this.shape = shape;
        }
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    /** How far the edge of the mask is softened, in view pixels. */
    public void setFeatherRadius(int radius) {
        featherRadius = radius;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap sharp = PaintingImageView.getBitmap(this);
        if (mode != MODE_FOCUS || sharp == null) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger moves in view pixels, the centre in picture pixels.
                float scale = PaintingImageView.bitmapToView(this, sharp).mapRadius(1f);
                centre(sharp);
                centerX += (event.getX() - lastX) / scale;
                centerY += (event.getY() - lastY) / scale;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap sharp = PaintingImageView.getBitmap(this);
        if (mode != MODE_FOCUS || sharp == null) {
            super.onDraw(canvas);
            return;
        }
        Matrix toView = PaintingImageView.bitmapToView(this, sharp);
        if (blurred == null || blurSource != sharp || blurredRadius != blurRadius) {
            blurred = BoxBlur.blur(sharp, blurRadius);
            blurSource = sharp;
            blurredRadius = blurRadius;
        }
        canvas.drawBitmap(blurred, toView, bitmapPaint);
        canvas.drawBitmap(focusLayer(sharp, toView.mapRadius(1f)), toView, bitmapPaint);
    }

    /** The sharp picture kept only where the mask is, with the mask at the shape's centre. */
    private Bitmap focusLayer(Bitmap sharp, float scale) {
        centre(sharp);
        int side = Math.max(1, Math.round(Math.min(sharp.getWidth(), sharp.getHeight()) * SHAPE_SIDE));
        int feather = Math.round(featherRadius / scale);
        if (mask == null || maskShape != shape || maskSide != side || maskFeather != feather) {
            mask = featheredMask(side, feather);
            maskShape = shape;
            maskSide = side;
            maskFeather = feather;
        }
        if (layer == null || layer.getWidth() != sharp.getWidth() || layer.getHeight() != sharp.getHeight()) {
            layer = Bitmap.createBitmap(sharp.getWidth(), sharp.getHeight(), Bitmap.Config.ARGB_8888);
        }
        layer.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(layer);
        canvas.drawBitmap(mask, centerX - mask.getWidth() / 2f, centerY - mask.getHeight() / 2f, null);
        Paint srcIn = new Paint(Paint.FILTER_BITMAP_FLAG);
        srcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sharp, 0, 0, srcIn);
        return layer;
    }

    /** The shape scaled to side x side, with a margin of feather all round, blurred by feather. */
    private Bitmap featheredMask(int side, int feather) {
        int id = getResources().getIdentifier("shape_" + shape, "drawable", getContext().getPackageName());
        Bitmap drawable = BitmapFactory.decodeResource(getResources(), id);
        Bitmap result = Bitmap.createBitmap(side + 2 * feather, side + 2 * feather, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(Bitmap.createScaledBitmap(drawable, side, side, true), feather, feather, null);
        return feather > 0 ? BoxBlur.blur(result, feather) : result;
    }

    /** Puts the shape at the picture's centre the first time, and again for a new bitmap. */
    private void centre(Bitmap sharp) {
        if (centredOn != sharp) {
            centerX = sharp.getWidth() / 2f;
            centerY = sharp.getHeight() / 2f;
            centredOn = sharp;
        }
    }
}
