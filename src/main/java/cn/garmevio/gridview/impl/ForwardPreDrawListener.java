/*
 * A one-shot pre-draw hook: it removes itself from viewTreeObserver, then calls
 * gridView.animateForwardFrom(position) once layout has placed the children.
 */
package cn.garmevio.gridview.impl;

import android.view.ViewTreeObserver;

/**
 * OnPreDrawListener to ensure animateForwardFrom to happen after layout
 */
class ForwardPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    ViewTreeObserver viewTreeObserver;
    int position;
    AnimGridView gridView;

    @Override
    public boolean onPreDraw() {
        viewTreeObserver.removeOnPreDrawListener(ForwardPreDrawListener.this);
        gridView.animateForwardFrom(position);
        // Returning true lets the current frame draw.
        return true;
    }
}
