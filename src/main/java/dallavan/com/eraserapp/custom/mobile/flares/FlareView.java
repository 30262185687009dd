/*
 * Stacks a list of flare bitmaps, each stretched to the full view, under one shared alpha, both on
 * screen in onDraw and into an offscreen bitmap in getFlareBitmap. Both paths go through
 * drawFlares, so the exported bitmap matches what is shown. Setters redraw at once, and a size
 * listener hears each layout size change.
 */
package dallavan.com.eraserapp.custom.mobile.flares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the layers of one flare group stretched over the view, at the group alpha (0 to 100).
 */
public class FlareView extends View {
    /**
     * Starts empty, so the view draws nothing until setFlareGroup is called.
     */
    private List<Bitmap> flares = new ArrayList<>();
    /**
     * Kept on a 0 to 100 scale and turned into the paint's 0 to 255 alpha only when drawing.
     */
    private int groupAlpha = 100;
    /**
     * FILTER_BITMAP_FLAG smooths the bitmaps as they are stretched to the view's size.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private OnSizeChangedListener sizeChangedListener;

    public FlareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlareGroup(List<Bitmap> flares) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show on the
        // next draw.
        this.flares = flares;
        invalidate();
    }

    public void setGroupAlpha(int alpha) {
        groupAlpha = alpha;
        invalidate();
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Called after the view's own handling, with the new and old sizes passed through
        // unchanged.
        if (sizeChangedListener != null) sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFlares(canvas, getWidth(), getHeight());
    }

    private void drawFlares(Canvas canvas, int width, int height) {
        // Integer maths maps 0 to 100 onto 0 to 255; for example 50 gives 50 * 255 / 100 = 127
        // after the division drops the fraction.
        paint.setAlpha(groupAlpha * 255 / 100);
        for (Bitmap flare : flares) {
            // A null source rect takes the whole bitmap, and the destination rect is the full
            // width and height, so each layer is stretched to fill, ignoring its aspect ratio;
            // later layers draw over earlier ones.
            canvas.drawBitmap(flare, null, new Rect(0, 0, width, height), paint);
        }
    }

    /**
     * The flares as drawn, at the view's size; null before the view has a size.
     */
    public Bitmap getFlareBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) return null;
        // ARGB_8888 keeps the alpha of the layers, so transparent parts stay transparent in the
        // result.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawFlares(new Canvas(bitmap), getWidth(), getHeight());
        return bitmap;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
