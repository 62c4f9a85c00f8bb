/*
 * ViewPager that works out the swipe direction from changes in the pixel scroll offset while the
 * user drags. It logs a statistics click for each scroll step and tells a ChangeViewCallback the
 * direction when the drag is released and the index when a page is selected. Only initListener()
 * attaches the listener.
 */
package cn.garmevio.puzzle;

import android.content.Context;
import android.support.v4.view.ViewPager;

import cn.garmevio.statistics.TongJi;

public class ColorViewPage extends ViewPager {
    private boolean moveLeft = false;
    private boolean moveRight = false;
    private boolean dragging = false;
    private int lastPosition = -1;
    private ChangeViewCallback changeViewCallback = null;

    public ColorViewPage(final Context context) {
        super(context);
    }

    /**
     * Call this once after construction; until then no direction tracking, logging or callbacks
     * happen.
     */
    public void initListener() {
        setOnPageChangeListener(pageChangeListener);
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // 1 and 2 are ViewPager's dragging and settling states; any other state, including
            // idle, clears the dragging flag.
            if (state == 1) {
                dragging = true;
            } else {
                dragging = false;
            }
            // The direction is reported once, when the finger lets go and the pager starts
            // settling, then cleared so the next drag starts from neither.
            if (state == 2) {
                if (changeViewCallback != null) {
                    changeViewCallback.onDirectionChanged(moveLeft, moveRight);
                }
                moveRight = moveLeft = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (dragging) {
                // Example: an offset falling from 300 to 280 pixels counts as a right move, and a
                // rising offset counts as left. The tracking event fires on every such callback,
                // not once per swipe.
                if (lastPosition > positionOffsetPixels) {
                    TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.编辑页_编辑背景_编辑背景_点击背景颜色_右滑第1屏, getContext());
                    moveRight = true;
                    moveLeft = false;
                } else if (lastPosition < positionOffsetPixels) {
                    TongJi.SensorsData.trackClick(cn.garmevio.janeplus.R.string.编辑页_编辑背景_编辑背景_点击背景颜色_左滑第2屏, getContext());
                    moveRight = false;
                    moveLeft = true;
                } else if (lastPosition == positionOffsetPixels) {
                    moveRight = moveLeft = false;
                }
            }
            // Updated even when not dragging, so the first dragging callback compares against the
            // last offset seen.
            lastPosition = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            if (changeViewCallback != null) {
                changeViewCallback.onPageChanged(position);
            }
        }
    };

    public boolean getMoveRight() {
        return this.moveRight;
    }

    public boolean getMoveLeft() {
        return this.moveLeft;
    }

    public void setChangeViewCallback(ChangeViewCallback callback) {
        this.changeViewCallback = callback;
    }

    public interface ChangeViewCallback {
        public void onDirectionChanged(boolean moveLeft, boolean moveRight);

        public void onPageChanged(int position);
    }
}
