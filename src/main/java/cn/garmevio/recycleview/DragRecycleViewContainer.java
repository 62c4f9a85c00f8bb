/*
 * Abstract FrameLayout base that acts as a DragRecycleView.IDragCallBack and stores two settings
 * for subclasses: the animation duration and the item scale inside the drop area. Both are set
 * only through their setters.
 */
package cn.garmevio.recycleview;

import android.widget.FrameLayout;

import cn.garmevio.tianutils.ShareData;

/**
 * 长按拖拽RecycleView中的子item
 */
public abstract class DragRecycleViewContainer extends FrameLayout implements DragRecycleView.IDragCallBack {

    protected int duration;			//动画时长
    private float dragScale;		//指定区域出item的缩放比

    public void setDragScale(float dragScale) {
        this.dragScale = dragScale;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h >= ShareData.screenHeight && w < ShareData.screenWidth) {
        }
    }

    protected DragRecycleViewContainer() {
        super(null);
    }

}
