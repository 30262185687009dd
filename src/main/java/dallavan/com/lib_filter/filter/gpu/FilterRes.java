package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import dallavan.com.lib_scrapbook.bitmap.ImageResources;

/**
 * One entry of a filter list: its name and the asset image it shows.
 */
public class FilterRes {
    protected Context context;
    private String name;
    private String assetPath;

    public FilterRes(Context context, String name, String assetPath) {
        this.context = context;
        this.name = name;
        this.assetPath = assetPath;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return ImageResources.loadBitmap(context.getResources(), assetPath);
    }
}
