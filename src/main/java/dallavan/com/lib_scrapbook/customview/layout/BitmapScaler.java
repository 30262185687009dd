package dallavan.com.lib_scrapbook.customview.layout;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to an exact size.
 */
public class BitmapScaler {

    /**
     * Returns bitmap stretched to width x height, filtered; a null bitmap gives null.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
