/*
 * Shows one bitmap with pinch zoom, drag, fling and double-tap zoom, drawing it through baseMatrix
 * followed by suppMatrix. baseMatrix scales and centres the bitmap from the view and bitmap sizes,
 * and suppMatrix holds the user's zoom and pan. onTouchEvent passes touches to GestureListener and
 * ScaleListener, which edit suppMatrix directly. After changes, checkMatrixBounds pulls the image
 * back into view and records in scrollEdge which horizontal edges are reached, which decides when
 * the parent may intercept touches. Animated zooms and flings run as Runnables reposted every 16
 * ms, and the animating flag blocks drags, flings, pinches and new animated zooms while a zoom
 * animation runs.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

@Deprecated
public class PreView extends View {
    /**
     * maxScaleBound and minScaleBound are the hard limits scaleAt applies while pinching.
     * midZoomFactor, doubleTapScale and unitScale seed maxScale, midScale and minScale.
     */
    protected static float maxScaleBound = 8.0f;
    protected static float midZoomFactor = 4.0f;
    protected static float doubleTapScale = 2.0f;
    protected static float unitScale = 1.0f;
    protected static float minScaleBound = 0.5f;
    protected static float overscrollScale = 3.0f;

    /**
     * In milliseconds, since interpolatedFraction divides elapsed currentTimeMillis time by it.
     */
    protected static int defaultAnimDuration = 150;

    //点击和长按监听
    protected OnClickListener clickListener;
    protected OnLongClickListener longClickListener ;

    //缩放比例变化监听
    protected OnScaleChangedListener scaleChangeListener;

    /**
     * Starts false, so onTouchEvent hands every event to View until setZoomEnabled(true) is
     * called.
     */
    protected boolean zoomEnabled;//是否可缩放
    protected ScaleGestureDetector scaleDetector;
    protected GestureDetector gestureDetector;

    protected float minScale=unitScale;//缩放最小值
    protected float midScale=doubleTapScale;//缩放中间值
    protected float maxScale=midZoomFactor;//缩放最大值
    /**
     * Read only in initBaseMatrix, so it must be set before the bitmap or view size is applied to
     * take effect.
     */
    protected float baseMaxScale=0;//分界值

    protected float pivotX;//x轴中心
    protected float pivotY;//y轴中心

    protected Bitmap bitmap;//图片
    protected Matrix suppMatrix;//图片的缩放矩阵、移动矩阵
    protected Matrix drawMatrix;//图片的绘制矩阵
    protected Matrix baseMatrix;//图片的固定矩阵
    protected RectF tempDisplayRect;//图片的外边框

    /**
     * Shared scratch buffer for Matrix.getValues; every getScale call overwrites it.
     */
    protected float[] matrixValues;//矩阵集合

    protected FlingRunnable flingRunnable;//fling手势命令
    protected View anchorView;//图片
    protected boolean animating;//是否在动画中

    protected int animDuration;//动画时间
    protected int scrollEdge;//滚动监听。0达到左边缘，1达到右边缘，2两边都达到，-1两边都没达到
    protected boolean allowParentInterceptOnEdge;//允许父组件拦截事件
    /**
     * Set by a second finger, a pinch start, or checkMatrixBounds finding neither edge reached. It
     * is cleared only on ACTION_DOWN when scrollEdge is not -1.
     */
    protected boolean parentInterceptDisabled;//父组件拦截事件不可执行

    protected boolean fitCenter;//fitCenter为false的时候，baseMaxScale的值才有效

    public PreView(Context context) {
        super(context);
        suppMatrix = new Matrix();
        drawMatrix = new Matrix();
        baseMatrix = new Matrix();
        tempDisplayRect = new RectF();
        matrixValues = new float[9];
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        anchorView = this;
        animDuration = defaultAnimDuration;
    }

    /**
     * Applies a relative factor around (px, py) unless it pushes further past the hard bounds. At
     * scale 8 a factor of 1.1 is dropped but 0.9 is applied. The check uses the current scale, so
     * one step can end past a bound, e.g. 7.9 × 1.1. The pivot is stored for the spring-back on
     * ACTION_UP. animate=true clamps translation (the pinch path), while the animation runnable
     * passes false and sets translation itself.
     */
    protected void scaleAt(float factor, float px, float py, boolean animate){
        float scale = getScale();
        if((scale < maxScaleBound || factor < 1.0f)&&
                (scale > minScaleBound || factor > 1.0f)){
            pivotX = px;
            pivotY = py;

            suppMatrix.postScale(factor, factor, px, py);
            if(scaleChangeListener!=null){
                scaleChangeListener.onScaleChanged(scale * factor);
            }
            if(animate){
                checkMatrixBounds();
            }
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // baseMatrix depends on the view size, so it is rebuilt here; suppMatrix is kept.
        initBaseMatrix(bitmap);
    }

    /**
     * Does nothing until both a bitmap and a non-zero view size exist, so setBitmap and
     * onSizeChanged each try and the later one succeeds.
     */
    protected void initBaseMatrix(Bitmap bitmap){
        if(bitmap!=null && getWidth()!=0 && getHeight()!=0) {
            float viewW = getWidth();
            float viewH = getHeight();
            int bitmapW = bitmap.getWidth();
            int bitmapH = bitmap.getHeight();
            baseMatrix.reset();
            float widthScale = viewW / bitmapW;
            float heightScale = viewH / bitmapH;

            float scale;
            // A bitmap larger than the view on either axis is shrunk to fit, never enlarged. With
            // a 1080×1920 view and a 2160×1000 bitmap, widthScale is 0.5 and heightScale is 1.92,
            // giving 0.5. Centring then offsets by (0, (1920−500)/2 = 710).
            if(widthScale < 1.0f || heightScale < 1.0f){
                scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            }else {
                // Only a bitmap smaller than the view on both axes reaches here: fitCenter
                // enlarges it to fit, otherwise the enlargement is capped by baseMaxScale.
                if (fitCenter){
                    scale = Math.min(widthScale, heightScale);
                }else{
                    scale = Math.min(baseMaxScale,Math.min(widthScale, heightScale));
                }
            }

            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewW - (bitmapW * scale)) / 2.0f,
                    (viewH - (bitmapH * scale)) / 2.0f);
        }
    }

    /**
     * Drops the user's zoom and pan, then re-clamps and refreshes scrollEdge.
     */
    protected void resetMatrix() {
        suppMatrix.reset();
        checkMatrixBounds();
    }

    /**
     * Returns false without a bitmap. On each axis, an image smaller than the view is centred, and
     * a larger one has any gap at its start or end closed. For example, with a view height of 1000
     * and an image 600 tall at top 100, deltaY = 200 − 100 = 100. The correction is appended to
     * suppMatrix after the user's transform. The left edge is tested before the right, so
     * scrollEdge is 0 when the left edge sits at or inside 0.
     */
    protected boolean checkMatrixBounds() {
        final RectF rect = getRectForMatrix(getDrawMatrix());
        if (rect == null) {
            return false;
        }
        final float height = rect.height();
        final float width = rect.width();
        float deltaX = 0;
        float deltaY = 0;
        final int viewHeight = getHeight();
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }

        final int viewWidth = getWidth();
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            scrollEdge = 2;
        } else if (rect.left >= 0) {
            scrollEdge = 0;
            deltaX = -rect.left;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = 1;
        } else {
            // Only this case raises parentInterceptDisabled; nothing in this method clears it.
            scrollEdge = -1;
            parentInterceptDisabled = true;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        // Kept for GestureListener to call on a confirmed single tap, and also given to View so
        // clicks still fire through super.onTouchEvent when zooming is disabled.
        this.clickListener = clickListener;
        super.setOnClickListener(clickListener);
    }

    /**
     * Kept for GestureListener's onLongPress, and also given to View for the zoom-disabled path.
     */
    public void setLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        super.setOnLongClickListener(longClickListener);
    }

    public void setScaleChangeListener(OnScaleChangedListener scaleChangeListener) {
        this.scaleChangeListener = scaleChangeListener;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentInterceptOnEdge) {
        this.allowParentInterceptOnEdge = allowParentInterceptOnEdge;
    }

    /**
     * The previous suppMatrix was built against the old base, so the user's zoom and pan are reset
     * along with the rebuilt baseMatrix.
     */
    public void setIsFitCenter(boolean isFitCenter) {
        this.fitCenter = isFitCenter;
        if(bitmap!=null) {
            initBaseMatrix(bitmap);
            resetMatrix();
            invalidate();
        }
    }

    /**
     * suppMatrix is not reset, so any zoom and pan from the previous bitmap carry over.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        initBaseMatrix(bitmap);
        invalidate();
    }

    public void setScale(float scale) {
        zoomTo(scale, false);
    }

    public void zoomTo(float scale, boolean animate) {
        zoomToPoint(scale, getWidth()/2, getHeight()/2, animate);
    }

    /**
     * The equality test uses the unclamped request. Targets are clamped to [minScale, maxScale].
     * An animated request is ignored while another animation runs. A non-animated one uses
     * setScale, which replaces the whole suppMatrix and discards the pan before re-clamping.
     */
    public void zoomToPoint(float scale, float pivotX, float pivotY, boolean animate) {
        if(scale == getScale()){
            return;
        }
        if(scale < minScale){
            scale = minScale;
        }
        if(scale > maxScale){
            scale = maxScale;
        }
        if(animate){
            if(!animating){
                post(new AnimatedZoomRunnable(getScale(), scale, pivotX, pivotY));
            }
        }else{
            suppMatrix.setScale(scale, scale, pivotX, pivotY);
            checkMatrixBounds();
            invalidate();
        }
    }

    /**
     * Returns the shared tempDisplayRect, which the next call overwrites, so callers that keep it
     * across calls must copy it.
     */
    protected RectF getRectForMatrix(Matrix matrix){
        if(bitmap!=null){
            tempDisplayRect.set(0,0,bitmap.getWidth(),bitmap.getHeight());
            matrix.mapRect(tempDisplayRect);
            return tempDisplayRect;
        }
        return null;
    }

    public RectF getDisplayRect(){
        return getRectForMatrix(getDrawMatrix());
    }

    /**
     * The base is applied first and suppMatrix on top, so the user's scale and pan act in view
     * coordinates. The returned Matrix is a reused instance.
     */
    protected Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMidScale() {
        return midScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setBaseMaxScale(float baseMaxScale) {
        this.baseMaxScale = baseMaxScale;
    }

    public float getBaseMaxScale() {
        return baseMaxScale;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    /**
     * Reads only the X scale of suppMatrix, i.e. zoom relative to the fitted base, where 1 means
     * as fitted. suppMatrix only ever receives scales and translations here, so X and Y scale stay
     * equal.
     */
    public float getScale(){
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * When zooming is enabled, both detectors see every event. The method returns true if the
     * gesture detector consumed the event, otherwise whether the scale detector or a spring-back
     * did. When disabled, everything goes to View.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        boolean handle = true;
        if(zoomEnabled){
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    ViewParent parent = getParent();
                    if (null != parent) {
                        parent.requestDisallowInterceptTouchEvent(true);
                        // A new touch lets the parent intercept again unless the image was left
                        // scrolled away from both edges.
                        if (scrollEdge != -1){
                            parentInterceptDisabled = false;
                        } else {
                            parentInterceptDisabled = true;
                        }
                    }
                    cancelFling();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release, a scale left outside [minScale, maxScale] by a pinch springs
                    // back with an animation around the last pinch pivot. The display-rect check
                    // only confirms a bitmap exists.
                    if (getScale() < minScale) {
                        RectF rect = getDisplayRect();
                        if (null != rect) {
                            post(new AnimatedZoomRunnable(getScale(), minScale, pivotX, pivotY));
                            handled = true;
                        }
                    }else if (getScale() > maxScale) {
                        RectF rect = getDisplayRect();
                        if (null != rect) {
                            post(new AnimatedZoomRunnable(getScale(), maxScale, pivotX, pivotY));
                            handled = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger means a pinch, which the parent must not take over.
                    parentInterceptDisabled = true;
                    break;
            }
            handled |= scaleDetector.onTouchEvent(event);
            if (gestureDetector.onTouchEvent(event)) {
                return handle;
            }
        }
        handle = zoomEnabled ? handled : super.onTouchEvent(event);
        return handle;
    }

    /**
     * Force-finishing the scroller makes an already posted run() take its snap step on its next
     * call instead of moving.
     */
    protected void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    /**
     * The constructor sets animating at once, so the flag is set from creation, before posting.
     * The end translation is found by applying the full zoom, clamping with checkMatrixBounds,
     * reading the translation and then restoring the start values. That dry run also updates
     * scrollEdge as a side effect.
     */
    protected class AnimatedZoomRunnable implements Runnable {
        private final float startScale;
        private final float targetScale;
        private final float startX;
        private final float startY;
        private final float endX;
        private final float endY;

        private final long startTime;
        private Interpolator interpolator = new LinearInterpolator();

        public AnimatedZoomRunnable(final float startScale, final float targetScale,
                                    final float pivotX, final float pivotY) {
            animating = true;
            startTime = System.currentTimeMillis();
            this.startScale = startScale;
            this.targetScale = targetScale;
            suppMatrix.getValues(matrixValues);
            this.startX = matrixValues[Matrix.MTRANS_X];
            this.startY = matrixValues[Matrix.MTRANS_Y];
            float deltaScale = targetScale / startScale;
            suppMatrix.postScale(deltaScale, deltaScale, pivotX, pivotY);
            checkMatrixBounds();
            // A separate array is used so the start snapshot in matrixValues survives until
            // setValues restores it.
            float[] temp = new float[9];
            suppMatrix.getValues(temp);
            endX = temp[Matrix.MTRANS_X];
            endY = temp[Matrix.MTRANS_Y];
            suppMatrix.setValues(matrixValues);
        }

        /**
         * Each frame, t from elapsed time moves the scale linearly from start to target and the
         * translation toward endX/endY. Starting at 1 with target 2, after 75 of 150 ms t is 0.5
         * and the scale is 1.5. At t = 1 the matrix is set exactly to the target scale and end
         * translation, animating is cleared, and the listener gets the target.
         */
        @Override
        public void run() {
            final float t = this.interpolatedFraction();
            suppMatrix.getValues(matrixValues);
            float newScale = startScale + (targetScale - startScale) * t;
            float deltaScale = newScale / getScale();
            // Scaling about the current translation point leaves the translation unchanged, so
            // this step changes only the scale. animate=false skips clamping mid-frame.
            scaleAt(deltaScale, matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y], false);
            float newTransX = startX + (endX - startX) * t;
            float newTransY = startY + (endY - startY) * t;
            float dx = newTransX - matrixValues[Matrix.MTRANS_X];
            float dy = newTransY - matrixValues[Matrix.MTRANS_Y];
            suppMatrix.postTranslate(dx, dy);
            if (t < 1.0f) {
                // Roughly one frame at 60 Hz.
                anchorView.postDelayed(this, 16);
            } else {
                suppMatrix.setScale(targetScale, targetScale);
                suppMatrix.postTranslate(endX, endY);
                animating = false;
                checkMatrixBounds();
                if(scaleChangeListener!=null){
                    scaleChangeListener.onScaleChanged(targetScale);
                }
            }
            invalidate();
        }

        private float interpolatedFraction() {
            // Clamped at 1 so a late frame still lands exactly on the end values; the linear
            // interpolator returns t unchanged.
            float t = Math.min(1.0f, ((System.currentTimeMillis() - startTime) * 1.0f) / animDuration);
            return interpolator.getInterpolation(t);
        }
    }

    /**
     * The scroller works in an offset space where x = −displayRect.left and runs from 0 to
     * imageWidth − viewWidth. For example, a 2000-wide image in a 1000-wide view at left −300
     * starts at 300 with range 0..1000. Each frame moves suppMatrix by the change in offset.
     */
    protected class FlingRunnable implements Runnable {
        private final OverScroller scroller;
        private int lastX;
        private int lastY;

        public FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        public void cancel() {
            scroller.forceFinished(true);
        }

        public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            final RectF displayRect = getDisplayRect();
            if (null == displayRect) {
                return;
            }

            final int startX = Math.round(-displayRect.left);
            final int minX, maxX, minY, maxY;
            int startY = Math.round(-displayRect.top);

            if (viewWidth < displayRect.width()) {
                minX = 0;
                maxX = Math.round(displayRect.width() - viewWidth);
            } else {
                // On an axis where the image fits, the range collapses to the start so the fling
                // cannot move it.
                minX = maxX = startX;
            }
            if (viewHeight < displayRect.height()) {
                minY = 0;
                maxY = Math.round(displayRect.height() - viewHeight);
            } else {
                minY = maxY = startY;
            }
            lastX = startX;
            lastY = startY;
            if (startX != maxX || startY != maxY) {
                scroller.fling(startX, startY, velocityX, velocityY, minX,
                        maxX, minY, maxY, 0, 0);
            }
        }

        /**
         * While the fling runs, the offset rises as the image moves left, so lastX − newX is
         * applied as the translation; it reposts every 16 ms. When finished, a left or right edge
         * within one pixel of the view edge is snapped exactly, on X only, then the result is
         * clamped.
         */
        @Override
        public void run() {
            if (scroller.isFinished()) {
                RectF rect = getDisplayRect();
                if (rect != null) {
                    float targetX = 0;
                    if (rect.left > -1 && rect.left < 1) {
                        targetX = -rect.left;
                    } else if (rect.right > getWidth() - 1 && rect.right < getWidth() + 1) {
                        targetX = getWidth() - rect.right;
                    }
                    suppMatrix.postTranslate(targetX,0);
                    checkMatrixBounds();
                    invalidate();
                }
            } else if (scroller.computeScrollOffset()) {
                final int newX = scroller.getCurrX();
                final int newY = scroller.getCurrY();
                suppMatrix.postTranslate(lastX - newX, lastY - newY);
                invalidate();
                lastX = newX;
                lastY = newY;
                postDelayed(this, 16);
            }
        }
    }

    /**
     * Receives the absolute suppMatrix scale: predicted on each pinch step and animation frame,
     * and the target at animation end.
     */
    public interface OnScaleChangedListener {
        public void onScaleChanged(float scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bitmap!=null){
            // Drawn through the combined matrix each pass, so any suppMatrix change shows after
            // invalidate.
            canvas.drawBitmap(bitmap, getDrawMatrix(), null);
        }
    }
}
