/*
 * Turns a long press into a drag on top of a press-animation click listener. onTouchDown attaches
 * endListener to pressAnimator. When that animation ends, endListener schedules a runnable for the
 * rest of longPressDelay. If pressing is still true and dragEnabled is set, the runnable ends the
 * press and calls onDragStarted. The runnable is posted with endListener as its token, so the next
 * onTouchDown can remove it. Once dragStarted is set, only ACTION_DOWN still reaches the
 * superclass, and onTouchUp skips its normal release handling.
 */
package cn.garmevio.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.utils.OnAnimationClickListener;

/**
 * 简单点击，长按拖拽事件
 */
public abstract class OnDragClickListener extends OnAnimationClickListener
{

    /**
     * Reset on every ACTION_DOWN; set only by the delayed runnable.
     */
    protected boolean dragStarted;	//是否为拖拽状态
    protected int longPressDelay;	//长按多少时间确定为长按状态
    protected boolean dragEnabled;	//是否开启拖动功能
    protected Handler handler;	//延时进入拖拽状态
    protected Animator.AnimatorListener endListener;	//大小动画结束后到拖拽状态的监听

    public OnDragClickListener() {
        dragStarted = false;
        longPressDelay = 500;
        // Dragging is off by default, so a long press only runs the press animation until a
        // subclass enables it.
        dragEnabled = false;
        endListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detached first so it fires only once per press.
                pressAnimator.removeListener(this);
                // Remaining wait after the animation. A 500 ms delay with a 200 ms animDuration
                // runs the runnable 300 ms later; an animDuration at or above longPressDelay gives
                // 0.
                int delay = longPressDelay > animDuration ? (longPressDelay - animDuration) : 0;
                handler.postAtTime(new Runnable() {

                    @Override
                    public void run() {
                        // The press state is cleared and onPressEnd called before onDragStarted,
                        // so the press ends before the drag begins.
                        if (pressing) {
                            if (dragEnabled) {
                                dragStarted = true;
                                touchView.setPressed(false);
                                pressing = false;
                                onPressEnd(touchView);
                                onDragStarted(touchView);
                            }
                        }
                    }
                },endListener,SystemClock.uptimeMillis() + delay);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

        };

        handler = new Handler();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN always reaches the superclass so a new gesture can reset dragStarted. During
        // a drag, other events return false here.
        if (event.getAction() == MotionEvent.ACTION_DOWN || !dragStarted) {
            return super.onTouch(v,event);
        }
        return false;
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        dragStarted = false;
        // Drops a drag-start runnable still pending from the previous press. removeAllListeners
        // also drops any other listener on pressAnimator.
        handler.removeCallbacksAndMessages(endListener);
        pressAnimator.removeAllListeners();
        pressAnimator.addListener(endListener);
        super.onTouchDown(event);
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        // Once detached, a press animation that ends after release no longer schedules the drag
        // start.
        pressAnimator.removeListener(endListener);
        if (!dragStarted) {
            super.onTouchUp(event);
        }
    }

    @Override
    protected void onTouchCancel(MotionEvent e) {
        pressAnimator.removeListener(endListener);
        super.onTouchCancel(e);
    }

    public void animateScaleBack() {
        pressAnimator.cancel();
        // The duration is scaled by how far the view is from full size. animDuration 200,
        // pressedScale 0.9 and current scale 0.95 give 200 * 0.05 / 0.1 = 100 ms.
        releaseAnimator.setDuration((int) (animDuration * (1.0f - touchView.getScaleX()) / (1.0f - pressedScale)));
        releaseAnimator.setFloatValues(touchView.getScaleX(),1.0f);
        releaseAnimator.start();
    }

    protected abstract void onDragStarted(View mView);

}
