/*
 * A one-shot pre-draw hook: it unregisters itself, then starts
 * gridView.animateBackwardFrom(position) once layout has placed the children.
 */
package cn.garmevio.gridview.impl;

import android.view.ViewTreeObserver;

/**
 * Listener to ensure animateBackwardFrom to happen after layout
 */
class BackwardPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	ViewTreeObserver viewTreeObserver;
	int position;
	AnimGridView gridView;

	@Override
	public boolean onPreDraw() {
		viewTreeObserver.removeOnPreDrawListener(BackwardPreDrawListener.this);
		gridView.animateBackwardFrom(position);
		// Returning true lets the current frame draw.
		return true;
	}
}
