/*
 * Shows an image behind a fixed-size frame so that the user can move and zoom it for cropping.
 * setBitmap wraps the image in a ShapeEx that holds its offset, pivot and scale. One finger drags
 * the image and two fingers pinch it, and after each change clampShape pulls the image back so
 * that it covers the frame. Every change calls requestRedraw, which marks the cached bitmap dirty;
 * onDraw then renders the shape into that cache through computeMatrix and draws it under a dashed
 * border. resetBitmap must create the cache before anything appears, and renderTo draws a given
 * image with the same placement into a new bitmap.
 */
package cn.garmevio.clipImagePage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.utils.ImageUtils;

public class GrilView extends View {
    private String TAG = "GrilView";

    /**
     * Touch handling calls these directly, so setControlCallback must be called before the first
     * touch. onTouchStart fires on a one-finger down, or on a second finger landing when no
     * gesture is open. onTouchEnd fires only on the last one-finger up.
     */
    public interface ControlCallback {
        void onTouchStart();

        void onTouchEnd();
    }

    /**
     * Pinch reference values: the finger distance and the scale when the pinch began.
     * scaleByDistance multiplies the start scale by the ratio of the current distance to this one.
     */
    protected float startScaleY;
    protected float startScaleX;
    protected float startDistance;
    protected ControlCallback callback;
    protected ShapeEx shape;
    protected Bitmap bitmap;

    /**
     * While true, renderShape applies the alpha it is given; otherwise it draws the image opaque.
     */
    protected boolean isTouching = false;
    /**
     * Dirty flag for the cache: onDraw re-renders the shape only when this is set, so every change
     * to shape must go through requestRedraw.
     */
    protected boolean needsRedraw = true;
    public int state = 0;
    protected int borderColor = 0xff000000;
    /**
     * Set only by a one-finger down. One-finger moves drag only while it is set, so the finger
     * left after a pinch does not move the image.
     */
    protected boolean singleTouch = false;
    /**
     * Keeps onTouchStart and onTouchEnd paired across the one- and two-finger phases of a gesture.
     */
    protected boolean touchStarted = false;
    /**
     * Drag anchor: the finger position and shape offset when a drag or pinch began. dragTo moves
     * the shape by the finger's displacement from this point.
     */
    float touchY;
    float touchX;
    float shapeStartY;
    float shapeStartX;
    protected float pointer1Y;
    protected float pointer2X;
    protected float pointer2Y;
    protected float pointer1X;
    Matrix matrix = new Matrix();
    protected float[] srcPoints = new float[8];
    protected float[] dstPoints = new float[8];
    protected Path clipPath = new Path();
    protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint paint = new Paint();
    protected PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    protected float[] point1 = new float[]{0, 0}, point2 = new float[]{0, 0};

    /**
     * Frame size fixed at construction. It sizes the cache, the border and the clamp limits
     * instead of the measured view size.
     */
    protected int viewWidth;
    protected int viewHeight;
    private Paint borderPaint;
    private Path borderPath;

    public GrilView(Context context, int w, int h) {
        super(context);
        viewWidth = w;
        viewHeight = h;

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(4);
        // Dashes of 5 px on and 5 px off, with the pattern shifted by 1.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));

        borderPath = new Path();
        borderPath.moveTo(0, 0);
        borderPath.lineTo(w, 0);
        borderPath.lineTo(w, h);
        borderPath.lineTo(0, h);
        borderPath.lineTo(0, 0);
    }

    public void setControlCallback(ControlCallback cb) {
        callback = cb;
    }

