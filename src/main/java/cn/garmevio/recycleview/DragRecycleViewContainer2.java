/*
 * Abstract FrameLayout that serves as the IDragCallBack of a DragRecycleView and keeps dragImage,
 * a copy of the dragged item, aligned with followView. setDragRecycleView must be called before
 * drag events reach this container. alignToView moves and scales the image to match a view on
 * screen. FollowRunnable repeats that call through handler while followView is set.
 */
package cn.garmevio.recycleview;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.tianutils.ShareData;

/**
 * 长按拖拽RecycleView中的子item
 * 根据item移动更新镜像
 */
public abstract class DragRecycleViewContainer2 extends FrameLayout implements DragRecycleView.IDragCallBack {

    protected ImageView dragImage;		//源view的镜像
    protected DragRecycleView dragRecycleView;	//拖拽的列表
    protected Handler handler;
    protected int duration;			//动画时长
    protected View followView;		//用来更新镜像的view
    protected float dragScale;		//指定区域出item的缩放比
    protected Runnable followRunnable;	//更新位置
    protected int offsetX;  //镜像位置的偏移
    protected int offsetY;

    public void setDragScale(float dragScale) {
        this.dragScale = dragScale;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Registers this container as the list's listener, replacing any listener set before; a null
     * argument throws.
     */
    public void setDragRecycleView(DragRecycleView dragRecycleView) {
        this.dragRecycleView = dragRecycleView;
        this.dragRecycleView.setDragCallBack(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h >= ShareData.screenHeight && w < ShareData.screenWidth) {
        }
    }

    protected DragRecycleViewContainer2() {
        super(null);
    }

    //更新镜像的位置
    protected void alignToView(View view) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Half the scaled size. A 200 px wide view at scaleX 0.5 gives (100 + 0.5) / 2 =
            // 50.25, so a screen left of 300 yields x = 350 after truncation.
            float w = (view.getWidth() * view.getScaleX() + 0.5f) / 2.0f;
            float h = (view.getHeight() * view.getScaleY() + 0.5f) / 2.0f;
            int x = (int) (location[0] + w);
            int y = (int) (location[1] + h);
            // offsetX and offsetY are subtracted from the screen point; with both at 0 the image
            // is translated by the raw screen coordinate.
            dragImage.setTranslationX(x - offsetX);
            dragImage.setTranslationY(y - offsetY);
            // Copies the view's scale so the image shrinks and grows with it.
            dragImage.setScaleX(view.getScaleX());
            dragImage.setScaleY(view.getScaleY());
        }
    }

}
