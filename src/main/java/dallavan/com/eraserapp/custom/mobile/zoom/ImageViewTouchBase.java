/*
 * Keeps two matrices: a base one that fits and centres the image in the view, and a user one of
 * pans, zooms and rotations applied after it. Each change to the user matrix resets the shown
 * matrix from getImageViewMatrix. A new drawable clears the user matrix and refits; a layout
 * change refits but keeps the user's changes. The zoom and rotate helpers pivot on midPoint, which
 * must be set before they are called.
 */
package dallavan.com.eraserapp.custom.mobile.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view that fits its image into the view (base matrix) and pans, zooms and rotates it on
 * top of that (user matrix). A touch that starts outside the image goes on to the views below.
 */
public class ImageViewTouchBase extends ImageView {
    /** 0 none, 1 drag, 2 drag again after a finger was lifted, 3 zoom and rotate. */
    protected int touchMode;
    protected PointF startPoint = new PointF();
    /**
     * Pivot, in view coordinates, of zoomImage and rotateImage.
     */
    protected PointF midPoint = new PointF();
    protected float oldDistance = 1f;
    protected float oldRotation;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    /**
     * Bounds on getScale used by zoomImage; onBitmapChanged overwrites both.
     */
    private float minScale = 0.25f;
    private float maxScale = 4f;

    public ImageViewTouchBase(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // MATRIX makes ImageView draw with the matrix given to setImageMatrix instead of its own
        // fitting.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts at the plain fit, with no pan, zoom or rotation left from the last
        // one.
        userMatrix.reset();
        fitBase();
        // Passes the current scale bounds on, so onBitmapChanged keeps them unless a subclass
        // override changes them.
        onBitmapChanged(drawable, getImageViewMatrix(), minScale, maxScale);
    }

    protected void onBitmapChanged(Drawable drawable, Matrix matrix, float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Only the base fit is redone here; the user matrix is kept, so pan and zoom survive a
            // layout change.
            fitBase();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void fitBase() {
        Drawable drawable = getDrawable();
        // Reset first, so with no drawable or no size yet the base stays the identity.
        baseMatrix.reset();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // The smaller ratio fits the whole image inside the view; a 500 by 500 image in a 1000 by
        // 800 view gives min(2, 1.6) = 1.6.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        baseMatrix.setScale(scale, scale);
        // Centres the scaled image; in that example the image is 800 by 800, moved (1000 - 800) /
        // 2 = 100 right and 0 down.
        baseMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
    }

    /** The matrix that maps the image onto the view. */
    public Matrix getImageViewMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        // postConcat applies the user matrix after the base, so pans and pivots are in view
        // coordinates.
        matrix.postConcat(userMatrix);
        return matrix;
    }

    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // Callers must handle null when there is no drawable.
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /** The user's zoom on top of the fit, 1 at the start. */
    public float getScale() {
        float[] v = new float[9];
        userMatrix.getValues(v);
        // The length of the scaled x axis ignores rotation; a zoom of 2 turned 90 degrees has
        // MSCALE_X 0 and MSKEW_Y 2, which still gives 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    protected void panBy(float dx, float dy) {
        userMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /** Zooms about midPoint, keeping the user's zoom between the minimum and maximum scale. */
    protected void zoomImage(float scale) {
        // The target zoom is clamped; at 3.5 with scale 1.5 the target 5.25 becomes 4, and factor
        // is 4 / 3.5, about 1.14.
        float target = Math.max(minScale, Math.min(maxScale, getScale() * scale));
        float factor = target / getScale();
        userMatrix.postScale(factor, factor, midPoint.x, midPoint.y);
        setImageMatrix(getImageViewMatrix());
    }

    protected void rotateImage(float degrees) {
        userMatrix.postRotate(degrees, midPoint.x, midPoint.y);
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            RectF rect = getBitmapRect();
            if (rect == null || !rect.contains(event.getX(), event.getY())) {
                // Returning false on the down event means this view gets none of the gesture, so
                // it goes to views below; later events of a gesture that began on the image pass
                // even outside it.
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
