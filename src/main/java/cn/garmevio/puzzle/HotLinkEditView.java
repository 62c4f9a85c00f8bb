/*
 * Lays out drag-and-scale boxes over an area that must be measured with exact sizes. Each
 * DragScaleView keeps its cut rectangle as fractions of the view's size. onMeasure turns those
 * fractions into pixel bounds, widened by the border offsets, and stores them on the child.
 * onLayout then places each box at those stored bounds. A tip ImageView, added last through
 * setTipView, is placed centred above the box that comes just before it in child order, so
 * onMeasure must run before onLayout.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 管理所有子view，支持自定义测量
 */

public class HotLinkEditView extends ViewGroup {
    public static final String TAG = HotLinkEditView.class.getSimpleName();
    private boolean tipVisible = false;
    /**
     * Pixel size from the last exact measure; the cut-rectangle fractions are multiplied by these.
     */
    private int viewWidth;
    private int viewHeight;
    private View tipView;

    public HotLinkEditView(Context context) {
        super(context);
    }

    public HotLinkEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotLinkEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes any previous tip and appends the new one, which keeps the tip as the last child, the
     * position onLayout needs.
     */
    public void setTipView(ImageView tip, LayoutParams lp) {
        if(tipView != null)
            this.removeView(tipView);
        tipView = tip;
        this.addView(tip, lp);
    }

    public View getTipView() {
        return tipView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Gives every child a natural size first; ImageView children then keep that size when
        // re-measured below.
        this.measureChildren(widthMeasureSpec,heightMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any mode other than EXACTLY throws here. The width and height are taken from the spec as
        // given.
        if (wSpecMode == MeasureSpec.EXACTLY){
            viewWidth = wSpecSize;
        }else{
            throw new IllegalStateException("仅支持精确尺寸");
        }
        if (hSpecMode == MeasureSpec.EXACTLY){
            viewHeight = hSpecSize;
        }else{
            throw new IllegalStateException("仅支持精确尺寸");
        }
        //测量子view
        int count = this.getChildCount();
        for(int i = 0;i < count;i++){
            View child = this.getChildAt(i);
            if(child instanceof  DragScaleView){
                DragScaleView dragScaleView = (DragScaleView) child;
                //这里先测量一遍cutRect与拖拽view。
                RectF cutRect = dragScaleView.getCutRectF();
                int cutRectLeft = (int) (cutRect.left * viewWidth);
                int cutRectTop = (int) (cutRect.top * viewHeight);
                int cutRectRight = (int) (cutRect.right * viewWidth);
                int cutRectBottom = (int) (cutRect.bottom * viewHeight);
                int hOffset = dragScaleView.getBorderHorOffset();
                int vOffset = dragScaleView.getBorderVerOffset();
                int left = cutRectLeft - hOffset;
                int top = cutRectTop - vOffset;
                int right = cutRectRight + hOffset;
                int bottom = cutRectBottom + vOffset;
                // Stored on the child so onLayout can place it without recomputing the bounds.
                dragScaleView.setOriLeft(left);
                dragScaleView.setOriTop(top);
                dragScaleView.setOriRight(right);
                dragScaleView.setOriBottom(bottom);
                child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            }else if(child instanceof ImageView){
                // Re-measures with the size measureChildren produced, fixing it as an exact size.
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores the bounds it is given and uses the positions stored during onMeasure.
        int count = this.getChildCount();
        for(int i = 0;i < count;i++) {
            View child = this.getChildAt(i);
            if(child instanceof DragScaleView){
                DragScaleView dragScaleView = (DragScaleView) child;
                if (dragScaleView.getVisibility() != GONE) {
                    dragScaleView.layout(dragScaleView.getOriLeft(), dragScaleView.getOriTop(), dragScaleView.getOriRight(), dragScaleView.getOriBottom());
                }
            }else if(child instanceof ImageView){
                if(i == count - 1){//约定：最后一个子view是ImageView，放在前一个拖拽view的上方
                    // The child before the tip must be a DragScaleView, or the cast below throws a
                    // ClassCastException; only the last ImageView is placed by this method.
                    if(i - 1 >= 0){
                        View prew = this.getChildAt(i - 1);
                        DragScaleView dragScaleView = (DragScaleView) prew;
                        if(dragScaleView != null){
                            int dragLeft = dragScaleView.getOriLeft();
                            int dragTop = dragScaleView.getOriTop();
                            int dragRight = dragScaleView.getOriRight();
                            int dragBottom = dragScaleView.getOriBottom();
                            int vOffset = dragScaleView.getBorderVerOffset();
                            int width = child.getMeasuredWidth();
                            int height = child.getMeasuredHeight();
                            // Centres the tip over the box and rests its bottom one border offset
                            // below the box's top. For example, box left 190 and right 610 with a
                            // tip width of 60 gives left 370 and right 430. Box top 90, offset 10
                            // and height 40 give bottom 100 and top 60.
                            int left = (dragLeft + dragRight)/2 - width/2;
                            int right = left + width;
                            int bottom = dragTop + vOffset;
                            int top = bottom - height;
                            if (child.getVisibility() != GONE) {
                                child.layout(left, top, right, bottom);
                            }
                        }
                    }

                }
            }
        }
    }

}
