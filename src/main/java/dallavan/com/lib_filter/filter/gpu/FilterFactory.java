package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import dallavan.com.lib_filter.filter.callback.BitmapCallback;
import dallavan.com.lib_filter.filter.gpu.filters.BlendFilter;

public class FilterFactory {

    public static BlendFilter createFilter(Context context, PorterDuff.Mode filterType, Bitmap overlay) {
        return new BlendFilter(filterType, overlay);
    }

    /**
     * Renders source through the filter into a new bitmap and hands it to the callback.
     */
    public static void applyFilter(Bitmap source, BlendFilter filter, BitmapCallback callback) {
        callback.onBitmapReady(filter.apply(source));
    }
}
