package dallavan.com.lib_filter.filter.gpu.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Blends an overlay bitmap, stretched over the whole image, with a PorterDuff mode. The intensity
 * (0 to 1) is the overlay's alpha: 0 leaves the image as it is, 1 applies the full blend.
 */
public class BlendFilter {
    private PorterDuff.Mode mode;
    private Bitmap overlay;
    private float intensity = 1f;

    public BlendFilter(PorterDuff.Mode mode, Bitmap overlay) {
        this.mode = mode;
        this.overlay = overlay;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public Bitmap apply(Bitmap image) {
        Bitmap out = image.copy(Bitmap.Config.ARGB_8888, true);
        if (overlay != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(mode));
            paint.setAlpha(Math.round(intensity * 255));
            new Canvas(out).drawBitmap(overlay, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
        }
        return out;
    }
}
