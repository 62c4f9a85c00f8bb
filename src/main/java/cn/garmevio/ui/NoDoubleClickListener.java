/*
 * A click listener that forwards clicks to onValidClick but drops repeat clicks on the same view
 * within 1000 ms; a click on a different view always passes.
 */
package cn.garmevio.ui;

import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener {
    private long lastClickTime;
    private View lastView;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (lastView != null && !lastView.equals(v)) {
            lastClickTime = currentTime;
            onValidClick(v);
        } else if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onValidClick(v);
        }
        lastView = v;
    }

    public abstract void onValidClick(View v);
}
