package dallavan.com.eraserapp.custom.mobile.zoom.drawable;

import android.graphics.Bitmap;

/**
 * Gives access to the Bitmap behind a drawable.
 */
public interface BitmapProvider {

    /**
     * @return the {@link Bitmap} of the drawable, or null if not available
     */
    Bitmap getBitmap();
}
