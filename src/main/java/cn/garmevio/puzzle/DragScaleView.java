/*
 * Resizable, draggable crop frame that sits directly inside a ViewGroup. It draws a translucent
 * fill and a dashed outline inset by borderHorOffset and borderVerOffset, with handle drawables
 * centred on the outline so the handles fit inside the view. A touch down records the view bounds
 * in the ori fields and picks a zone with getTouchArea. Moves past the touch slop let moveByHandle
 * resize or translate those fields and call layout. Lifting either reports a tap to
 * onDragScaleViewClick or stores the crop area in cutRect as fractions of the parent size.
 */
package cn.garmevio.puzzle;

import cn.garmevio.utils.UtilsIni;

import cn.garmevio.tianutils.ShareData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.garmevio.utils.Utils;

public class DragScaleView extends View {
    private Context context;
    /**
     * Touch-down point in the view's own coordinates; the right and bottom resizes shift it so
     * that each move's delta stays incremental.
     */
    protected int downX;
    protected int downY;
    /**
     * Pending bounds in parent coordinates. They are set from the layout on touch down and by
     * getCutRect and getViewRect, changed by the resize and move helpers, and applied by layout()
     * in moveByHandle.
     */
    private int oriLeft;
    private int oriRight;
    private int oriTop;
    private int oriBottom;
    /**
     * Zone code from getTouchArea for the current gesture: 17, 19 and 20 are the top-left,
     * bottom-left and bottom-right corners; 21 to 24 are the top, left, bottom and right edges; 18
     * is the top-right delete corner and 25 the body. It is reset to 0 on lift.
     */
    private int touchArea;
    private int borderWidth;
    private int borderHeight;
    private int delWidth;
    private int delHeight;
    private int centerWidth;
    private int centerHeight;
    private Matrix matrix;
    // 剪裁区域，按父控件宽高归一化
    private RectF cutRect = new RectF();
    /**
     * Default minimum crop size, 60 converted by UtilsIni.getRealPixel. It excludes the two border
     * offsets.
     */
    private final int defaultMinWidth = UtilsIni.getRealPixel(60);
    private final int defaultMinHeight = UtilsIni.getRealPixel(60);
    /**
     * Minimum inner crop size in pixels, excluding the two offsets; the resize helpers clamp the
     * crop to at least this size.
     */
    private int minRectWidth = defaultMinWidth;
    private int minRectHeight = defaultMinHeight;
    private Drawable borderDrawable = null;
    private Drawable delDrawable = null;
    private Drawable centerDrawable = null;
    /**
     * Half the larger of the border and delete drawable sizes once one of them is applied, 20 raw
     * pixels until then. The crop area is the view inset by these offsets on each side.
     */
    private int borderHorOffset = 20;
    private int borderVerOffset = borderHorOffset;
    /**
     * ARGB fill colour copied into fillPaint; change it through setRectColorInt so that the paint
     * and the drawing follow.
     */
    protected int rectColor = 0x7FFF6600;
    private int strokeWidth = 2;
    private int strokeColor = Color.WHITE;
    private boolean dirty = false;
    private boolean pressed = false;
    /**
     * Scaled touch slop from ViewConfiguration, read in initPaints; a move must exceed it on
     * either axis before anything happens.
     */
    private int touchSlop = 0;
    private onDragScaleViewClick onDragViewClickListener = null;

    private String text = "";
    /**
     * When false, the handles are hidden and corner, edge and delete touches do nothing, but the
     * body can still be dragged.
     */
    private boolean showHandle = true;

    protected Paint fillPaint;
    protected Paint strokePaint;
    protected PathEffect dashEffect;

    public DragScaleView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public DragScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    /**
     * The dashed outline is 8 pixels on and 8 off with phase 1; the matrix is reused by every
     * translate in onDraw.
     */
    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(rectColor);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        float[] intervals = new float[2];
        intervals[0] = 8.0F;
        intervals[1] = 8.0F;
        this.dashEffect = new DashPathEffect(intervals, 1.0F);
        strokePaint.setPathEffect(dashEffect);
        matrix = new Matrix();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public int getMinRectHeight() {
        return minRectHeight;
    }

