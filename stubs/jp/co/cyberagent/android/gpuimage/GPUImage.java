/*
 * Stand-in for the GPUImage library's renderer (the library's 1.x is not served, and OpenGL cannot
 * run under Robolectric): it applies the set filter on the CPU. Only what DashActivity calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return filter == null ? image : filter.apply(image);
    }
}
