/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout, then draws the
 * indicator, the underline and the dividers itself in onDraw. PageListener is the link between the
 * two: it copies the pager's scroll position into currentPosition and currentPositionOffset,
 * scrolls the strip, and redraws. On selection it recolours the tabs. Every callback is then
 * passed to the optional delegate. setViewPager must be called before notifyDataSetChanged,
 * because the rebuild reads pager.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (titled by the adapter's getPageTitle). Tapping a
 * tab shows its page; the indicator line under the tabs follows the pager as it scrolls, and the
 * tab of the shown page takes the selected text colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView
{
	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Page on the pager's left edge during a scroll; onDraw places the indicator from this index.
	 */
	private int currentPosition = 0;
	/**
	 * Fraction, from 0 to below 1, of the way from currentPosition to the next page.
	 */
	private float currentPositionOffset = 0f;
	/**
	 * Page whose tab gets selectedTextColor; it changes only on onPageSelected or a rebuild.
	 */
	private int selectedPosition = 0;

	/**
	 * When true, each tab gets weight 1 and an equal share of the width; otherwise tabs wrap their
	 * text.
	 */
	private boolean shouldExpand = false;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	/**
	 * Heights and tab padding are raw pixels.
	 */
	private int indicatorHeight = 8;
	private int underlineHeight = 2;
	private int tabPadding = 24;
	private int tabBackgroundResId = 0;
	private int textSizeUnit = TypedValue.COMPLEX_UNIT_SP;
	private float textSize = 12;
	private Typeface tabTypeface = null;
	private int tabTypefaceStyle = Typeface.BOLD;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context)
	{
		super(context);
		// Fill-viewport stretches the container to the strip's width, so that weighted tabs can
		// share the width when the tabs are narrower than the strip.
		setFillViewport(true);
		// A ScrollView skips onDraw by default; this turns drawing on so that the indicator,
		// underline and dividers appear.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager)
	{
		this.pager = pager;
		// The strip's own listener; outside code registers through setOnPageChangeListener, not on
		// the pager.
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		// Gets each pager callback after the strip has handled it.
		delegatePageListener = listener;
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged()
	{
		tabsContainer.removeAllViews();
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount(); // PlazaPage sets the pager before its adapter
		for(int i = 0; i < count; i++)
		{
			// A final copy of the index, so that each click listener selects its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = pager.getAdapter().getPageTitle(i);
			tab.setText(title != null ? title : "");
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pager.setCurrentItem(position);
				}
			});
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			// Width 0 with weight 1 makes all tabs the same width; the layout params are fixed
			// here, at rebuild time.
			tabsContainer.addView(tab, i, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f) : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// The indicator and the selected colour both start at the pager's current page, with no
		// scroll offset.
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles()
	{
		for(int i = 0; i < tabsContainer.getChildCount(); i++)
		{
			TextView tab = (TextView)tabsContainer.getChildAt(i);
			// A 0 resource leaves the existing background as it is, so setting 0 later does not
			// clear a background already applied.
			if(tabBackgroundResId != 0)
			{
				tab.setBackgroundResource(tabBackgroundResId);
			}
			tab.setTextSize(textSizeUnit, textSize);
			tab.setTypeface(tabTypeface, tabTypefaceStyle);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
		}
	}

	private void scrollToChild(int position, int offset)
	{
		View child = tabsContainer.getChildAt(position);
		if(child != null)
		{
			// Scrolls so that the tab's left edge, moved by offset, sits at the strip's left edge.
			scrollTo(child.getLeft() + offset, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(isInEditMode() || tabsContainer.getChildCount() == 0)
		{
			return;
		}
		int height = getHeight();
		// the indicator under the current tab, moved toward the next one while scrolling
		rectPaint.setColor(indicatorColor);
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft(), right = current.getRight();
		// Interpolates between this tab and the next one. Example: with offset 0.25, a current
		// left of 0 and a next left of 100, the indicator's left is 25.
		if(currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1)
		{
			View next = tabsContainer.getChildAt(currentPosition + 1);
			// Both edges are blended, so the indicator also stretches or shrinks between tabs of
			// different widths.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
		rectPaint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		dividerPaint.setColor(dividerColor);
		// A divider after every tab except the last, from a quarter to three quarters of the
		// height.
		for(int i = 0; i < tabsContainer.getChildCount() - 1; i++)
		{
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), height / 4, tab.getRight(), height * 3 / 4, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View child = tabsContainer.getChildAt(position);
			// Moves the strip in step with the pager. Example: at offset 0.5 on a 200 px tab, it
			// scrolls 100 px past that tab's left edge.
			scrollToChild(position, child != null ? (int)(positionOffset * child.getWidth()) : 0);
			invalidate();
			if(delegatePageListener != null)
			{
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// Once the scroll settles, snaps the strip so that the current page's tab starts at
			// the left edge.
			if(state == ViewPager.SCROLL_STATE_IDLE)
			{
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if(delegatePageListener != null)
			{
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			// Only the text colours change here; the indicator follows onPageScrolled.
			selectedPosition = position;
			updateTabStyles();
			if(delegatePageListener != null)
			{
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setShouldExpand(boolean shouldExpand)
	{
		// Only existing tabs keep their old layout params; the new value takes effect on the next
		// notifyDataSetChanged.
		this.shouldExpand = shouldExpand;
		requestLayout();
	}

	public void setIndicatorColor(int color)
	{
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int px)
	{
		indicatorHeight = px;
		invalidate();
	}

	public void setUnderlineColor(int color)
	{
		underlineColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int px)
	{
		underlineHeight = px;
		invalidate();
	}

	public void setDividerColor(int color)
	{
		dividerColor = color;
		invalidate();
	}

	/** A drawable resource for each tab's background; 0 for none. */
	public void setTabBackground(int resId)
	{
		// Does not restyle the tabs; the background is applied on the next updateTabStyles call.
		tabBackgroundResId = resId;
	}

	public void setTabPaddingLeftRight(int px)
	{
		tabPadding = px;
		updateTabStyles();
	}

	/** unit as in TypedValue (2 = sp). */
	public void setTextSize(int unit, float size)
	{
		// Applied to every tab at once through updateTabStyles.
		textSizeUnit = unit;
		textSize = size;
		updateTabStyles();
	}

	public void setTypeface(Typeface typeface, int style)
	{
		tabTypeface = typeface;
		tabTypefaceStyle = style;
		updateTabStyles();
	}

	public void setTextColor(int color)
	{
		textColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color)
	{
		selectedTextColor = color;
		updateTabStyles();
	}
}