    /**
     * Zero is ignored and keeps the previous minimum; negative values are accepted.
     */
    public void setMinRectHeight(int minRectHeight) {
        if (minRectHeight != 0) {
            this.minRectHeight = minRectHeight;
        }
    }

    public int getMinRectWidth() {
        return minRectWidth;
    }

    public void setMinRectWidth(int minRectWidth) {
        if (minRectWidth != 0) {
            this.minRectWidth = minRectWidth;
        }
    }

    /**
     * Live object, rewritten in place at the end of each drag or resize.
     */
    public RectF getCutRectF() {
        return cutRect;
    }

    /**
     * Stores the caller's RectF itself, not a copy, so the next finished drag overwrites the
     * caller's object in place; null is ignored.
     */
    public void setCutRectF(RectF r) {
        if (r != null) {
            cutRect = r;
        }
    }

    public int getBorderHorOffset() {
        return borderHorOffset;
    }

    public int getBorderVerOffset() {
        return borderVerOffset;
    }

    public int getOriLeft() {
        return oriLeft;
    }

    public void setOriLeft(int oriLeft) {
        this.oriLeft = oriLeft;
    }

    public int getOriRight() {
        return oriRight;
    }

    public void setOriRight(int oriRight) {
        this.oriRight = oriRight;
    }

    public int getOriTop() {
        return oriTop;
    }

    public void setOriTop(int oriTop) {
        this.oriTop = oriTop;
    }

    public int getOriBottom() {
        return oriBottom;
    }

    public void setOriBottom(int oriBottom) {
        this.oriBottom = oriBottom;
    }

    public int getRectColorInt() {
        return rectColor;
    }

    public boolean isShowHandle() {
        return showHandle;
    }

    public void setShowHandle(boolean showHandle) {
        if (this.showHandle != showHandle) {
            this.showHandle = showHandle;
            invalidate();
        }
    }

    public onDragScaleViewClick getOnDragViewClickListener() {
        return onDragViewClickListener;
    }

