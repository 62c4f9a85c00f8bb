/*
 * Turns two-finger touch events into rotation steps. On each move it measures the angle of the
 * line through pointers 0 and 1, subtracts the previous angle, and passes the difference and the
 * pointers' midpoint to the listener. lastSlope carries the previous angle between events.
 * baselinePending makes the next move restart from the current angle.
 */
package cn.garmevio.cloudAlbum1;

import android.view.MotionEvent;

public class RotateGestureDetector {

    private float currentSlope;
    private float lastSlope;

    private OnRotateListener listener;
    private boolean baselinePending;
    private float firstX;
    private float secondX;
    private float firstY;
    private float secondY;

    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            // 按下第一个手指的时候不处理
            case MotionEvent.ACTION_POINTER_DOWN:
            // The baseline is reset whenever the pointer count is two, or on the next move after a
            // pointer lifts from more than two, so the next move gives no jump.
            case MotionEvent.ACTION_POINTER_UP: {
                if (event.getPointerCount() == 2) {
                    lastSlope = computeSlope(event);
                } else if (action == MotionEvent.ACTION_POINTER_UP) {
                    baselinePending = true;
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() > 1) {
                    currentSlope = computeSlope(event);
                    if (baselinePending) {
                        lastSlope = currentSlope;
                        baselinePending = false;
                    }
                    // atan limits each angle to -90..90 degrees, so a finger line crossing
                    // vertical jumps by about 180 and is dropped by the 120 check. Slope 1 then
                    // sqrt(3) gives 45 then 60, a delta of 15.
                    double degrees = Math.toDegrees(Math.atan(currentSlope));
                    double lastDegrees = Math.toDegrees(Math.atan(lastSlope));
                    double delta = degrees - lastDegrees;
                    // 角度突变过大时忽略
                    if (Math.abs(delta) <= 120) {
                        if (listener != null) {
                            listener.onRotate((float) delta, (secondX + firstX) / 2, (secondY + firstY) / 2);
                        }
                    }
                    lastSlope = currentSlope;
                }
            }
            break;
        }
    }

    private float computeSlope(MotionEvent event) {
        firstX = event.getX(0);
        firstY = event.getY(0);
        secondX = event.getX(1);
        secondY = event.getY(1);
        // Also stores both pointers' coordinates, which the move case uses for the midpoint. Equal
        // x with unequal y gives an infinite slope, which atan maps to ±90.
        return (secondY - firstY) / (secondX - firstX);
    }
}
