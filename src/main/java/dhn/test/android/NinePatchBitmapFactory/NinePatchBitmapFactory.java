package dhn.test.android.NinePatchBitmapFactory;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Builds a NinePatchDrawable from a raw nine-patch image (one that was not compiled by aapt): the
 * black pixels of its 1-px top edge say which columns stretch, those of its left edge which rows
 * stretch. The drawable holds the image without its marker edge.
 */
public class NinePatchBitmapFactory {

    private static final int NO_COLOR = 0x00000001;

    public static NinePatchDrawable createNinePatchDrawable(Resources res, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        ArrayList<Integer> xDivs = new ArrayList<>(), yDivs = new ArrayList<>();
        for (int x = 1; x < w - 1; x++) {
            collect(xDivs, x - 1, isMarker(bitmap.getPixel(x, 0)), x == w - 2);
        }
        for (int y = 1; y < h - 1; y++) {
            collect(yDivs, y - 1, isMarker(bitmap.getPixel(0, y)), y == h - 2);
        }
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        if (xDivs.isEmpty()) {
            xDivs.add(0);
            xDivs.add(content.getWidth());
        }
        if (yDivs.isEmpty()) {
            yDivs.add(0);
            yDivs.add(content.getHeight());
        }
        return new NinePatchDrawable(res, content, chunk(xDivs, yDivs), new Rect(), null);
    }

    private static boolean isMarker(int pixel) {
        return Color.alpha(pixel) == 255 && (pixel & 0x00FFFFFF) == 0;
    }

    /** Adds the start of a run of markers, and its end when the run stops or the edge ends. */
    private static void collect(ArrayList<Integer> divs, int pos, boolean marker, boolean last) {
        boolean inRun = divs.size() % 2 == 1;
        if (marker && !inRun) {
            divs.add(pos);
            if (last) {
                divs.add(pos + 1);
            }
        } else if (!marker && inRun) {
            divs.add(pos);
        } else if (marker && last) {
            divs.add(pos + 1);
        }
    }

    /** The serialized Res_png_9patch chunk that NinePatch reads. */
    private static byte[] chunk(ArrayList<Integer> xDivs, ArrayList<Integer> yDivs) {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) colors);
        buffer.putInt(0);
        buffer.putInt(0);
        for (int i = 0; i < 4; i++) {
            buffer.putInt(0);
        }
        buffer.putInt(0);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
