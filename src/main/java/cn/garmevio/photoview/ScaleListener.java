/*
 * Feeds pinch gestures from a ScaleGestureDetector into the owning PreView. At pinch start it
 * takes the touch stream from the parent and marks parent interception disabled. Each scale step
 * goes through scaleAt around the fingers' focus with bounds clamping, except while a zoom
 * animation runs.
 */
package cn.garmevio.photoview;

import android.view.ScaleGestureDetector;
import android.view.ViewParent;

class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener{

    PreView view;

    public ScaleListener(PreView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if(!view.animating){
            float factor = detector.getScaleFactor();
            float pivotX = detector.getFocusX();
            float pivotY = detector.getFocusY();
            view.scaleAt(factor, pivotX, pivotY, true);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        ViewParent parent = view.getParent();
        if (null != parent) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        view.parentInterceptDisabled = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
