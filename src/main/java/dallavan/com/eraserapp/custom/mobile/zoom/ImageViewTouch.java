/*
 * An image view that reads raw touch events itself: one finger pans the image, and two fingers
 * scale it by the change in their spacing and rotate it by the change in their angle. onTouchEvent
 * moves touchMode between none (0), drag (1), re-anchor (2) and zoom-rotate (3), keeps startPoint,
 * oldDistance and oldRotation as the last anchors, and calls panBy, zoomImage and rotateImage with
 * small increments on each move. In parallel the finger path is built as a smoothed curve in
 * touchPath and cleared when the touch ends. A handler marks a long press and notifies
 * actionListener when it receives message 0.
 */
package dallavan.com.eraserapp.custom.mobile.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
	private static final String TAG = "ImageViewTouch";
	static final float DEFAULT_SCALE = 1.0F;
	private   float lastX;
	private   float lastY;
	protected float zoomStep;
	protected boolean doubleTapEnabled;
	protected boolean scaleEnabled;
	protected boolean scrollEnabled;
	private boolean animationEnabled;
	private int radius = 30;
	private float minScale = DEFAULT_SCALE;
	protected GestureDetector gestureDetector;
	protected ScaleGestureDetector scaleDetector;
	protected int scaleMode;
	protected PointF touchPoint = new PointF();
	private   Path touchPath = new Path();
	private boolean isTouching = false;
	protected int touchSlop;
	public OnDelayedActionListener actionListener;
	protected boolean touchLocked = false;
	private boolean longPressed = false;
	private Context context;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case 0:
					longPressed = true;
					if (actionListener != null) {
						actionListener.onDelayedAction(0);
					}
					break;
				case 1:
					break;
			}
		}
	};
	private int state = 0;
	boolean touchFlag;

	public ImageViewTouch(Context context) {
		super(context);
		doubleTapEnabled = true;
		scaleEnabled = true;
		scrollEnabled = true;
		animationEnabled = true;
		touchFlag = false;
	}

	public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		doubleTapEnabled = true;
		scaleEnabled = true;
		scrollEnabled = true;
		animationEnabled = true;
		touchFlag = false;
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void init(Context context, AttributeSet attrs, int defStyle) {
		super.init(context, attrs, defStyle);
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		// Gesture slop comes from the platform configuration for this view's context, so it is
		// scaled to screen density.
		this.scaleMode = 1;
	}

	/**
	 * Whether the scale is enabled
	 */
	public void setScaleEnabled(boolean scaleEnabled) {
		this.scaleEnabled = scaleEnabled;
	}

	/**
	 * Whether the scale is enabled
	 */
	public boolean isScaleEnabled() {
		return this.scaleEnabled;
	}

	public int getRadius() {
		return radius;
	}

	public void rotateBy(float angle) {
		rotateImage(angle);
		invalidate();
	}

	/**
	 * Re-scale the image by the specified scale.
	 *
	 * @param scale
	 */
	public void zoomBy(float scale) {
		zoomImage(scale);
		invalidate();
	}

	/**
	 * Whether the double tap is enabled or not.
	 */
	public boolean getDoubleTapEnabled() {
		return this.doubleTapEnabled;
	}

	@Override
	protected void onBitmapChanged(Drawable drawable, Matrix matrix,
								   float minScale, float maxScale) {
		super.onBitmapChanged(drawable, matrix, minScale, maxScale);
		// The zoom step is a third of the maximum scale, so a maximum of 3 gives a step of 1; it
		// is recomputed whenever the bitmap changes.
		this.zoomStep = getMaxScale() / 3;
	}

	public void setLockTouch(boolean lockTouch) {
		this.touchLocked = lockTouch;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean getIsTouch() {
		return isTouching;
	}

	public interface OnDelayedActionListener {
		public void onDelayedAction(int i);
	}

	// //////////////
	// EVENT HANDLING
	// //////////////
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, every event is consumed without touching the path, the anchors or the
		// matrix.
		if (touchLocked)
			return true;
		touchPoint.set(event.getX(), event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Log.d("action down ", "");
				startTouch(touchPoint);
				touchMode = 1; // drag
				startPoint.set(touchPoint.x, touchPoint.y);
				
				break;

			case MotionEvent.ACTION_UP:
				Log.d("ACTION_POINTER_DOWN up ", "");
				endTouch();
				touchMode = 0; // none
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.d("ACTION_POINTER_DOWN ", "ACTION_POINTER_DOWN " + event.getActionIndex());
				// A zoom-rotate gesture starts only when exactly two pointers are down, so a third
				// finger changes nothing. If the new pointer took index 0, the anchor is moved to
				// it, because getX() reports pointer 0.
				if (event.getPointerCount() == 2) {
					if (event.getActionIndex() < 1) {
						startPoint.set(touchPoint.x, touchPoint.y);
					}
					oldDistance = pointerSpacing(event);
					Log.d("ACTION_POINTER_DOWN ", "ACTION_POINTER_DOWN " + oldDistance);
					oldRotation = pointerAngle(event);
					touchMode = 3; // zoom and rotate
					midpoint(midPoint, event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:

				// After one finger lifts, mode 2 makes the next move only re-anchor on the
				// remaining finger. Without this, the image would jump by the gap between that
				// finger and the old anchor.
				touchMode = 2; // back to drag on next move
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("ACTION_POINTER move ", "");
				moveTouch(touchPoint);

				float dx = touchPoint.x - startPoint.x;
				float dy = touchPoint.y - startPoint.y;
				if (touchMode == 1) {
					Log.d("ACTION_POINTER ", "1111");
					// Panning is incremental: moving from x 100 to 110 pans by 10, then the anchor
					// becomes 110, so the next move applies only its own delta.
					panBy(dx, dy);
					startPoint.set(touchPoint.x, touchPoint.y);
				}
				if (touchMode == 2) {
					touchMode = 1;
					Log.d("ACTION_POINTER ", "222");
					startPoint.set(touchPoint.x, touchPoint.y);

				}
				Log.d("MOVE ", " " + touchMode);
				if (touchMode == 3) {
					Log.d("ACTION_POINTER ", "444");
					// Scaling uses the ratio of the new spacing to the last spacing. For example,
					// 200 to 220 zooms by 1.1, and storing 220 makes each move apply only its own
					// change.
					float newSpacing = pointerSpacing(event);
					midpoint(midPoint, event);

					// Scale by the change in pointer spacing
					if (scaleEnabled)
						zoomImage(newSpacing / oldDistance);

					Log.d("SACLE ", " " + newSpacing / oldDistance);
					oldDistance = newSpacing;
					float newAngle = pointerAngle(event);
					// Rotation uses the change in angle in degrees, for example 30 to 35 rotates
					// by 5. Unlike scaling, it does not check scaleEnabled.
					rotateImage(newAngle - oldRotation);
					oldRotation = newAngle;
				}else {
					Log.d("ACTION_POINTER ", "333");
				}

				break;

			default:
				break;
		}
		return true;
	}

	public void scrollToTop() {
		// Pans by the negated top edge, so a top at -50 pans down 50 and aligns the image top with
		// the view top.
		float bottomOldY = -getBitmapRect().top;
		panBy(0, bottomOldY);
	}

	public void scrollToBottom() {
		// A view height of 800 and an image bottom of 900 give -100, which lifts the bottom edge
		// onto the view's bottom.
		float bottomOldY = getHeight() - getBitmapRect().bottom;
		panBy(0, bottomOldY);
	}

	public void scrollToLeft() {
		float bottomOldX = -getBitmapRect().left;
		panBy(bottomOldX, 0);
	}

	public void scrollToRight() {
		float bottomOldX = getWidth() - getBitmapRect().right;
		panBy(bottomOldX, 0);
	}

	public void scrollToCenter() {
		RectF rect = getBitmapRect();

		// The shift is the view centre minus the image centre. With width 1000, left 100 and right
		// 500, it is (1000 - 500 - 100) / 2 = 200, which moves the image to span 300 to 700.
		float panPositionX = (getWidth() - rect.right + -rect.left) / 2;
		float panPositionY = (getHeight() - rect.bottom + -rect.top) / 2;
		panBy(panPositionX, panPositionY);
	}

	/**
	 * Calculates the spacing between the first two pointers.
	 */
	@SuppressLint("FloatMath")
	private float pointerSpacing(MotionEvent event) {
		// Only pointer indices 0 and 1 are used, and the method needs at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Calculates the midpoint between the first two pointers.
	 */
	private void midpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void startTouch(PointF p) {
		touchPath.reset();
		touchPath.moveTo(p.x, p.y);
		lastX = p.x;
		lastY = p.y;
	}

	private void moveTouch(PointF p) {
		float dx = Math.abs(p.x - lastX);
		float dy = Math.abs(p.y - lastY);
		// Moves under one pixel on both axes are ignored, so jitter adds no curve segments.
		if (dx >= 1 || dy >= 1) {
			// The previous point is the control point and the midpoint is the end point, which
			// turns the raw samples into a smooth curve.
			touchPath.quadTo(lastX, lastY, (p.x + lastX) / 2, (p.y + lastY) / 2);
			lastX = p.x;
			lastY = p.y;
		}
	}

	private void endTouch() {
		// The closing segment is added and then discarded by the reset, so the path is always
		// empty after a touch ends.
		touchPath.lineTo(lastX, lastY);
		touchPath.reset();
	}

	private float pointerAngle(MotionEvent event) {
		// The angle of the line from pointer 1 to pointer 0 falls in -180 to 180 degrees.
		double radians = Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
		return (float) Math.toDegrees(radians);
	}

	public void setAnimationEnabled(boolean value) {
		animationEnabled = value;
	}

	public boolean isAnimationEnabled() {
		return animationEnabled;
	}

	/**
	 * Scale the image by the specified scale.
	 *
	 * @param scale
	 */
	public void scaleBy(float scale) {
		// Unlike zoomBy, this does not call invalidate itself.
		zoomImage(scale);
	}
}
