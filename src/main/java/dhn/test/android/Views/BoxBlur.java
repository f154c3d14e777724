package dhn.test.android.Views;

import android.graphics.Bitmap;

/**
 * The CPU blur both blur views use: three box passes across and three down, which come close to a
 * Gaussian. The colours are blurred premultiplied by their alpha, so a transparent pixel does not
 * darken its neighbours, and the edges repeat the border pixel.
 */
public class BoxBlur {

    private static final int PASSES = 3;

    /**
     * Returns a blurred ARGB_8888 copy of source; the source is left as it is. Three passes of a
     * box of radius r reach 3r pixels, so the box radius is radius / 3 (at least 1). Example:
     * radius 25 gives boxes of radius 8, which reach 24 pixels. A radius below 1 gives a plain
     * copy.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int box = Math.max(1, radius / PASSES);
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);

        // One plane per channel: alpha, then red, green and blue premultiplied by alpha.
        int[][] planes = new int[4][w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            planes[0][i] = a;
            planes[1][i] = ((p >> 16) & 0xFF) * a / 255;
            planes[2][i] = ((p >> 8) & 0xFF) * a / 255;
            planes[3][i] = (p & 0xFF) * a / 255;
        }

        int[] line = new int[Math.max(w, h)];
        for (int[] plane : planes) {
            for (int pass = 0; pass < PASSES; pass++) {
                for (int y = 0; y < h; y++) {
                    boxLine(plane, y * w, 1, w, box, line);
                }
                for (int x = 0; x < w; x++) {
                    boxLine(plane, x, w, h, box, line);
                }
            }
        }

        for (int i = 0; i < pixels.length; i++) {
            int a = planes[0][i];
            int r = 0, g = 0, b = 0;
            if (a > 0) {
                r = Math.min(255, planes[1][i] * 255 / a);
                g = Math.min(255, planes[2][i] * 255 / a);
                b = Math.min(255, planes[3][i] * 255 / a);
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Replaces each of the count values from start (step apart) by the rounded mean of the values
     * within box places of it, with the ends repeated past the edges. A running sum keeps it one
     * addition and one subtraction per value.
     */
    private static void boxLine(int[] plane, int start, int step, int count, int box, int[] line) {
        for (int i = 0; i < count; i++) {
            line[i] = plane[start + i * step];
        }
        int size = 2 * box + 1;
        int sum = 0;
        for (int i = -box; i <= box; i++) {
            sum += line[Math.min(count - 1, Math.max(0, i))];
        }
        for (int i = 0; i < count; i++) {
            plane[start + i * step] = (sum + size / 2) / size;
            sum += line[Math.min(count - 1, i + box + 1)] - line[Math.max(0, i - box)];
        }
    }
}
