/*
 * Grid view whose height is measured to fit all its rows rather than limited to what the parent
 * offers.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView( Context context) {
        super(context);
    }

    public MyGridView( Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView( Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 4 keeps the size clear of the mode bits MeasureSpec stores at the
        // top of the int, and AT_MOST lets the grid size to its content.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 4, View.MeasureSpec.AT_MOST));
    }
}
