package dallavan.com.eraserapp.custom.mobile.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import dallavan.com.eraserapp.ads.AppConfig;
import dallavan.com.eraserapp.custom.mobile.square.BitmapCache;
import dallavan.com.lib_scrapbook.bitmap.ImageResources;

/**
 * Shows a photo blurred everywhere except inside a shape in its middle. Shapes are the masks of
 * AppConfig.blurShapes, counted from 1; the intensity runs from 0 to 100.
 */
public class BlurShapeView extends View {
    /**
     * The shape's side as a part of the photo's shorter side.
     */
    public static final float SHAPE_SIZE = 0.7f;

    private BitmapCache blurCache = new BitmapCache();
    private Bitmap bitmap;
    private Bitmap blurred;
    private Bitmap shape;
    private float scale = 1f;
    private int intensity = 70;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public BlurShapeView(Context context) {
        super(context);
    }

    public void setShape(int shapeNumber) {
        shape = ImageResources.loadBitmap(getResources(), AppConfig.blurShapes.get(shapeNumber - 1));
        invalidate();
    }

    /**
     * scale maps the bitmap onto the view: view size = bitmap size * scale.
     */
    public void setBitmap(Bitmap bitmap, float scale) {
        this.bitmap = bitmap;
        this.scale = scale;
        blurred = bitmap == null ? null : blurCache.blur(bitmap, intensity, radius());
        invalidate();
    }

    public void setBlurIntensity(int intensity, Context context) {
        this.intensity = intensity;
        if (bitmap != null) blurred = blurCache.blur(bitmap, intensity, radius());
        invalidate();
    }

    private int radius() {
        return intensity * BitmapCache.MAX_RADIUS / 100;
    }

    /**
     * Draws the result at the bitmap's own size.
     */
    public void drawTo(Canvas canvas) {
        if (bitmap == null) return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        paint.setXfermode(null);
        canvas.drawBitmap(blurred != null ? blurred : bitmap, null, new Rect(0, 0, w, h), paint);
        if (shape == null) return;
        int side = (int) (Math.min(w, h) * SHAPE_SIZE);
        Rect inside = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        int layer = canvas.saveLayer(0, 0, w, h, null);
        canvas.drawBitmap(shape, null, inside, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        drawTo(canvas);
        canvas.restore();
    }

    public void release() {
        blurCache.release();
        blurred = null;
    }
}
