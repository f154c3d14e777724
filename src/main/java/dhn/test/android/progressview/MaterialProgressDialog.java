/*
 * Wraps one indeterminate ProgressBar in a Dialog with no title and a transparent window
 * background, so only the spinner shows; setColor tints it.
 */
package dhn.test.android.progressview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A borderless, not cancelable dialog holding one spinning progress indicator in the given colour.
 */
public class MaterialProgressDialog extends Dialog {

    private final ProgressBar progressBar;

    public MaterialProgressDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView, since requesting a feature after
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
        // Back presses and outside touches leave it open; only code can dismiss it.
        setCancelable(false);
    }

    public void setColor(int color) {
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
