package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.garmevio.widget.ImageViewX;

/**
 * Photo of the big picture pager: pinch to zoom, two fingers to rotate, drag to move, double tap
 * to go back to the fitted picture and single tap to click. update() shows the picture fitted
 * again.
 */
public class PhotoView extends ImageViewX implements OnRotateListener {

    private final Matrix baseMatrix = new Matrix();
    private final Matrix userMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private RotateGestureDetector rotateDetector;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context);
        // ImageViewX takes no attributes, so the id from the layout is set here.
        setId(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", View.NO_ID));
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startTransform();
                userMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScaleType() != ScaleType.MATRIX) {
                    return false;
                }
                userMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                update();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        rotateDetector = new RotateGestureDetector(this);
    }

    /**
     * Drops zoom, rotation and moves, so the picture is shown fitted in the view again.
     */
    public void update() {
        userMatrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void onRotate(float rotation, float focusX, float focusY) {
        startTransform();
        userMatrix.postRotate(rotation, focusX, focusY);
        applyMatrix();
    }

    /** The first gesture takes the fitted picture as its base. */
    private void startTransform() {
        if (getScaleType() != ScaleType.MATRIX) {
            baseMatrix.set(getImageMatrix());
            userMatrix.reset();
            setScaleType(ScaleType.MATRIX);
        }
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        rotateDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While the picture is zoomed, or two fingers are down, the pager must not take the moves.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || getScaleType() == ScaleType.MATRIX);
        }
        return true;
    }
}
