/*
 * A HorizontalScrollView that lets its child be dragged past either end of the scroll range at
 * half the finger distance, then springs it back on release. Every touch goes through handleTouch
 * before normal scrolling when a child is set. originalBounds stores the child's layout from the
 * first move made at an edge, and while it is non-empty the child counts as displaced. On lift,
 * restoreLayout puts the child back with a short slide and clears the stored bounds.
 */
package cn.garmevio.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class ElasticHorizontalScrollView extends HorizontalScrollView {
	private View childView;
	private Rect originalBounds = new Rect();
	private float lastX;

	public ElasticHorizontalScrollView(Context context) {
		super(context);
	}

	public ElasticHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ElasticHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onFinishInflate() {
		// The first child becomes the one that shifts; setChildView can replace it.
		if (getChildCount() > 0)
			childView = getChildAt(0);
	}

	public void setChildView(View childView) {
		this.childView = childView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		if (null == childView) {
			result = super.onTouchEvent(ev);
		} else {
			handleTouch(ev);
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	public void handleTouch(MotionEvent event) {
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				if (isOffset()) {
					restoreLayout();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				float nowX = event.getX();
				// Half the finger travel gives a resisted feel: a 21.6 px move is cast to 21 and
				// divided to 10.
				int dx = (int) (lastX - nowX) / 2;
				lastX = nowX;
				if (isAtEdge()) {
					// The first move at an edge only records where the child sits; later moves
					// shift it.
					if (originalBounds.isEmpty()) {
						originalBounds.set(childView.getLeft(), childView.getTop(), childView.getRight(),
								childView.getBottom());
					} else {
						childView.layout(childView.getLeft() - dx, childView.getTop(), childView.getRight() - dx,
								childView.getBottom());
					}
				}
				break;
		}
	}

	public void restoreLayout() {
		// The child is laid out back at once, while the animation starts from the old offset and
		// slides to zero over 200 ms, so the jump is smoothed.
		TranslateAnimation animation = new TranslateAnimation(childView.getLeft() - originalBounds.left, 0, 0, 0);
		animation.setDuration(200);
		childView.startAnimation(animation);
		childView.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
		originalBounds.setEmpty();
	}

	public boolean isOffset() {
		return !originalBounds.isEmpty();
	}

	public boolean isAtEdge() {
		boolean atEdge = false;
		int childWidth = childView.getMeasuredWidth();
		int parentWidth = getWidth();
		// Only content wider than the view can reach an edge; scrollX 0 is the left end and
		// childWidth - parentWidth is the right end.
		int containerScrollX = childWidth - parentWidth;
		if (containerScrollX > 0) {
			int scrollX = getScrollX();
			atEdge = scrollX == 0 || scrollX == containerScrollX;
		}
		return atEdge;
	}

}
