package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.PorterDuff;

/**
 * A filter entry whose asset image is blended over the photo with the given mode.
 */
public class BitmapFilterRes extends FilterRes {
    private PorterDuff.Mode filterType;

    public BitmapFilterRes(Context context, String name, String assetPath, PorterDuff.Mode filterType) {
        super(context, name, assetPath);
        this.filterType = filterType;
    }

    public PorterDuff.Mode getFilterType() {
        return filterType;
    }
}
