package dhn.test.android.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import dhn.test.android.utils.Debug;

/**
 * Blur brush. The view shows its bitmap as a plain ImageView does, and over it a blurred copy of
 * the same bitmap wherever a finger stroke has passed. Eraser strokes take the blur away again, so
 * the sharp picture shows there. Strokes are kept in picture pixels, with the brush size, feather
 * and eraser flag they were drawn with, so undo and redo replay them exactly.
 */
public class PaintingImageView extends ImageView {

    private String TAG = getClass().getSimpleName();

    public boolean isEraser;

    private boolean isDraw, isBlur, showCircle = true, fingerDown;
    private int blurRadius = 25, brushSize = 50, featherRadius = 1;
    private float touchX, touchY;

    private final ArrayList<Stroke> paths = new ArrayList<>();
    private final ArrayList<Stroke> undonePaths = new ArrayList<>();
    private Stroke current;

    /** The blurred copy, and the bitmap and radius it was made from. */
    private Bitmap blurred, blurSource;
    private int blurredRadius;
    /** The blurred copy cut down to the strokes, rebuilt when dirty. */
    private Bitmap layer;
    private boolean layerDirty = true;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static class Stroke {
        final Path path = new Path();
        final float width, feather;
        final boolean eraser;

        Stroke(float width, float feather, boolean eraser) {
            this.width = width;
            this.feather = feather;
            this.eraser = eraser;
        }
    }

    public PaintingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2);
        circlePaint.setColor(Color.WHITE);
    }

    public void setBlur(boolean blur) {
        isBlur = blur;
    }

    public void setIsDraw(boolean draw) {
        isDraw = draw;
    }

    /** Sets the blur radius of the blurred copy, in picture pixels, and makes the copy again. */
    public void setPixelAndBlurRadius(int radius) {
        Debug.e(TAG, "setPixelAndBlurRadius: " + radius);
        blurRadius = radius;
        Bitmap sharp = getBitmap(this);
        if (sharp != null) {
            blurredFor(sharp);
        }
    }

    /** The stroke width in view pixels; the circle shows it. */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    /** How far the edge of the next strokes is softened, in view pixels. */
    public void setFeatherRadius(int radius) {
        featherRadius = radius;
    }

    public void setShowCircle(boolean show) {
        showCircle = show;
    }

    public void setEraser(boolean eraser) {
        isEraser = eraser;
    }

    public void onClickUndo() {
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            changed();
        }
        Debug.d(TAG, "onClickUndo: paths " + paths.size() + " undone " + undonePaths.size());
    }

    public void onClickRedo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            changed();
        }
        Debug.d(TAG, "onClickRedo: paths " + paths.size() + " undone " + undonePaths.size());
    }

    /** Drops every stroke, undone ones too, so the sharp picture shows again. */
    public void onClickReset() {
        paths.clear();
        undonePaths.clear();
        changed();
    }

    public int getPathsSize() {
        return paths.size();
    }

    public int getUndonePathsSize() {
        return undonePaths.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bitmap sharp = getBitmap(this);
        if (!isDraw || sharp == null) {
            return false;
        }
        Matrix toView = bitmapToView(this, sharp);
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        float scale = toView.mapRadius(1f);
        touchX = event.getX();
        touchY = event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke clears the redo list. moveTo and lineTo to the same point give a
                // round dot for a tap.
                current = new Stroke(brushSize / scale, featherRadius / scale, isEraser);
                current.path.moveTo(point[0], point[1]);
                current.path.lineTo(point[0], point[1]);
                paths.add(current);
                undonePaths.clear();
                fingerDown = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                }
                current = null;
                fingerDown = false;
                break;
        }
        changed();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap sharp = getBitmap(this);
        if (sharp != null && isBlur && paths.size() > 0) {
            canvas.drawBitmap(strokeLayer(sharp), bitmapToView(this, sharp), bitmapPaint);
        }
        if (showCircle && fingerDown) {
            canvas.drawCircle(touchX, touchY, brushSize / 2f, circlePaint);
        }
    }

    private void changed() {
        layerDirty = true;
        invalidate();
    }

    /** The bitmap the view shows, or null. */
    static Bitmap getBitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap == null || bitmap.isRecycled() ? null : bitmap;
        }
        return null;
    }

    private Bitmap blurredFor(Bitmap sharp) {
        if (blurred == null || blurSource != sharp || blurredRadius != blurRadius) {
            blurred = BoxBlur.blur(sharp, blurRadius);
            blurSource = sharp;
            blurredRadius = blurRadius;
            layerDirty = true;
        }
        return blurred;
    }

    /**
     * The strokes drawn as a mask (eraser strokes cut it away again), then the blurred copy kept
     * only where the mask is.
     */
    private Bitmap strokeLayer(Bitmap sharp) {
        Bitmap blur = blurredFor(sharp);
        if (layer == null || layer.getWidth() != sharp.getWidth() || layer.getHeight() != sharp.getHeight()) {
            layer = Bitmap.createBitmap(sharp.getWidth(), sharp.getHeight(), Bitmap.Config.ARGB_8888);
            layerDirty = true;
        }
        if (layerDirty) {
            layer.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(layer);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(Color.WHITE);
            for (Stroke stroke : paths) {
                paint.setStrokeWidth(stroke.width);
                paint.setMaskFilter(stroke.feather > 0 ? new BlurMaskFilter(stroke.feather, BlurMaskFilter.Blur.NORMAL) : null);
                paint.setXfermode(stroke.eraser ? new PorterDuffXfermode(PorterDuff.Mode.DST_OUT) : null);
                canvas.drawPath(stroke.path, paint);
            }
            Paint srcIn = new Paint(Paint.FILTER_BITMAP_FLAG);
            srcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(blur, 0, 0, srcIn);
            layerDirty = false;
        }
        return layer;
    }

    /** Picture pixels to view pixels: the drawable's own scale, then the FIT_CENTER matrix. */
    static Matrix bitmapToView(ImageView view, Bitmap sharp) {
        Drawable drawable = view.getDrawable();
        Matrix matrix = new Matrix();
        matrix.setScale(drawable.getIntrinsicWidth() / (float) sharp.getWidth(),
                drawable.getIntrinsicHeight() / (float) sharp.getHeight());
        matrix.postConcat(view.getImageMatrix());
        matrix.postTranslate(view.getPaddingLeft(), view.getPaddingTop());
        return matrix;
    }
}
