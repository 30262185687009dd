package dallavan.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import dallavan.com.lib_filter.filter.gpu.filters.BlendFilter;

/**
 * Shows an image through a filter. The filter is computed on the CPU each time a render is requested.
 */
public class GPUImageView extends ImageView {
    private Bitmap image;
    private BlendFilter filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap image) {
        this.image = image;
        requestRender();
    }

    public void setFilter(BlendFilter filter) {
        this.filter = filter;
    }

    public BlendFilter getFilter() {
        return filter;
    }

    public void requestRender() {
        if (image != null) setImageBitmap(filter == null ? image : filter.apply(image));
    }
}
