package dhn.test.android.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON: to be replaced by the blur brush view.
public class PaintingImageView extends ImageView {
    public boolean isEraser;

    public PaintingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlur(boolean blur) {
    }

    public void setIsDraw(boolean draw) {
    }

    public void setPixelAndBlurRadius(int radius) {
    }

    public void setBrushSize(int size) {
    }

    public void setFeatherRadius(int radius) {
    }

    public void setShowCircle(boolean show) {
    }

    public void setEraser(boolean eraser) {
        isEraser = eraser;
    }

    public void onClickUndo() {
    }

    public void onClickRedo() {
    }

    public void onClickReset() {
    }

    public int getPathsSize() {
        return 0;
    }

    public int getUndonePathsSize() {
        return 0;
    }
}
