/*
 * Abstract view that sorts raw touch events into six hooks for subclasses: single-pointer down,
 * move and up, and second-pointer down, move and up. Before it calls a hook, it stores the first
 * touch point, or the positions of the first two pointers when another finger lands, in protected
 * fields. saveDragStart and moveShape work together to drag a ShapeEx: the first records where the
 * touch and the shape started, and the second shifts the shape by how far the touch has travelled
 * since then, so saveDragStart must run first.
 */
package cn.garmevio.ImageBrowserPage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.ShapeEx;

public abstract  class BaseViewV3 extends  View {
    public BaseViewV3(Context context)
    {
        super(context);
        init();
    }

    public BaseViewV3(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public BaseViewV3(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; touchEnabled has no initializer, so the true set here is not
     * reset afterwards, and overrides should call super to keep touch enabled.
     */
    protected void init()
    {
        touchEnabled = true;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // When touch is disabled, events are still consumed, because true is returned below, but
        // no hook runs.
        if(touchEnabled)
        {
            // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
            // finger.
            switch(event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Indexes 0 and 1 are the first two pointers in the event; when a third finger
                    // lands, they need not include it.
                    pointer0X = event.getX(0);
                    pointer0Y = event.getY(0);
                    pointer1X = event.getX(1);
                    pointer1Y = event.getY(1);
                    onSecondPointerDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Any move with two or more pointers goes to onSecondPointerMove; once only
                    // one pointer remains, moves go back to onTouchMove.
                    if(event.getPointerCount() > 1)
                    {
                        onSecondPointerMove(event);
                    }
                    else
                    {
                        onTouchMove(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    onSecondPointerUp(event);
                    break;
                // OUTSIDE is handled the same way as a normal release.
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    onTouchUp(event);
                    break;
            }
        }

        return true;
    }

    abstract protected void onTouchDown(MotionEvent event);
    abstract protected void onTouchMove(MotionEvent event);
    abstract protected void onTouchUp(MotionEvent event);
    abstract protected void onSecondPointerDown(MotionEvent event);
    abstract protected void onSecondPointerMove(MotionEvent event);
    abstract protected void onSecondPointerUp(MotionEvent event);

    protected void saveDragStart(ShapeEx shape_ex, float touch_x, float touch_y) {
        dragStartX = touch_x;
        dragStartY = touch_y;
        shapeStartX = shape_ex.x;
        shapeStartY = shape_ex.y;
    }

    /**
     * Example: the drag is saved at touch (100, 50) with the shape at (20, 30); a touch at (130,
     * 40) puts the shape at (50, 20).
     */
    protected void moveShape(ShapeEx shape_ex, float touch_x, float touch_y) {
        shape_ex.x = touch_x - dragStartX + shapeStartX;
        shape_ex.y = touch_y - dragStartY + shapeStartY;
    }

    protected float[] tmpPointA = new float[]{0,0};
    protected float[] tmpPointB = new float[]{0,0};

    protected boolean touchEnabled;

    protected float startScaleY;
    protected float startScaleX;
    protected float initialDistance;
    protected float downX;
    protected float downY;
    protected float dragStartX;
    protected float dragStartY;
    protected float pointer0X;
    protected float pointer0Y;
    protected float pointer1X;
    protected float pointer1Y;
    protected float shapeStartX;
    protected float shapeStartY;
}
