/*
 * Keeps one Matrix as the image matrix and changes it only by post-scaling and post-translating it
 * from touch events, tracking zoom alongside so the zoom can be clamped. last holds the previous
 * touch point (the midpoint of two fingers while pinching) and lastDistance the previous finger
 * spread; each move applies the change since them, then updates them. Callers map a view point to
 * an image pixel with getCurrentZoom and getTranslation.
 */
package dallavan.com.eraserapp.custom.mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows its image at its own pixel size from the top left, scaled by the current zoom and moved
 * by the current translation: a view point p shows image pixel (p - translation) / zoom. Two
 * fingers zoom and pan; one finger pans too while pan mode is on.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 8f;
    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private float zoom = 1f;
    private float lastDistance;
    private boolean pan;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public PointF getTranslation() {
        float[] values = new float[9];
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch: its spread and midpoint are recorded so the
                // first move does not jump.
                lastDistance = distance(event);
                midPoint(event, last);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays down.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stay), event.getY(stay));
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    PointF mid = new PointF();
                    midPoint(event, mid);
                    float distance = distance(event);
                    // A zero spread would divide by zero, so such a move only pans.
                    if (lastDistance > 0) {
                        // The new zoom is clamped to 1..8 and divided by the old zoom to get the
                        // step: at zoom 7.5, with the spread growing from 100 to 120, 7.5 * 1.2 =
                        // 9 clamps to 8, so scale is 8 / 7.5, about 1.067.
                        float scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom * distance / lastDistance)) / zoom;
                        zoom *= scale;
                        // Scaling about the midpoint keeps the image point between the fingers in
                        // place.
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                    // The midpoint's own movement pans the image during the pinch.
                    matrix.postTranslate(mid.x - last.x, mid.y - last.y);
                    last.set(mid);
                    lastDistance = distance;
                } else if (pan) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                }
                // The matrix is set again after every move so the view takes the change.
                setImageMatrix(matrix);
                invalidate();
                break;
            default:
                break;
        }
        // Every event is consumed, so this view keeps getting the rest of the gesture.
        return true;
    }

    private static float distance(MotionEvent event) {
        // Only the first two pointers count; a third finger is ignored.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static void midPoint(MotionEvent event, PointF point) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}
