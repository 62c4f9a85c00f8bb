/*
 * Tracks the angle of the line through the first two pointers and reports each change in degrees,
 * with their midpoint, to OnRotateListener. Pointer changes set a new baseline, so switching
 * fingers does not count as a turn.
 */
package cn.garmevio.cloudAlbum;

import android.view.MotionEvent;

public class RotateGestureDetector {

    private OnRotateListener listener;

    public RotateGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    private float previousSlope;
    private float currentSlope;
    /**
     * Set when a pointer lifts while more than two are down; the next move then takes its own
     * slope as baseline, giving a zero step.
     */
    private boolean baselinePending;

    private float firstX;
    private float firstY;

    private float secondX;
    private float secondY;

    /**
     * 根据触摸点计算斜率
     *
     * @param event  触摸事件
     * @return  斜率值
     */
    private float computeSlope(MotionEvent event){
        firstX = event.getX(0);
        firstY = event.getY(0);
        secondX = event.getX(1);
        secondY = event.getY(1);
        // A vertical line divides by zero, giving an infinite slope whose atan is 90 degrees.
        return (secondY - firstY) / (secondX - firstX);
    }

    public void onTouchEvent(MotionEvent event){
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // With exactly two pointers at the change, the slope then becomes the baseline.
                if(event.getPointerCount() == 2){
                    previousSlope = computeSlope(event);
                } else if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP){
                    baselinePending = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(event.getPointerCount() > 1){

                    currentSlope = computeSlope(event);
                    if(baselinePending){
                        previousSlope = currentSlope;
                        baselinePending = false;
                    }
                    // 用当前斜率和上一次斜率的夹角判断是顺时针还是逆时针
                    double degree = Math.toDegrees(Math.atan(currentSlope)) - Math.toDegrees(Math.atan(previousSlope));

                    // atan keeps each angle in -90..90, so crossing vertical jumps: slope 10
                    // (84.3°) to -10 (-84.3°) gives -168.6, which is dropped while the baseline
                    // still moves on.
                    if(Math.abs(degree)<=120){
                        if(listener != null) {
                            listener.onRotate((float) degree, (secondX + firstX) / 2, (secondY + firstY) / 2);
                        }
                    }
                    previousSlope = currentSlope;

                }
                break;
        }
    }

}
