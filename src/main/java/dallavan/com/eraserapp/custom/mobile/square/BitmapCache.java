/*
 * Produces a blurred bitmap from a downscaled working copy of the input, and keeps that copy and
 * the last result so a repeated call with the same bitmap and radius returns at once. One instance
 * owns both bitmaps: a new input recycles the old scaled copy, and release recycles both,
 * including the bitmap last returned by blur. The static helpers scaleBitmap and cropRegion each
 * draw into a new ARGB_8888 bitmap and keep no state.
 */
package dallavan.com.eraserapp.custom.mobile.square;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import dallavan.com.lib_scrapbook.blur.BlurUtil;

public class BitmapCache {
    public static final float DOWNSCALE_RATIO = 0.4f;
    public static final int NO_BLUR = 0;
    public static final int MIN_RADIUS = 14;
    public static final int INVALID_RADIUS = -1;
    public static final int MAX_RADIUS = 25;
    private static final String TAG = BitmapCache.class.getSimpleName();
    Bitmap result;
    Bitmap source;
    /**
     * Starts at INVALID_RADIUS, so the first blur call can never be a cache hit.
     */
    int lastRadius = INVALID_RADIUS;
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Matrix matrix = new Matrix();

    /**
     * radius serves only as the cache key, raised to at least 2; the strength given to BlurUtil is
     * totalRadius, so two calls with the same radius but different totalRadius return the same
     * cached result.
     */
    public Bitmap blur(Bitmap bitmap, int radius, int totalRadius) {
        // Taken before source is replaced below, so the copy-or-redraw step further down still
        // knows the input changed.
        boolean isSourceChanged = source != bitmap;
        radius = radius <= 2 ? 2 : radius;
        if(lastRadius == radius && result != null && source == bitmap) return result;
        if((source == null || source != bitmap)) {
            if(source != null) source.recycle();
            int scaledWidth = Math.round(bitmap.getWidth() * DOWNSCALE_RATIO);
            int scaledHeight = Math.round(bitmap.getHeight() * DOWNSCALE_RATIO);
            // Odd sizes are bumped to even: a 1000x750 input gives 400x300, while a 1003-wide
            // input gives 401.2, rounded to 401 and bumped to 402.
            scaledWidth = scaledWidth % 2 == 1 ? scaledWidth + 1 : scaledWidth;
            scaledHeight = scaledHeight % 2 == 1 ? scaledHeight + 1 : scaledHeight;
            // Very small inputs whose scaled size rounds to 0 get a 2-pixel side instead.
            scaledWidth = scaledWidth <= 0? 2 : scaledWidth;
            scaledHeight = scaledHeight <= 0? 2 : scaledHeight;
            // Below API 12 the copy is drawn through scaleBitmap; from API 12 on
            // createScaledBitmap is used, both without filtering.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither=true;
                options.inScaled=false;
                options.inPreferredConfig= Bitmap.Config.ARGB_8888;
                options.inPurgeable=true;

                if(bitmap != null && !bitmap.isRecycled())
                source = scaleBitmap(bitmap,scaledWidth, scaledHeight, false);

            } else {
                if(bitmap != null && !bitmap.isRecycled())
                source = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
            }
        }

        if(source == null) return null;
        // A new input or a missing or recycled result needs a fresh mutable copy; otherwise the
        // unblurred source is drawn over the old result, so the blur starts from clean pixels and
        // not from the previous blurred output.
        if(result == null || result.isRecycled() || isSourceChanged) result = source.copy(Bitmap.Config.ARGB_8888, true);
        else {
            new Canvas(result).drawBitmap(source, 0, 0, paint);
        }
        result = BlurUtil.blur(result, totalRadius, true);
        lastRadius = radius;
        return result;
    }

    /**
     * lastRadius is kept, but with result null the next blur cannot hit the cache and rebuilds
     * both bitmaps.
     */
    public void release() {
        if(result != null) result.recycle();
        result = null;
        if(source != null) source.recycle();
        source = null;
    }

    public int getLastRadius() {
        return lastRadius;
    }
    public static Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight, boolean quality) {
        Matrix m = new Matrix();
        // Separate x and y factors, so the aspect ratio can change: 1000x750 to 400x300 gives 0.4
        // on both axes.
        m.setScale((float) newWidth / (float) bm.getWidth(), (float) newHeight / (float) bm.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(quality);
        canvas.drawBitmap(bm, m, paint);
        return bitmap;
    }
    public static Bitmap cropRegion(Bitmap bm, int x, int y, int width, int height, boolean quality) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setFilterBitmap(quality);

        // Shifting by -x, -y puts source pixel (x, y) at the origin; any part of the requested
        // region outside bm stays transparent.
        canvas.drawBitmap(bm, -x, -y, paint);
        return bitmap;
    }
}
