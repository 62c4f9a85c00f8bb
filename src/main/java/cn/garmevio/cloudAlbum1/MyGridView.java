/*
 * Makes a GridView measure tall enough for all its rows instead of scrolling within a fixed
 * height.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //让滑动部件的高度无限延伸
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 4,
                View.MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 4 fits in the size bits a MeasureSpec keeps beside its mode, and
        // AT_MOST with that bound lets the grid take its full content height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
