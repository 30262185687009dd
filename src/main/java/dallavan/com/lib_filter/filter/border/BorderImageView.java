/*
 * Draws the image like a plain ImageView. While showBorder is on, it then draws an optional border
 * bitmap stretched to the view bounds and a stroked rectangle on top. The colour, width and bitmap
 * setters only store values, and only setShowBorder redraws, so the others take effect at the next
 * draw.
 */
package dallavan.com.lib_filter.filter.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that can frame its image: a line in the border colour and, if set, a border bitmap
 * stretched over the view.
 */
public class BorderImageView extends ImageView {
    private boolean showBorder;
    /**
     * Until setBorderColor is called this is 0, a fully transparent colour, so the line does not
     * show.
     */
    private int borderColor;
    private int borderWidth = 1;
    private boolean useBorderBitmap;
    private Bitmap borderBitmap;
    private Paint paint = new Paint();

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /**
     * Width in dp.
     */
    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    public void setBorderBitmap(boolean use, Bitmap bitmap) {
        useBorderBitmap = use;
        borderBitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showBorder) return;
        if (useBorderBitmap && borderBitmap != null) {
            // A null source rect uses the whole bitmap, which is scaled to the full view.
            canvas.drawBitmap(borderBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        // Converted from dp on each draw: width 2 at density 3 is a 6 px stroke.
        float stroke = borderWidth * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so the whole line falls inside the view; a stroke centred on
        // the edge would lose its outer half to clipping.
        canvas.drawRect(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2, paint);
    }
}
