package dhn.test.android.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON: to be replaced by the blur shape view.
public class BlurShapeImageView extends ImageView {

    public BlurShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShape(int shape) {
    }

    public void setBlurRadius(int radius) {
    }

    public void setFeatherRadius(int radius) {
    }

    public void setMode(int mode) {
    }
}