    /**
     * Draws nothing until resetBitmap has made the cache. shape is read without a check, so
     * setBitmap must have run before the first draw. When the cache is dirty, the image is
     * re-rendered into it at full alpha before it is drawn.
     */
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            //draw cached shape
            if (needsRedraw) {
                renderShape(bitmap, 255, shape.bmp);
                needsRedraw = false;
            }
            canvas.save();
            canvas.setDrawFilter(drawFilter);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);

            canvas.drawPath(borderPath, borderPaint);

            canvas.restore();
        }
    }

    /**
     * Renders shapeImg into bmp with the shape's current transform, so the same placement can fill
     * both the on-screen cache and an export bitmap.
     */
    protected void renderShape(Bitmap bmp, int alpha, Bitmap shapeImg) {
        Canvas canvas = new Canvas(bmp);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.setDrawFilter(drawFilter);
        // Clearing first keeps an earlier placement from showing where the image no longer
        // reaches.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // Both callers here pass 255, so the image is always drawn opaque.
        if ((isTouching || alpha == 255)) {
            paint.setAlpha(alpha);
        } else
            paint.setAlpha(255);

        computeMatrix(matrix, shape);

        canvas.drawBitmap(shapeImg, matrix, paint);
    }

    /**
     * Dispatches on the pointer count: two pointers pinch and one pointer drags, while events with
     * three or more pointers are ignored. It returns true for every event so that the view keeps
     * receiving the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {

        int count = event.getPointerCount();

        switch (count) {
            case 2:
                switch (event.getAction()) {

                    case MotionEvent.ACTION_POINTER_DOWN:
                    case 261:
                        if (!touchStarted) {
                            callback.onTouchStart();
                            touchStarted = true;
                        }
                        isTouching = true;
                        singleTouch = false;
                        pointer1X = event.getX(0);
                        pointer1Y = event.getY(0);
                        pointer2X = event.getX(1);
                        pointer2Y = event.getY(1);
                        // Anchors the pinch at the midpoint of the fingers, so moving from a drag
                        // to a pinch does not make the image jump.
                        startPinch(pointer1X, pointer1Y, pointer2X, pointer2Y);
                        requestRedraw();
                        break;

                    // Lifting one of two fingers only ends the pinch; onTouchEnd waits for the
                    // last finger's ACTION_UP.
                    case MotionEvent.ACTION_POINTER_UP:
                    case 262: {
                        isTouching = false;
                        if (shape != null) {
                            clampShape(shape);
                        }
                        requestRedraw();
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {
                        if (shape != null) {
                            // Offset and scale are recomputed from the pinch start values on each
                            // move, not added step by step. The clamp then restores frame
                            // coverage.
                            pinchMove(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            clampShape(shape);
                            requestRedraw();
                        }
                    }
                    break;

                }

                break;

            case 1:
                switch (event.getAction()) {
                    // The anchor reads shape directly, so setBitmap must come before the first
                    // touch.
                    case MotionEvent.ACTION_DOWN: {
                        callback.onTouchStart();
                        singleTouch = true;
                        isTouching = true;
                        touchStarted = true;
                        touchX = event.getX();
                        touchY = event.getY();
                        shapeStartX = shape.x;
                        shapeStartY = shape.y;
                        requestRedraw();
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {
                        if (singleTouch && shape != null) {
                            dragTo(event.getX(), event.getY());
                            clampShape(shape);
                            requestRedraw();
                        }
                    }
                    break;

                    case MotionEvent.ACTION_UP: {
                        isTouching = false;
                        event.getX();
                        if (singleTouch) {
                            if (shape != null) {
                                clampShape(shape);
                            }
                            requestRedraw();
                        }
                        if (touchStarted) {
                            callback.onTouchEnd();
                            touchStarted = false;
                        }
                    }
                    break;
                }

                break;
        }

        return true;
    }

    /**
     * Forces a minimum uniform scale that makes the image one pixel larger than the frame on both
     * axes, then shifts it so no image edge lies inside the frame. With a 400x300 frame and an
     * 800x400 image, min = max(401/800, 301/400) = max(0.50125, 0.7525) = 0.7525. If either axis
     * is below that value, both axes are set to it.
     */
    void clampShape(ShapeEx shape) {
        if (shape != null) {
            float min = (float) (viewWidth + 1) / shape.width;
            float wMin = (float) (viewHeight + 1) / shape.height;
            min = min > wMin ? min : wMin;
            if (shape.scaleX < min || shape.scaleY < min) {
                shape.scaleX = min;
                shape.scaleY = min;
            }

            //上下左右的边界坐标
            float leftX = shape.x + shape.pivotX - shape.pivotX * shape.scaleX;
            float topY = shape.y + shape.pivotY - shape.pivotY * shape.scaleY;
            float rightX = shape.x + shape.pivotX + shape.pivotX * shape.scaleX;
            float bottomY = shape.y + shape.pivotY + shape.pivotY * shape.scaleY;

            // Once the scaled image is larger than the frame, at most one rule on each axis fires:
            // a left edge past 0 pushes the right edge past the frame width.
            if (leftX > 0) shape.x = (0 - shape.pivotX + shape.pivotX * shape.scaleX);
            if (topY > 0) shape.y = (0 - shape.pivotY + shape.pivotY * shape.scaleY);
            if (rightX < viewWidth) shape.x = viewWidth - shape.pivotX - shape.pivotX * shape.scaleX;
            if (bottomY < viewHeight) shape.y = viewHeight - shape.pivotY - shape.pivotY * shape.scaleY;

        }
    }

    /**
     * Recycles the previous shape's image and centers the new one in the frame. It then sets the
     * scale limits and starts at defaultScale, which clampShape raises if needed.
     */
    public void setBitmap(Bitmap bitmap) {
        if (shape != null && shape.bmp != null && !shape.bmp.isRecycled()) {
            shape.bmp.recycle();
        }

        shape = new ShapeEx();
        if (bitmap != null) {
            shape.bmp = bitmap;
        }
        //设置MAX，MIN的伸缩
        shape.width = shape.bmp.getWidth();
        shape.height = shape.bmp.getHeight();
        shape.pivotX = shape.width / 2f;
        shape.pivotY = shape.height / 2f;
        // Centers the unscaled image: an 800-wide image in a 400-wide frame gives x = -200.
        shape.x = -(shape.width - viewWidth) / 2;
        shape.y = -(shape.height - viewHeight) / 2;
        // The largest scale is the smaller of four frame widths over the image width and four
        // frame heights over the image height.
        float maxScale = (4 * viewWidth) / (float) shape.width;
        float maxHeightScale = (4 * viewHeight) / (float) shape.height;
        shape.maxScale = maxScale > maxHeightScale ? maxHeightScale : maxScale;
        float minHeightScale = (float) viewHeight / (float) shape.height;
        float minWidthScale = (float) viewWidth / (float) shape.width;
        // A wider-than-tall image starts at the height ratio, any other at the width ratio.
        // Example: 800x400 in 400x300 gives 300/400 = 0.75, which the clamp then raises to 0.7525.
        shape.defaultScale = shape.width > shape.height ? minHeightScale : minWidthScale;
        shape.setScale(shape.defaultScale, shape.defaultScale);
        if (shape != null) clampShape(shape);

        requestRedraw();
    }

    /**
     * Frees the current image's pixels and drops the reference. setBitmap must supply a new image
     * before the shape is rendered again.
     */
    public void recycleShapeBitmap() {
        if (shape.bmp != null) {
            shape.bmp.recycle();
            shape.bmp = null;
        }
    }

    /**
     * Maps image pixels to view coordinates: an optional flip within the image's own bounds, then
     * a move to (x, y), then scaling about the moved pivot. Example: pivot (400,200), x = -200, y
     * = -50, scale 0.75 puts the pivot at (200,150) and the image between x = -100 and x = 500,
     * the same edges that clampShape computes.
     */
    protected void computeMatrix(Matrix matrix, ShapeEx shape) {
        float[] pointValue = {
             shape.x + shape.pivotX, shape.y + shape.pivotY
        };
        matrix.reset();
        if (shape.flip == Shape.Flip.VERTICAL) {
            // Negates y and adds the height, so the flipped image stays inside rows 0 to height.
            float[] values = {1, 0, 0, 0, -1, shape.height, 0, 0, 1};
            matrix.setValues(values);
        } else if (shape.flip == Shape.Flip.HORIZONTAL) {
            float[] values = {-1, 0, shape.width, 0, 1, 0, 0, 0, 1};
            matrix.setValues(values);
        }
        matrix.postTranslate(pointValue[0] - shape.pivotX, pointValue[1] - shape.pivotY);
        matrix.postScale(shape.scaleX, shape.scaleY, pointValue[0], pointValue[1]);
    }

    public void requestRedraw() {
        needsRedraw = true;
        invalidate();
    }

    /**
     * Scales by the ratio of the current finger distance to the start distance. Fingers moving
     * from 200 to 300 px apart, with a start scale of 0.8, give 1.2. At 10 px or less the scale is
     * left unchanged.
     */
    protected void scaleByDistance(float x1, float y1, float x2, float y2) {
        float dis = ImageUtils.hypot(x1 - x2, y1 - y2);
        if (dis > 10f) {
            float ds = dis / startDistance;
            this.shape.setScale(ds * startScaleX, ds * startScaleY);
        }
    }

    protected void saveDistance(float x1, float y1, float x2, float y2) {
        startDistance = ImageUtils.hypot(x1 - x2, y1 - y2);
        startScaleX = shape.scaleX;
        startScaleY = shape.scaleY;
    }

    /**
     * Moves the image by the midpoint's displacement from the pinch anchor, then rescales it about
     * its pivot.
     */
    protected void pinchMove(float x1, float y1, float x2, float y2) {
        dragTo((x1 + x2) / 2, (y1 + y2) / 2);
        scaleByDistance(x1, y1, x2, y2);
    }

    protected void dragTo(float x, float y) {
        shape.x = x - touchX + shapeStartX;
        shape.y = y - touchY + shapeStartY;
    }

    protected void startPinch(float x1, float y1, float x2, float y2) {
        saveDragOrigin((x1 + x2) / 2, (y1 + y2) / 2);
        saveDistance(x1, y1, x2, y2);
    }

    protected void saveDragOrigin(float x, float y) {
        touchX = x;
        touchY = y;
        shapeStartX = shape.x;
        shapeStartY = shape.y;
    }

    /**
     * Creates the cache at frame size. If either dimension is not positive, the cache stays null
     * and onDraw draws nothing.
     */
    public void resetBitmap() {
        recycleBitmap();
        if (viewWidth > 0 && viewHeight > 0) {
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Renders bmp with the current placement into a new ARGB bitmap the size of the cache and
     * returns it. bmp is recycled in every case, and the result is null when no cache exists.
     */
    public Bitmap renderTo(Bitmap bmp) {
        Bitmap bmpCopy = null;

        if (bitmap != null) {
            bmpCopy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            renderShape(bmpCopy, 255, bmp);
        }
        bmp.recycle();
        return bmpCopy;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
