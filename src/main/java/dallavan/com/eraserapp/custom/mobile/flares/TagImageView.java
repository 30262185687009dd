/*
 * Finds the rectangle, in view coordinates, that the drawable covers by mapping its intrinsic
 * bounds through the image matrix and shifting by the padding.
 */
package dallavan.com.eraserapp.custom.mobile.flares;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that reports where in it the image is drawn.
 */
public class TagImageView extends ImageView {

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectF getDrawImageRect() {
        RectF rect = new RectF();
        Drawable drawable = getDrawable();
        // With no drawable the result is an empty rect at 0,0.
        if (drawable == null) return rect;
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix works inside the padded content area, so the mapped rect is still
        // relative to the padding.
        getImageMatrix().mapRect(rect);
        // Example: a 100 by 50 drawable under a scale of 2 with 10 px left and top padding maps to
        // 10,10 to 210,110.
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
