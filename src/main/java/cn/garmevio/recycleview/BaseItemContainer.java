/*
 * Linear layout holding a group view and, when expanded, one child item for each extra view type
 * in its item info. It forces its own width to currentSize. setState jumps straight between
 * collapsedSize and expandedSize. The animator, with the listener classes, animates currentSize
 * instead, reports progress to animationCallBack and removes the children once a collapse ends.
 * The animating flag blocks addItems while an animation runs.
 */
package cn.garmevio.recycleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.List;

public abstract class BaseItemContainer extends LinearLayout
{
	public static int animationDuration = 200;
	/**
	 * Must be a non-empty-capable list before addItems or removeItemViews runs; the group view is
	 * not kept in it.
	 */
	public List<BaseItem> items;
	public BaseGroup group;
	public boolean expanded;
	public boolean animating;
	protected int currentSize;
	protected int collapsedSize;
	protected int expandedSize;
	protected AbsExConfig config;
	protected ValueAnimator animator;
	private BaseExAdapter.ItemInfo itemInfo;
	AnimationCallBack animationCallBack;

	protected BaseItemContainer(Context context)
	{
		super(context);
	}

	public void setState(boolean expand)
	{
		expanded = expand;
		// If a running animator has BaseItemContainerAnimatorListener attached, cancel ends it:
		// animating resets, so addItems below can run, and the end handler sees the new expanded
		// value.
		animator.cancel();

		if(expand)
		{
			group.onGroupStart();
			addItems();
			currentSize = expandedSize;
		}
		else
		{
			group.onGroupEnd();
			removeItemViews();
			currentSize = collapsedSize;
		}

		requestLayout();
	}

	public void addItems()
	{
		// Does nothing while an animation runs.
		if(!animating)
		{
			// Clears earlier children first, so repeated calls do not add duplicates.
			removeItemViews();

			// A viewTypes length of 4 gives children 1 to 3: the first gets the extra left margin
			// and the last the right margin. With length 2, the single child gets both.
			for(int i = 1;i < itemInfo.viewTypes.length;i++)
			{
				BaseItem item = createItemView();
				item.bindItem(itemInfo, i);
				LayoutParams dstParam = new LayoutParams(config.itemWidth2, config.itemHeight);
				dstParam.gravity = Gravity.CENTER;
				dstParam.leftMargin = config.itemLeftMargin;
				dstParam.leftMargin = config.itemLeftMargin;
				if(i == 1)
				{
					dstParam.leftMargin = config.itemLeftMargin + config.firstItemExtraMargin;
				}
				if(i == itemInfo.viewTypes.length - 1)
				{
					dstParam.rightMargin = config.lastItemRightMargin;
				}
				addView(item, dstParam);
				items.add(item);
			}
		}
	}

	public void removeItemViews()
	{
		for(int i = 0;i < items.size();i++)
		{
			removeView(items.get(i));
		}

		items.clear();
	}

	public abstract BaseItem createItemView();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The width is always exactly currentSize, whatever the parent offers; the height spec
		// passes through.
		super.onMeasure(MeasureSpec.makeMeasureSpec(currentSize, MeasureSpec.EXACTLY), heightMeasureSpec);
	}

	/**
	 * Meant to be set per animation; BaseItemContainerAnimatorListener clears it when the
	 * animation ends.
	 */
	public void setAnimationCallBack(AnimationCallBack animationCallBack)
	{
		this.animationCallBack = animationCallBack;
	}

	public interface AnimationCallBack
	{
		void onAnimationProgress(float fraction);
	}
}
