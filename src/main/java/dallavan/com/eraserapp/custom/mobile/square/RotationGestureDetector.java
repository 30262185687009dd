/*
 * Turns a two-finger touch sequence into a rotation angle in degrees. onTouchEvent records the
 * first finger's id on ACTION_DOWN, and the second finger's id and both start positions on
 * ACTION_POINTER_DOWN. Each ACTION_MOVE with both ids set recomputes angle against those stored
 * starts and notifies the listener, which reads the value through getAngle. The angle is therefore
 * the total turn since the second finger landed, not the change since the last move.
 */
package dallavan.com.eraserapp.custom.mobile.square;

import android.view.MotionEvent;

public class RotationGestureDetector {


    private static final int NO_POINTER = -1;
    private int pointerId1;
    private int pointerId2;
    private float startX1;
    private float startX2;
    private float startY1;
    private float startY2;
    private float angle;
    private RotationListener listener;

    public float getAngle() {
        return angle;
    }

    public RotationGestureDetector(RotationListener listener) {
        this.listener = listener;
        pointerId1 = NO_POINTER;
        pointerId2 = NO_POINTER;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerId1 = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
                pointerId1 = NO_POINTER;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerId2 = event.getPointerId(event.getActionIndex());
                int pointerIndex1 = event.findPointerIndex(pointerId1);
                int pointerIndex2 = event.findPointerIndex(pointerId2);
                int count = event.getPointerCount();

                // If either id no longer maps to a pointer in this event, the missing break lets
                // control fall into the POINTER_UP case, which drops the second id.
                if(pointerIndex1 >= 0 && pointerIndex1 < count &&
                   pointerIndex2 >= 0 && pointerIndex2 < count) {
                    startX1 = event.getX(pointerIndex1);
                    startY1 = event.getY(pointerIndex1);
                    startX2 = event.getX(pointerIndex2);
                    startY2 = event.getY(pointerIndex2);
                    break;
                }
                // pointers could not be resolved: drop the second pointer
            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting clears the second id, even when it is the first finger; moves
                // then produce no angle until another finger comes down.
                pointerId2 = NO_POINTER;
                break;
            case MotionEvent.ACTION_MOVE:

                if (pointerId1 != NO_POINTER && pointerId2 != NO_POINTER) {

                    pointerIndex1 = event.findPointerIndex(pointerId1);
                    pointerIndex2 = event.findPointerIndex(pointerId2);
                    count = event.getPointerCount();
                    // A tracked id can stop matching a pointer in the event; such a move is
                    // skipped, angle keeps its last value and the listener is not called.
                    if(pointerIndex1 < 0 || pointerIndex1 >= count ||
                       pointerIndex2 < 0|| pointerIndex2 >= count) {
                        break;
                    }
                    float endX1, endY1, endX2, endY2;

                    endX1 = event.getX(pointerIndex1);
                    endY1 = event.getY(pointerIndex1);
                    endX2 = event.getX(pointerIndex2);
                    endY2 = event.getY(pointerIndex2);

                    // The second finger is passed first, so computeAngle compares the line from
                    // finger 1 to finger 2 at the start with the same line now.
                    angle = computeAngle(startX2, startY2, startX1, startY1, endX2, endY2, endX1, endY1);

                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pointerId1 = NO_POINTER;
                pointerId2 = NO_POINTER;
                break;
        }
        // Returns true for every event, whether or not it changed any state.
        return true;
    }

    private float computeAngle(float sx1, float sy1, float sx2, float sy2, float ex1, float ey1, float ex2, float ey2) {
        // Start angle minus current angle: fingers starting at (0,0) and (10,0) give atan2(0, 10)
        // = 0 degrees, and after finger 2 moves to (0,10) they give atan2(10, 0) = 90 degrees, so
        // delta is -90.
        float delta = (float) Math.toDegrees((float) Math.atan2(sy1 - sy2, sx1 - sx2) - (float) Math.atan2(ey1 - ey2, ex1 - ex2)) % 360;

        // Java's % keeps the sign, so delta lies between -360 and 360; this folds it into -180 to
        // 180, for example 270 becomes -90 and -270 becomes 90.
        return (delta < -180) ? delta + 360 : (delta > 180) ? delta - 360 : delta;
    }


    public interface RotationListener {

        void onRotation(RotationGestureDetector rotationDetector);
    }
}