    public void setOnDragViewClickListener(onDragScaleViewClick listener) {
        this.onDragViewClickListener = listener;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRectColorInt(int color) {
        this.rectColor = color;
        fillPaint.setColor(rectColor);
        invalidate();
    }

    public Drawable getBorderDrawble() {
        return borderDrawable;
    }

    /**
     * Re-measures only when the intrinsic size changed, but always redraws.
     */
    public void setBorderDrawble(Drawable drwable) {
        if (drwable != null) {
            int oriWidth = borderWidth;
            int oriHeigh = borderHeight;
            applyBorderDrawable(drwable);
            if (oriWidth != borderWidth || oriHeigh != borderHeight) {
                requestLayout();
            }
            invalidate();
        }
    }

    /**
     * Loads the drawable from resources, then follows the same path as setBorderDrawble.
     */
    public void setBorderResourId(int id) {
        Drawable border;
        if (Build.VERSION.SDK_INT >= 21) {
            border = context.getResources().getDrawable(id);
        } else {
            border = context.getResources().getDrawable(id);
        }
        if (border != null) {
            int oriWidth = borderWidth;
            int oriHeigh = borderHeight;
            applyBorderDrawable(border);
            if (oriWidth != borderWidth || oriHeigh != borderHeight) {
                requestLayout();
            }
            invalidate();
        }
    }

    /**
     * Recomputes the offsets from the larger of the border and delete sizes; example: a 40 by 40
     * border and a 48 by 48 delete icon give offsets of 24 and 24. If both widths are 0 or less,
     * as for a drawable without intrinsic size, the previous offset stays. Bounds start at the
     * origin, and onDraw places each copy with a translation.
     */
    public void applyBorderDrawable(Drawable border) {
        borderDrawable = border;
        if (borderDrawable != null) {
            if (borderDrawable.isStateful()) {
                borderDrawable.setState(getDrawableState());
            }
            borderDrawable.setVisible(getVisibility() == View.VISIBLE, true);
            borderWidth = borderDrawable.getIntrinsicWidth();
            borderHeight = borderDrawable.getIntrinsicHeight();
            int w = Math.max(borderWidth, delWidth);
            int h = Math.max(borderHeight, delHeight);
            if (w > 0) {
                borderHorOffset = w / 2;
            }
            if (h > 0) {
                borderVerOffset = h / 2;
            }
            borderDrawable.setBounds(0, 0, borderWidth, borderHeight);
        }
    }

    public Drawable getDelDrawble() {
        return delDrawable;
    }

    public void setDelDrawble(Drawable drwable) {
        if (drwable != null) {
            int oriWidth = delWidth;
            int oriHeigh = delHeight;
            applyDelDrawable(drwable);
            if (oriWidth != delWidth || oriHeigh != delHeight) {
                requestLayout();
            }
            invalidate();
        }
    }

    @SuppressLint("NewApi")
    public void setDelResourId(int id) {
        Drawable del;
        if (Build.VERSION.SDK_INT >= 21) {
            del = context.getResources().getDrawable(id);
        } else {
            del = context.getResources().getDrawable(id);
        }
        if (del != null) {
            int oriWidth = delWidth;
            int oriHeigh = delHeight;
            applyDelDrawable(del);
            if (oriWidth != delWidth || oriHeigh != delHeight) {
                requestLayout();
            }
            invalidate();
        }
    }

    /**
     * Mirrors applyBorderDrawable, so the offsets also leave room for the delete icon.
     */
    public void applyDelDrawable(Drawable del) {
        delDrawable = del;
        if (delDrawable != null) {
            if (delDrawable.isStateful()) {
                delDrawable.setState(getDrawableState());
            }
            delDrawable.setVisible(getVisibility() == View.VISIBLE, true);
            delWidth = delDrawable.getIntrinsicWidth();
            delHeight = delDrawable.getIntrinsicHeight();
            int w = Math.max(borderWidth, delWidth);
            int h = Math.max(borderHeight, delHeight);
            if (w > 0) {
                borderHorOffset = w / 2;
            }
            if (h > 0) {
                borderVerOffset = h / 2;
            }
            delDrawable.setBounds(0, 0, delWidth, delHeight);
        }
    }

    public Drawable getCenterDrawable() {
        return centerDrawable;
    }

    public void setCenterDrawable(Drawable drwable) {
        if (drwable != null) {
            int oriWidth = centerWidth;
            int oriHeigh = centerHeight;
            applyCenterDrawable(drwable);
            if (oriWidth != centerWidth || oriHeigh != centerHeight) {
                requestLayout();
            }
            invalidate();
        }
    }

    public void setCenterResourceId(int id) {
        Drawable center = context.getResources().getDrawable(id);
        if (center != null) {
            int oriWidth = centerWidth;
            int oriHeigh = centerHeight;
            applyCenterDrawable(center);
            if (oriWidth != centerWidth || oriHeigh != centerHeight) {
                requestLayout();
            }
            invalidate();
        }
    }

    /**
     * The centre icon does not affect the offsets; it is only drawn centred in the view.
     */
    public void applyCenterDrawable(Drawable center) {
        centerDrawable = center;
        if (centerDrawable != null) {
            if (centerDrawable.isStateful()) {
                centerDrawable.setState(getDrawableState());
            }
            centerDrawable.setVisible(getVisibility() == View.VISIBLE, true);
            centerWidth = centerDrawable.getIntrinsicWidth();
            centerHeight = centerDrawable.getIntrinsicHeight();
            centerDrawable.setBounds(0, 0, centerWidth, centerHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill and the outline cover only the crop area, the view inset by the offsets on
        // every side.
        canvas.drawRect(borderHorOffset, borderVerOffset, getWidth() - borderHorOffset, getHeight() - borderVerOffset, this.fillPaint);
        //绘制边框，跟上面画心颜色类似，这里要注意的是canvas.drawRect的4个参数是 左侧x，上面y，右侧x，底边y
        canvas.drawRect(borderHorOffset, borderVerOffset, getWidth() - borderHorOffset, getHeight() - borderVerOffset, strokePaint);
        //画中心图标
        if (centerWidth > 0 && centerHeight > 0 && centerDrawable != null) {
            int saveCount = canvas.save();
            matrix.reset();
            // Integer division centres the icon, rounding down by up to a pixel.
            matrix.setTranslate((getWidth() - centerWidth) / 2, (getHeight() - centerHeight) / 2);
            canvas.concat(matrix);
            centerDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
        // 是否显示缩放图标
        if (showHandle) {
            if (borderWidth > 0 && borderHeight > 0 && borderDrawable != null) {
                int saveCount = canvas.save();
                matrix.reset();
                // The same handle is drawn four times, at the midpoints of the left, top, right
                // and bottom crop edges; example: an offset of 20 and a handle 40 wide put the
                // left copy at x 0.
                matrix.setTranslate(borderHorOffset - (float) (borderWidth) / 2, (getHeight() - borderHeight) / 2.0F);
                canvas.concat(matrix);
                borderDrawable.draw(canvas);
                canvas.restoreToCount(saveCount);
                saveCount = canvas.save();
                matrix.reset();
                matrix.setTranslate((getWidth() - borderWidth) / 2.0F, borderVerOffset - (float) (borderHeight) / 2);
                canvas.concat(matrix);
                borderDrawable.draw(canvas);
                canvas.restoreToCount(saveCount);
                saveCount = canvas.save();
                matrix.reset();
                matrix.setTranslate(getWidth() - (float) (borderWidth) / 2 - borderHorOffset, (getHeight() - borderHeight) / 2.0F);
                canvas.concat(matrix);
                borderDrawable.draw(canvas);
                canvas.restoreToCount(saveCount);
                saveCount = canvas.save();
                matrix.reset();
                matrix.setTranslate((getWidth() - borderWidth) / 2.0F, getHeight() - (float) (borderHeight) / 2 - borderVerOffset);
                canvas.concat(matrix);
                borderDrawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
            if (delWidth > 0 && delHeight > 0 && delDrawable != null) {
                int saveCount = canvas.save();
                matrix.reset();
                // The delete icon is centred on the top-right crop corner, which getTouchArea maps
                // to zone 18.
                matrix.setTranslate(getWidth() - (float) (delWidth) / 2 - borderHorOffset, borderVerOffset - (float) (delHeight) / 2);
                canvas.concat(matrix);
                delDrawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            // Down records the zone and the current bounds and returns true without calling
            // View.onTouchEvent, so this view keeps receiving the gesture.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                oriLeft = getLeft();
                oriTop = getTop();
                oriRight = getRight();
                oriBottom = getBottom();
                touchArea = getTouchArea(downX, downY);
                pressed = true;
                return result;
            case MotionEvent.ACTION_MOVE:
                int xIntent = x - downX;
                int yIntent = y - downY;
                // After each applied step the view itself moves under the finger, or for right and
                // bottom resizes downX and downY move. The delta is therefore measured from the
                // last applied position, and each step needs more than touchSlop pixels of travel.
                if (xIntent > touchSlop || xIntent < -touchSlop || yIntent > touchSlop || yIntent < -touchSlop) {
                    // The first move past the slop reports onClick, the same call a tap gets, then
                    // clears pressed so the later lift is not treated as a tap. The parent is
                    // assumed to be a ViewGroup.
                    if (pressed && null != onDragViewClickListener) {
                        ViewGroup parent = null;
                        ViewParent viewParent = getParent();
                        if (viewParent instanceof ViewGroup) {
                            parent = (ViewGroup) viewParent;
                        }
                        int index = parent.indexOfChild(this);
                        onDragViewClickListener.onClick(parent, this, index);
                    }
                    pressed = false;
                    moveByHandle(xIntent, yIntent);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no move past the slop is a tap: onClick fires, then notifyDragEnd
                // reports a delete or a drag end according to the zone.
                if (pressed) {
                    if (null != onDragViewClickListener) {
                        ViewGroup parent = null;
                        ViewParent viewParent = getParent();
                        if (viewParent instanceof ViewGroup) {
                            parent = (ViewGroup) viewParent;
                        }
                        int index = parent.indexOfChild(this);
                        onDragViewClickListener.onClick(parent, this, index);
                    }
                    notifyDragEnd();
                } else {
                    // After a real drag or resize, the crop area in parent pixels is divided by
                    // the parent's size, and no listener call is made; example: parent 1000 by
                    // 800, view left 180 and offset 20 give cutRect.left 0.2.
                    oriLeft = getLeft();
                    oriTop = getTop();
                    oriRight = getRight();
                    oriBottom = getBottom();
                    Rect borderCutRect = new Rect(oriLeft + borderHorOffset, oriTop + borderVerOffset, oriRight - borderHorOffset, oriBottom - borderVerOffset);
                    // 将剪裁区域转换为相对父控件宽高的比例坐标
                    ViewParent parentView = this.getParent();
                    if (parentView != null) {
                        View tempView = (View) parentView;
                        int width = tempView.getWidth();
                        int height = tempView.getHeight();
                        RectF rect = cutRect;
                        rect.left = (float) (oriLeft + borderHorOffset) / width;
                        rect.top = (float) (oriTop + borderVerOffset) / height;
                        rect.right = (float) (oriRight - borderHorOffset) / width;
                        rect.bottom = (float) (oriBottom - borderVerOffset) / height;
                    }
                }
                pressed = false;
                touchArea = 0;
                break;
            default:
                break;
        }
        // Every event except down still passes to View.onTouchEvent, whose result is returned.
        result = super.onTouchEvent(event);
        return result;
    }

    /**
     * Called only after a tap. Zone 18 reports onDeleteClick, and only while the handles are
     * shown; every other zone redraws and reports onDragEnd. Nothing is reported without a
     * listener.
     */
    protected void notifyDragEnd() {
        switch (touchArea) {
            case 18:
                if (null != onDragViewClickListener) {
                    ViewGroup parent = null;
                    ViewParent viewParent = getParent();
                    if (viewParent instanceof ViewGroup) {
                        parent = (ViewGroup) viewParent;
                    }
                    int index = parent.indexOfChild(this);
                    if (showHandle) {
                        onDragViewClickListener.onDeleteClick(parent, this, index);
                    }
                }
                break;
            default:
                if (null != onDragViewClickListener) {
                    ViewGroup parent = null;
                    ViewParent viewParent = getParent();
                    if (viewParent instanceof ViewGroup) {
                        parent = (ViewGroup) viewParent;
                    }
                    invalidate();
                    int index = parent.indexOfChild(this);
                    onDragViewClickListener.onDragEnd(parent, this, index);
                }
                break;
        }
    }

    /**
     * Corner and edge zones resize only while the handles are shown, and zone 18 or an unknown
     * zone leaves the bounds alone. layout() always applies the ori fields, even when nothing
     * changed.
     */
    protected void moveByHandle(int xIntent, int yIntent) {
        switch (touchArea) {
            case 17:
                if (showHandle) {
                    resizeLeft(xIntent);
                    resizeTop(yIntent);
                }
                break;
            case 18:
                break;
            case 19:
                if (showHandle) {
                    resizeLeft(xIntent);
                    resizeBottom(yIntent);
                }
                break;
            case 20:
                if (showHandle) {
                    resizeRight(xIntent);
                    resizeBottom(yIntent);
                }
                break;
            case 21:
                if (showHandle) {
                    resizeTop(yIntent);
                }
                break;
            case 22:
                if (showHandle) {
                    resizeLeft(xIntent);
                }
                break;
            case 23:
                if (showHandle) {
                    resizeBottom(yIntent);
                }
                break;
            case 24:
                if (showHandle) {
                    resizeRight(xIntent);
                }
                break;
            case 25:
                moveRect(xIntent, yIntent);
                break;
            default:
                break;
        }
        layout(oriLeft, oriTop, oriRight, oriBottom);
    }

    /**
     * Translates all four edges together, then pushes the view back so the crop area stays inside
     * the parent, letting the view overhang by at most one offset per side. Example: parent width
     * 1000, offset 20 and view width 300 turn a right edge of 1030 into 1020 with left 720.
     */
    private void moveRect(int deltaX, int deltaY) {
        int left = getLeft() + deltaX;
        int top = getTop() + deltaY;
        int right = getRight() + deltaX;
        int bottom = getBottom() + deltaY;
        ViewGroup tempView;
        {
            ViewParent parentView = getParent();
            if (parentView instanceof ViewGroup) {
                tempView = (ViewGroup) parentView;
                int width = tempView.getWidth();
                int height = tempView.getHeight();
                if (left <= -borderHorOffset) {
                    left = -borderHorOffset;
                    right = left + getWidth();
                }
                if (right >= width + borderHorOffset) {
                    right = width + borderHorOffset;
                    left = right - getWidth();
                }
                if (top <= -borderVerOffset) {
                    top = -borderVerOffset;
                    bottom = top + getHeight();
                }
                if (bottom >= borderVerOffset + height) {
                    bottom = borderVerOffset + height;
                    top = bottom - getHeight();
                }
            }
        }
        oriLeft = left;
        oriTop = top;
        oriRight = right;
        oriBottom = bottom;
    }

    /**
     * Uses the incremental delta directly: moving the top edge moves the view under the finger, so
     * downY needs no update.
     */
    private void resizeTop(int deltaY) {
        oriTop += deltaY;
        ViewGroup tempView;
        {
            ViewParent parentView = this.getParent();
            if (parentView instanceof ViewGroup) {
                tempView = (ViewGroup) parentView;
                int width = tempView.getWidth();
                int height = tempView.getHeight();
                if (oriTop <= -borderVerOffset) {
                    oriTop = -borderVerOffset;
                }
                // The minimum wins over the edge clamp because it runs second; example: offset 20,
                // minimum 90, bottom 300 and top dragged to 230 give 300 minus 230 minus 40, which
                // is 30, so top becomes 170.
                if ((oriBottom - oriTop - borderVerOffset * 2) <= minRectHeight) {
                    oriTop = oriBottom - minRectHeight - borderVerOffset * 2;
                }
            }
        }
    }

    /**
     * The top edge stays put, so the finger moves in local coordinates; adding the delta to downY
     * keeps the next delta incremental.
     */
    private void resizeBottom(int deltaY) {
        oriBottom += deltaY;
        ViewGroup tempView;
        {
            ViewParent parentView = this.getParent();
            if (parentView instanceof ViewGroup) {
                tempView = (ViewGroup) parentView;
                int width = tempView.getWidth();
                int height = tempView.getHeight();
                // The crop bottom may reach the parent's bottom but not pass it.
                if (oriBottom >= borderVerOffset + height) {
                    oriBottom = height + borderVerOffset;
                }
                if ((oriBottom - oriTop - borderVerOffset * 2) <= minRectHeight) {
                    oriBottom = oriTop + minRectHeight + borderVerOffset * 2;
                }
            }
        }
        downY += deltaY;
    }

    /**
     * Same as resizeBottom on the horizontal axis, including the downX shift.
     */
    private void resizeRight(int deltaX) {
        oriRight += deltaX;
        ViewGroup tempView;
        {
            ViewParent parentView = this.getParent();
            if (parentView instanceof ViewGroup) {
                tempView = (ViewGroup) parentView;
                int width = tempView.getWidth();
                int height = tempView.getHeight();
                if (oriRight >= width + borderHorOffset) {
                    oriRight = width + borderHorOffset;
                }
                if ((oriRight - oriLeft - borderHorOffset * 2) <= minRectWidth) {
                    oriRight = oriLeft + minRectWidth + borderHorOffset * 2;
                }
            }
        }
        downX += deltaX;
    }

    /**
     * Same as resizeTop on the horizontal axis: the view's left edge follows the finger, so downX
     * stays unchanged.
     */
    private void resizeLeft(int deltaX) {
        oriLeft += deltaX;
        ViewGroup tempView;
        {
            ViewParent parentView = this.getParent();
            if (parentView instanceof ViewGroup) {
                tempView = (ViewGroup) parentView;
                int width = tempView.getWidth();
                int height = tempView.getHeight();
                if (oriLeft <= -borderHorOffset) {
                    oriLeft = -borderHorOffset;
                }
                if ((oriRight - oriLeft - borderHorOffset * 2) <= minRectWidth) {
                    oriLeft = oriRight - minRectWidth - borderHorOffset * 2;
                }
            }
        }
    }

    /**
     * Takes view-local coordinates and tests the zones in a fixed order, so corners win where they
     * overlap edges, and top-right (18) is tested before bottom-right (20). Each strip reaches
     * from the view edge to the offset plus half the handle size; example: offset 20 and handle 40
     * make the left strip x up to 40. Edge zones are also limited to a handle-sized band around
     * the edge midpoint. With no border drawable the strips shrink to the offsets. Anything else
     * is the body, 25.
     */
    protected int getTouchArea(int xPosition, int yPosition) {
        int left = getLeft();
        int right = getRight();
        int bottom = getBottom();
        int top = getTop();
        int width = right - left;
        int height = bottom - top;
        if (xPosition <= (float) (borderHorOffset) + (float) (borderWidth) / 2 && yPosition < borderVerOffset + (float) (borderHeight) / 2) {
            return 17;
        } else if (xPosition >= width - borderHorOffset - (float) (borderWidth) / 2 && yPosition < borderVerOffset + (float) (borderHeight) / 2) {
            return 18;
        } else if (xPosition >= width - borderHorOffset - (float) (borderWidth) / 2 && yPosition >= height - borderVerOffset - (float) (borderHeight) / 2) {
            return 20;
        } else if (xPosition <= (float) (borderHorOffset) + (float) (borderWidth) / 2 && yPosition >= height - borderVerOffset - (float) (borderHeight) / 2) {
            return 19;
        } else if (xPosition <= borderHorOffset + (float) (borderWidth) / 2 && yPosition >= (height - borderHeight) / 2.0f && yPosition <= (height + borderHeight) / 2.0f) {
            return 22;
        } else if (xPosition >= (width - borderWidth) / 2.0f && xPosition <= (width + borderWidth) / 2.0f && yPosition < borderVerOffset + (float) (borderHeight) / 2) {
            return 21;
        } else if (xPosition >= width - borderHorOffset - (float) (borderWidth) / 2 && yPosition >= (height - borderHeight) / 2.0f && yPosition <= (height + borderHeight) / 2.0f) {
            return 24;
        } else if (xPosition >= (width - borderWidth) / 2.0f && xPosition <= (width + borderWidth) / 2.0f && yPosition >= height - borderVerOffset - (float) (borderHeight) / 2) {
            return 23;
        } else {
            return 25;
        }
    }

    /**
     * Example: a view 300 wide with offset 20 gives a crop width of 260.
     */
    public int getCutWidth() {
        return getWidth() - borderHorOffset * 2;
    }

    public int getCutHeight() {
        return getHeight() - borderVerOffset * 2;
    }

    /**
     * Refreshes the ori fields from the current layout as a side effect, then returns the crop
     * area in parent pixel coordinates.
     */
    public Rect getCutRect() {
        oriLeft = getLeft();
        oriTop = getTop();
        oriRight = getRight();
        oriBottom = getBottom();
        return new Rect(oriLeft + borderHorOffset, oriTop + borderVerOffset, oriRight - borderHorOffset, oriBottom - borderVerOffset);
    }


    /**
     * 传出View区域
     */
    public Rect getViewRect() {
        // Refreshes the ori fields in the same way, but returns the whole view including the
        // offsets.
        oriLeft = getLeft();
        oriTop = getTop();
        oriRight = getRight();
        oriBottom = getBottom();
        return new Rect(oriLeft, oriTop, oriRight, oriBottom);

    }

    /**
     * onClick fires on a tap and also on the first move past the slop; onDeleteClick and onDragEnd
     * fire only on a tap, chosen by zone. Each call passes the parent and this view's index in it.
     */
    public interface onDragScaleViewClick {
        void onClick(ViewGroup container, DragScaleView scaleDragView, int index);

        void onDeleteClick(ViewGroup container, DragScaleView scaleDragView, int index);

        void onDragEnd(ViewGroup container, DragScaleView scaleDragView, int index);
    }
}
