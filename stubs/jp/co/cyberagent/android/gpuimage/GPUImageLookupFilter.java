/*
 * Stand-in for the GPUImage library's lookup filter (the library's 1.x is not served, and its
 * OpenGL renderer cannot run under Robolectric). It holds the lookup table: an image of 8 x 8
 * tiles, one per blue level, each tile mapping red (x) and green (y); the tile size is taken from
 * the image, so 512 x 512 tables and small ones both work.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter {

    private Bitmap lookup;

    public void setBitmap(Bitmap bitmap) {
        lookup = bitmap;
    }

    /** Applies the table to every pixel of source on the CPU; alpha is kept. */
    Bitmap apply(Bitmap source) {
        if (lookup == null) {
            return source;
        }
        int tile = Math.min(lookup.getWidth(), lookup.getHeight()) / 8;
        int[] table = new int[lookup.getWidth() * lookup.getHeight()];
        lookup.getPixels(table, 0, lookup.getWidth(), 0, 0, lookup.getWidth(), lookup.getHeight());
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int blue = Math.round((c & 0xFF) * 63 / 255f);
            int x = (blue % 8) * tile + Math.round(((c >> 16) & 0xFF) * (tile - 1) / 255f);
            int y = (blue / 8) * tile + Math.round(((c >> 8) & 0xFF) * (tile - 1) / 255f);
            pixels[i] = (c & 0xFF000000) | (table[y * lookup.getWidth() + x] & 0x00FFFFFF);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
