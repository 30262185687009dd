/*
 * Paints a bitmap at its own pixel size from the canvas origin, using a filtering, anti-aliased
 * paint whose alpha and color filter callers can change. Width, height and the source rectangle
 * are fixed from the constructor's bitmap, and both intrinsic and minimum sizes report that size.
 */
package dallavan.com.eraserapp.custom.mobile.zoom.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ZoomBitmapDrawable extends Drawable implements BitmapProvider {

    protected Bitmap bitmap;

    protected int width;
    protected int height;

    protected Paint paint;

    protected Rect srcRect;
    protected RectF dstRect;
    protected PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private float offsetX = 0;
    private float offsetY = 0;

    public ZoomBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;


        // A null bitmap gives a zero size, so layout sees an empty drawable and draw paints
        // nothing.
        if (this.bitmap != null) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        } else {
            width = 0;
            height = 0;
        }

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        srcRect = new Rect(0, 0, width, height);
        dstRect = new RectF(srcRect);

    }

    /**
     * Replaces only the bitmap, so the reported size and the drawn region still follow the first
     * bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Decodes the whole stream without reading the resources argument. A stream that cannot be
     * decoded yields the empty, zero-size drawable.
     */
    public ZoomBitmapDrawable(Resources res, InputStream is) {
        this(BitmapFactory.decodeStream(is));
    }

    /**
     * Uses the same rectangle as source and destination, so the bitmap is copied one to one into
     * the top-left of the canvas.
     */
    public void draw(Canvas canvas) {
        if (bitmap != null)
            canvas.drawBitmap(bitmap, srcRect, srcRect, paint);
    }
    public void setOffset(float offX, float offY){
        offsetX = offX;
        offsetY = offY;
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public int getIntrinsicWidth() {
        return width;
    }

    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Invalidates so the host view redraws with the new smoothing setting.
     */
    public void setAntiAlias(boolean aa) {
        paint.setAntiAlias(aa);
        invalidateSelf();
    }

    public Paint getPaint() {
        return paint;
    }
}
