/*
 * A ScrollView that reports each scroll-position change to one optional OnScrollChangedListener,
 * passing itself with the new and old offsets after the base class has handled the change.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private static final String TAG = MyScrollView.class.getName();

    public interface OnScrollChangedListener {
        public void onScrollChanged(ScrollView view, int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener scrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops the reports.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

}
