/*
 * Stacks a list wrapper, a header above the top edge, a footer below the bottom edge and a second
 * footer under the list, and pulls by scrolling this whole view. onInterceptTouchEvent decides
 * whether a vertical move past the touch slop starts a pull at the top or at the end, onTouchEvent
 * scrolls by half the finger's travel, and release either starts a refresh or scrolls back.
 * startRefresh scrolls the header or footer fully into view and tells the listener; refreshing
 * stays true until onRefreshComplete, and computeScroll drives every animated scroll from the
 * shared Scroller.
 */
package cn.garmevio.ui.pullrefreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list that refreshes when pulled down at its top (header shown) and loads more when pulled up
 * at its end (footer shown). Pulling further than the header or footer is tall and letting go
 * starts the refresh and tells the listener; onRefreshComplete scrolls back.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends FrameLayout
{
	public enum Mode
	{
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart()
		{
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd()
		{
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends AbsListView>
	{
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Pull distance is this many times the finger's travel. */
	private static final float FRICTION = 2.0f;

	private Mode mode = Mode.PULL_FROM_START;
	private T refreshableView;
	private FrameLayout refreshableViewWrapper;
	private FrameLayout headerContainer;
	private FrameLayout footerContainer;
	private FrameLayout secondFooterContainer;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	/**
	 * When false, every touch is swallowed while a refresh runs.
	 */
	private boolean scrollingWhileRefreshing;
	private boolean pulling;
	/**
	 * Set along with pulling; picks the header or the footer for the pull and for its release.
	 */
	private boolean pullingFromStart;
	private float lastY;
	/**
	 * Y of the press; the pull distance is measured from here, not from the last move.
	 */
	private float initialY;
	private int touchSlop;
	private Scroller scroller;

	public PullToRefreshBase(Context context)
	{
		this(context, (AttributeSet)null);
	}

	public PullToRefreshBase(Context context, Mode mode)
	{
		this(context, (AttributeSet)null);
		this.mode = mode;
	}

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		headerContainer = new FrameLayout(context);
		footerContainer = new FrameLayout(context);
		secondFooterContainer = new FrameLayout(context);
		refreshableViewWrapper = new FrameLayout(context);
		// Runs during construction, so a subclass's own field initializers have not run yet when
		// it is called.
		refreshableView = createRefreshableView(context, attrs);
		refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(refreshableViewWrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the wrapper, so the header, second footer and footer are drawn over the
		// list.
		addView(headerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(secondFooterContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(footerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView()
	{
		return refreshableView;
	}

	public void setMode(Mode mode)
	{
		this.mode = mode;
	}

	public Mode getMode()
	{
		return mode;
	}

	/** The view shown above the list while it is pulled down or refreshing. */
	public void setHeaderLayout(View header)
	{
		setChild(headerContainer, header);
	}

	/** The view shown below the list while it is pulled up or loading more. */
	public void setFooterLayout(View footer)
	{
		setChild(footerContainer, footer);
	}

	/** A view always shown under the list (null removes it), e.g. an end-of-list note. */
	public void setSecondFooterLayout(View view)
	{
		setChild(secondFooterContainer, view);
	}

	private void setChild(FrameLayout container, View child)
	{
		container.removeAllViews();
		if(child != null)
		{
			container.addView(child);
		}
		requestLayout();
	}

	public void setEmptyView(View emptyView)
	{
		// A view can have only one parent, so it is detached before being added to the wrapper.
		if(emptyView.getParent() instanceof ViewGroup)
		{
			((ViewGroup)emptyView.getParent()).removeView(emptyView);
		}
		refreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		refreshableView.setEmptyView(emptyView);
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener)
	{
		this.listener = listener;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled)
	{
		scrollingWhileRefreshing = enabled;
	}

	public boolean isRefreshing()
	{
		return refreshing;
	}

	/** Shows the header and refreshes as if the list had been pulled down. */
	public void setRefreshing()
	{
		setRefreshing(true);
	}

	/**
	 * Ignored while a refresh runs; with doScroll false the listener is told but the header is not
	 * scrolled into view.
	 */
	public void setRefreshing(boolean doScroll)
	{
		if(!refreshing)
		{
			startRefresh(true, doScroll);
		}
	}

	public void onRefreshComplete()
	{
		refreshing = false;
		smoothScrollTo(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The list leaves room for the second footer under it.
		int listHeight = Math.max(0, getMeasuredHeight() - secondFooterContainer.getMeasuredHeight());
		refreshableViewWrapper.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The header sits above the top edge and the footer below the bottom edge, so both are
		// out of sight until the content is scrolled.
		int w = r - l, h = b - t;
		int listHeight = refreshableViewWrapper.getMeasuredHeight();
		refreshableViewWrapper.layout(0, 0, w, listHeight);
		secondFooterContainer.layout(0, listHeight, w, h);
		// A negative scroll reveals the header; a positive one reveals the footer.
		headerContainer.layout(0, -headerContainer.getMeasuredHeight(), w, 0);
		footerContainer.layout(0, h, w, h + footerContainer.getMeasuredHeight());
	}

	private boolean isReadyForPullStart()
	{
		// An empty list, or one with no laid-out rows, counts as ready for both pulls.
		if(refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0)
		{
			return true;
		}
		// Ready only when the first row is shown and its top is not cut off by the padding.
		return refreshableView.getFirstVisiblePosition() == 0 && refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	private boolean isReadyForPullEnd()
	{
		int count = refreshableView.getCount();
		if(count == 0 || refreshableView.getChildCount() == 0)
		{
			return true;
		}
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return refreshableView.getLastVisiblePosition() == count - 1 && last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Claiming every event keeps the list from scrolling during the refresh.
		if(refreshing && !scrollingWhileRefreshing)
		{
			return true;
		}
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				initialY = lastY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - initialY;
				if(!refreshing && Math.abs(dy) > touchSlop)
				{
					// A downward move pulls from the start only at the top, and an upward one
					// pulls from the end only at the bottom; otherwise pulling stays false and the
					// list keeps the gesture.
					if(dy > 0 && mode.allowsStart() && isReadyForPullStart())
					{
						pulling = true;
						pullingFromStart = true;
					}
					else if(dy < 0 && mode.allowsEnd() && isReadyForPullEnd())
					{
						pulling = true;
						pullingFromStart = false;
					}
					lastY = ev.getY();
				}
				break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(refreshing && !scrollingWhileRefreshing)
		{
			return true;
		}
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				initialY = lastY = ev.getY();
				// The press is claimed only when a pull is possible; returning false lets the rest
				// of the gesture go elsewhere.
				return mode != Mode.DISABLED && (isReadyForPullStart() || isReadyForPullEnd());
			case MotionEvent.ACTION_MOVE:
				// When the press came straight here, onInterceptTouchEvent is reused to decide
				// whether a pull starts.
				if(pulling || onInterceptTouchEvent(ev))
				{
					float dist = (ev.getY() - initialY) / FRICTION;
					// Example: from the start, 100 px of travel gives scrollTo(0, -50), showing 50
					// px of header; moving back above the press holds the scroll at 0, and a pull
					// from the end gets the positive scroll instead.
					scrollTo(0, pullingFromStart ? (int)-Math.max(0, dist) : (int)-Math.min(0, dist));
					lastY = ev.getY();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(pulling)
				{
					pulling = false;
					int needed = pullingFromStart ? headerContainer.getHeight() : footerContainer.getHeight();
					// Because of needed > 0, a pull with no header or footer view set never starts
					// a refresh.
					if(Math.abs(getScrollY()) >= needed && needed > 0)
					{
						startRefresh(pullingFromStart, true);
					}
					else
					{
						smoothScrollTo(0);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void startRefresh(boolean fromStart, boolean doScroll)
	{
		refreshing = true;
		if(doScroll)
		{
			// Scrolls so the whole header, or the whole footer, is in view while refreshing.
			smoothScrollTo(fromStart ? -headerContainer.getHeight() : footerContainer.getHeight());
		}
		if(listener != null)
		{
			// The listener is told at once, without waiting for the scroll to end.
			if(fromStart)
			{
				listener.onPullDownToRefresh(this);
			}
			else
			{
				listener.onPullUpToRefresh(this);
			}
		}
	}

	private void smoothScrollTo(int y)
	{
		// Any running animation is dropped, and the new one starts from where the view is now.
		scroller.abortAnimation();
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		invalidate();
	}

	@Override
	public void computeScroll()
	{
		if(scroller.computeScrollOffset())
		{
			scrollTo(0, scroller.getCurrY());
			// Keeps redrawing, which calls this method again, until the scroller is done.
			postInvalidate();
		}
	}
}
