/*
 * Turns single-finger gestures reported by a GestureDetector into actions on the owning PreView,
 * reading and writing its fields directly. Taps and long presses go to the view's stored listeners
 * with anchorView as the argument. Drags and flings move suppMatrix, and double taps cycle the
 * zoom level. Drags also use the scrollEdge value left by checkMatrixBounds to decide whether the
 * parent may intercept.
 */
package cn.garmevio.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

class GestureListener extends GestureDetector.SimpleOnGestureListener {

    PreView view;

    public GestureListener(PreView view) {
        this.view = view;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        if(view.longClickListener!=null){
            view.longClickListener.onLongClick(view.anchorView);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if(view.clickListener!=null){
            view.clickListener.onClick(view.anchorView);
        }
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Drags are ignored during a pinch or a zoom animation, so only the pinch or the animation
        // moves suppMatrix then.
        if (view.scaleDetector.isInProgress()||view.animating) {
            return false;
        }
        // The distances are previous minus current position, so they are negated to make the image
        // follow the finger; checkMatrixBounds then pulls it back inside the view and refreshes
        // scrollEdge.
        view.suppMatrix.postTranslate(-distanceX, -distanceY);
        view.checkMatrixBounds();
        view.invalidate();

        ViewParent parent = view.getParent();
        if (null != parent) {
            // The parent gets the gesture back when the image fits horizontally, or when it sits
            // at its left edge and the finger moves right at least a pixel, or at its right edge
            // and the finger moves left.
            if (view.allowParentInterceptOnEdge && !view.parentInterceptDisabled) {
                if(view.scrollEdge == 2){
                    parent.requestDisallowInterceptTouchEvent(false);
                } else if (view.scrollEdge == 0&&distanceX <= -1.0f) {
                    parent.requestDisallowInterceptTouchEvent(false);
                } else if (view.scrollEdge == 1&&distanceX >= 1.0f) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            } else {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Do not fling while animating
        if (!view.animating) {
            view.flingRunnable = view.new FlingRunnable(view.getContext());
            view.flingRunnable.fling(view.getWidth(), view.getHeight(), (int) -velocityX, (int) -velocityY);
            view.post(view.flingRunnable);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        try {
            float scale = view.getScale();
            float x = ev.getX();
            float y = ev.getY();
            // With the defaults (1, 2, 4), a double tap at scale 1 goes to 2, at 2 or 3 goes to 4,
            // and at 4 goes back to 1, zooming around the tapped point.
            if (scale < view.getMediumScale()) {
                view.zoomToPoint(view.getMediumScale(), x, y, true);
            } else if (scale >= view.getMediumScale() && scale < view.getMaximumScale()) {
                view.zoomToPoint(view.getMaximumScale(), x, y, true);
            } else {
                view.zoomToPoint(view.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return true;
    }
}
