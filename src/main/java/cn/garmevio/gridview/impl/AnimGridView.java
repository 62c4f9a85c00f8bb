/*
 * A GridView that slides on-screen cells one slot toward or away from a given position, then
 * reattaches its adapter when the motion ends. setAdapter accepts only an AnimGridBaseAdapter and
 * keeps it in imageAdapter for refreshAdapter. animateBackwardFrom and animateForwardFrom each
 * build one translation per cell through createTranslateAnimator and chain the translations to run
 * one after another. When the chain ends, both methods set animationEnded and call refreshAdapter.
 * Both read child positions, so they must run after layout, which the pre-draw listeners in this
 * package arrange.
 */
package cn.garmevio.gridview.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.garmevio.gridview.AnimGridBaseAdapter;
import cn.garmevio.pageModelList.ImageAdapter;

import java.util.LinkedList;
import java.util.List;

public class AnimGridView extends GridView {
	/**
	 * Refreshed from getNumColumns at the start of each animation; it is used to tell when a
	 * position is the last cell of its row.
	 */
	private int columnCount;
	/**
	 * Cleared when a chained animation starts and set when it ends, just before the adapter is
	 * reattached.
	 */
	private boolean animationEnded;
	private ImageAdapter imageAdapter;

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The check runs after super.setAdapter, so the grid already holds the adapter when the
		// exception is thrown.
		if (adapter instanceof AnimGridBaseAdapter == false) {
			throw new IllegalStateException(
					"the adapter must be implements DragGridAdapter");
		}
		imageAdapter = (ImageAdapter) adapter;
	}

	/********
	 * * Animates the visible items after the given index, walking back from the last visible one
	 * ****************/
	final void animateBackwardFrom(final int index) {

		List<AnimatorSet> lstAnimatorSet = new LinkedList<AnimatorSet>();

		// Walks from the last visible position down to index + 1. getChildAt is offset by the
		// first visible position because only on-screen cells have children, and null children are
		// skipped.
		int lastIndex = this.getLastVisiblePosition();
		columnCount = getNumColumns();
		View modChild = null;

		while (lastIndex > index) {
			View child = getChildAt(lastIndex - getFirstVisiblePosition());
			if (child != null) {

				if (lastIndex == index) {

				} else if ((lastIndex + 1) % columnCount == 0) {
					int deltaY = child.getHeight();
					int deltaX = -child.getWidth();

					// modChild is the cell one position later, already processed, so the delta
					// lands exactly on its slot. The last visible cell has no such neighbour and
					// falls back to its own width and height.
					if (modChild != null) {
						deltaX = modChild.getLeft() - child.getLeft();
						deltaY = modChild.getTop() - child.getTop();
					}

					AnimatorSet animSet = createTranslateAnimator(child, 0, deltaX, 0, deltaY);
					lstAnimatorSet.add(animSet);

				} else {
					// Cells in other columns stay in their row and move one column right.
					int deltaY = 0;
					int deltaX = child.getWidth();

					if (modChild != null) {
						deltaX = modChild.getRight() - child.getRight();
					}

					AnimatorSet animSet = createTranslateAnimator(child, 0,
							deltaX, 0, deltaY);
					lstAnimatorSet.add(animSet);
				}
				modChild = child;
			}
			lastIndex--;
		}

		AnimatorSet set = new AnimatorSet();

		// Each step starts after the previous one, so cells move one at a time from the end toward
		// index. A single step needs its own play call because the loop body never runs.
		for (int i = 0; i < lstAnimatorSet.size() - 1; i++) {

			set.play(lstAnimatorSet.get(i)).before(lstAnimatorSet.get(i + 1));
		}
		if (lstAnimatorSet.size() == 1) {
			set.play(lstAnimatorSet.get(0));
		}

		// The duration is applied to every chained step, so the whole sequence lasts about 300 ms
		// per moved cell.
		set.setDuration(300);
		set.setInterpolator(new AccelerateDecelerateInterpolator());

		set.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(final Animator animation) {
				animationEnded = false;
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				animationEnded = true;
				// Reattaching the adapter makes the grid lay out its cells again from the
				// adapter's data.
				refreshAdapter();
			}
		});

		set.start();
	}

	/******** * Animates the items after the given index, walking forward to the end ****************/
	final void animateForwardFrom(final int index) {

		List<AnimatorSet> lstAnimatorSet = new LinkedList<AnimatorSet>();

		View modChild = null;

		columnCount = getNumColumns();

		// Visits index and every later adapter position. Positions past the last visible one give
		// null children and are skipped, and index itself only seeds modChild.
		for (int lastIndex = index; lastIndex < getCount(); lastIndex++) {

			View child = getChildAt(lastIndex - getFirstVisiblePosition());
			if (child != null) {

				if (lastIndex == index) {

				} else if ((lastIndex + 1) % columnCount == 0) {
					int deltaX = -child.getWidth();
					if (modChild != null) {
						deltaX = modChild.getLeft() - child.getLeft();
					}
					AnimatorSet animSet = createTranslateAnimator(child, 0, deltaX, 0, 0);
					lstAnimatorSet.add(animSet);

				} else {
					int deltaY = child.getHeight();
					int deltaX = child.getWidth();

					if (modChild != null) {
						deltaX = modChild.getRight() - child.getRight();
						deltaY = modChild.getTop() - child.getTop();
					}

					AnimatorSet animSet = createTranslateAnimator(child, 0,
							deltaX, 0, deltaY);
					lstAnimatorSet.add(animSet);
				}
				modChild = child;
			}
		}

		AnimatorSet set = new AnimatorSet();

		for (int i = 0; i < lstAnimatorSet.size() - 1; i++) {

			set.play(lstAnimatorSet.get(i)).before(lstAnimatorSet.get(i + 1));
		}
		if (lstAnimatorSet.size() == 1) {
			set.play(lstAnimatorSet.get(0));
		}

		set.setDuration(300);
		set.setInterpolator(new AccelerateDecelerateInterpolator());

		set.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(final Animator animation) {
				animationEnded = false;
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				animationEnded = true;
				refreshAdapter();
			}
		});

		set.start();
	}

	/******** * re-set the adapter and notify it to refresh data ****************/
	private void refreshAdapter() {

		setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();
	}

	/******** * create the animator for the view animation****************/
	private AnimatorSet createTranslateAnimator(final View target,
			final float startX, final float endX, final float startY,
			final float endY) {
		// Both axes start at 0 and run together, so the motion is relative to each cell's laid-out
		// position.
		ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(target,
				"translationX", startX, endX);
		ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(target,
				"translationY", startY, endY);
		AnimatorSet animSetXY = new AnimatorSet();
		animSetXY.playTogether(translationXAnimator, translationYAnimator);
		return animSetXY;
	}

	protected AnimGridView() {
		super(null);
	}

	public AnimGridView(Context context) {
		super(context);
	}

	public AnimGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
