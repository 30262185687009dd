/*
 * Receives a bitmap once it is ready, such as a filtered render.
 */
package dallavan.com.lib_filter.filter.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
