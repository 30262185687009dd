package dallavan.com.lib_scrapbook.blur;

import android.graphics.Bitmap;

/**
 * Box blur run three times over rows and columns, which comes close to a gaussian blur.
 */
public class BlurUtil {

    /**
     * Blurs by radius pixels. With canReuseInBitmap the result is written into bitmap itself
     * (which must be mutable); otherwise into a copy. A radius below 1 leaves the pixels as they are.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        Bitmap out = canReuseInBitmap && bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return out;
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        out.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pix, h, w, radius, w, 1);
        }
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each line of src along one axis (step between pixels, stride between lines) into dst,
     * clamping at the edges.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lines, int r, int step, int stride) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[base + Math.min(len - 1, Math.max(0, i)) * step];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int in = src[base + Math.min(len - 1, i + r + 1) * step];
                int old = src[base + Math.max(0, i - r) * step];
                a += (in >>> 24) - (old >>> 24);
                red += ((in >> 16) & 0xff) - ((old >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((old >> 8) & 0xff);
                b += (in & 0xff) - (old & 0xff);
            }
        }
    }
}
