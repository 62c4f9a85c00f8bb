/*
 * A vertical ViewGroup that stacks a header, the subclass's content view, a middle hint strip and
 * a footer, and moves them by scrolling itself. At rest scrollY equals initScrollY, which puts the
 * header above the top edge. onInterceptTouchEvent takes a drag when the content is at its top or
 * end or the layout is off its rest position; onTouchEvent then scrolls through header, middle and
 * footer zones with clamping, and on lift springs back through the Scroller and may fire
 * onRefresh. onScroll, fed by the content's scroll listener, starts load-more when the content
 * reaches its end.
 */
package cn.garmevio.gridview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

/**
 * 下拉刷新布局基类。
 * 
 * @param <T>
 *            要刷新的控件（子类中提供具体类型）
 */
public abstract class RefreshLayoutBase<T extends View> extends ViewGroup implements
    AbsListView.OnScrollListener
{

	/**
	 * Minimum finger travel, in scaled pixels, before a move counts as a vertical drag in
	 * onInterceptTouchEvent.
	 */
	private static final int	touchSlop = Utils.getRealPixel(5);

	// 可显示的控件
	protected View				headerView, footerView;
	// 中部图片，或其它引导内容
	protected View				middleView;

	// 内容控件，具体类型由子类提供
	protected T					contentView;

	protected OnRefreshListener	refreshListener;

	protected OnLoadListener	loadListener;

	/**
	 * Finger travel for the current step: since the down event in onInterceptTouchEvent, since the
	 * previous move in onTouchEvent; its sign gives the direction, and onScroll reads it too.
	 */
	protected int				yOffset;

	/**
	 * Height of the middle strip and the span of the middle zone above initScrollY in the touch
	 * logic; setIconHeightType changes it.
	 */
	private int					middleHeight	= Utils.getRealPixel(170);

	/**
	 * Rest scrollY, set in onLayout to header height plus top padding; it stays 0 until the first
	 * layout.
	 */
	protected int				initScrollY		= 0;

	protected int				lastTouchY		= 0;

	protected Scroller			scroller;

	/**
	 * onScroll starts loading only while this is 0; startLoading sets it to 4.
	 */
	protected int				refreshState;// 刷新状态: 0：正常；4：正在加载；
	private boolean				pending			= false;

	private int					screenHeight;

	private int					mHeaderHeight;
	private int					mFooterHeight;

	LinearLayout				hintLayout		= null;
	ImageView					arrowImage		= null;
	TextView					hintText		= null;
	boolean						mFirstTouch		= false;
	/**
	 * Set when a lift fires onRefresh and cleared when the next touch goes down, so each pull fires
	 * onRefresh at most once.
	 */
	private boolean  mIsLoading=false; 

	public RefreshLayoutBase(Context context, AttributeSet attrs)
	{
	    this(context, attrs,0);
	}
	
	public RefreshLayoutBase(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs);
		scroller = new Scroller(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		// Header and footer are each a third of the display height, e.g. 640 px on a 1920 px
		// screen.
		mHeaderHeight=screenHeight/3; 
		Log.i("aaaa", " mHeaderHeight =  "+	mHeaderHeight);
		
		mFooterHeight=screenHeight/3;
		initViews(context);
	}
	

	private final void initViews(Context context)
	{
		// Order matters: onLayout stacks children in the order added and initScrollY assumes the
		// header is child 0. setupContentView runs inside this constructor, before any subclass
		// field initializers.
		setupHeaderView(context);
		setupContentView(context);
		initContentParams();
		addView(contentView);
		setupMiddleView(context);
		setupFooterView(context);
	}

	protected abstract void setupContentView(Context context);

	protected void setupHeaderView(Context context)
	{
		headerView = new RelativeLayout(context);
		headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		headerView.setBackgroundDrawable(null);
		addView(headerView);
	}

	// 在这里显示中部的图标
	protected void setupMiddleView(Context context)
	{
		RelativeLayout relativeLayout = new RelativeLayout(context);

		RelativeLayout.LayoutParams wrp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, Utils.getRealPixel(24));
		wrp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		wrp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		wrp.topMargin = Utils.getRealPixel(24);
		wrp.bottomMargin = Utils.getRealPixel(24);
		hintLayout = new LinearLayout(context);
		relativeLayout.addView(hintLayout, wrp);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.rightMargin = Utils.getRealPixel(5);
		arrowImage = new ImageView(context);
		arrowImage.setImageResource(R.drawable.left_direction);
		hintLayout.addView(arrowImage, lp2);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintText = new TextView(context);
		hintText.setText("向左滑还有更多模板哦");
		hintText.setTextSize(9);
		  
		hintText.setTextColor(0xAADFDBDC);
		hintLayout.addView(hintText, lp);

		middleView = relativeLayout;
		middleView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, middleHeight));
		middleView.setBackgroundDrawable(null);
		middleView.setVisibility(VISIBLE);
		addView(middleView);
	}

	protected void setupFooterView(Context context)
	{
		footerView = new RelativeLayout(context);
		footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		footerView.setBackgroundDrawable(null);
		footerView.setVisibility(View.VISIBLE);
		addView(footerView);
	}

	protected void initContentParams()
	{
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);
	}

	

	@Override
	public void computeScroll()
	{
		Log.i("aaaa", " computeScroll()");
		// While a Scroller animation runs, applies its current position and posts another redraw
		// for the next frame; frames whose y lies strictly between 1.5 times screenHeight and 30
		// px beyond it are not applied.
		if (scroller.computeScrollOffset())
		{
			Log.i("scroll", "computeScroll()-- mScroller.getCurrY()---> "+scroller.getCurrY());
			if ((scroller.getCurrY()<=screenHeight + screenHeight / 2
					||
					scroller.getCurrY()>=screenHeight + screenHeight / 2+30)) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			}
		}
	}


	private void startLoading()
	{
		// Slides the layout by the footer's measured height and marks loading, which blocks
		// further load starts in onScroll.
		animateScrollBy(footerView.getMeasuredHeight());
		refreshState = 4;
	}

	private void animateScrollBy(int dx)
	{
		// Animates only the vertical scroll from the current position; computeScroll applies each
		// step.
		scroller.startScroll(getScrollX(), getScrollY(), 0, dx);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{

		boolean flag = false;
		final int action = MotionEventCompat.getActionMasked(ev);

		switch (action)
		{

		case MotionEvent.ACTION_DOWN:
		{
			// Raw screen y keeps the offset independent of this layout's own scrolling; clearing
			// mIsLoading lets the coming lift refresh again.
			int currY = (int) ev.getRawY();
			lastTouchY = currY;
			mIsLoading = false;
			break;
		}

		case MotionEvent.ACTION_MOVE:
		{

			int currY = (int) ev.getRawY();
			// lastTouchY is not updated on moves here, so the offset is measured from the down
			// event; with a slop of 5, down at 400 and a move at 412 give 12, which passes.
			yOffset = currY - lastTouchY;
			// Downward drags are taken when the content is at its top or the middle or footer is
			// showing; upward drags when the content is at its end or the header is showing.
			// Otherwise flag stays false and the child keeps the events.
			if (yOffset > touchSlop)
			{
				Log.i("clica", "getLastItemBottom()  " + getLastItemBottom());
				// 内容已滚到顶部，由本控件拦截
				if (isTop())
				{
					Log.i("clica", "onIntercept MotionEvent.ACTION_MOVE isTop() && mYOffset > 0 return true");
					return true;
				}
				// 中部或脚部已滚出，由本控件拦截
				if (getScrollY() > initScrollY)
				{
					Log.i("clica", "onIntercept 中部或脚部滚出来的情况  ");
					return true;
				}

			}
			else if (yOffset < -touchSlop)
			{
				Log.i("clica", "onIntercept mYOffset < -0");
				if (isBottom())
				{
					Log.i("clica", "ionIntercept sBottom()");

					return true;
				}
				// 头部已滚出，由本控件拦截
				if (getScrollY() < initScrollY)
				{
					Log.i("clica", "onIntercept 头部滚出来的情况 ");
					return true;
				}
			}

			break;
		}

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		{
			Log.i("clica", "onIntercept action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP ");
			break;
		}

		case MotionEvent.ACTION_OUTSIDE:
			break;

		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every event is consumed. A move runs up to three zone passes below, each clamping
		// scrollY to its own zone.
		switch (event.getAction())
		{

		case MotionEvent.ACTION_DOWN:
		{
			Log.i("clica", "MotionEvent.ACTION_DOWN ");
			int currY = (int) event.getRawY();
			lastTouchY = currY;
			break;
		}

		case MotionEvent.ACTION_MOVE:
		{
			int currY = (int) event.getRawY();
			yOffset = currY - lastTouchY;
			Log.i("clica", "MotionEvent.ACTION_MOVE  mYOffset = " + yOffset);
			int curScrollY = getScrollY();
			// Header zone: pulling down scrolls toward paddingTop, pushing up returns no further
			// than initScrollY. E.g. scrollY 20, paddingTop 0 and a 30 px pull: 20 - 30 < 0, so
			// the step is cut to 20 and scrollY stops at 0.
			if (curScrollY <= initScrollY && isTop())// 在顶部范围内的操作
			{
				Log.i("clica", "在头部范围内活动");
				if (yOffset > 0)// 手指向下移动
				{
					Log.i("clica", "在头部范围内活动  下拉");
					if (curScrollY - yOffset >= getPaddingTop())
					{
						scrollBy(0, -yOffset);
					}
					else
					{
						yOffset = curScrollY - getPaddingTop();
						scrollBy(0, -yOffset);
					}
				}
				else
				{
					Log.i("clica", "在头部范围内活动  上推");
					if ((-yOffset + curScrollY) <= initScrollY)
					{
						scrollBy(0, -yOffset);
					}
					else
					{
						scrollBy(0, -(curScrollY - initScrollY));
					}
				}
			}

			// Middle zone, only while the content is at its end: scrollY stays between initScrollY
			// and initScrollY + middleHeight. On an upward push past the top bound the leftover is
			// kept for the footer pass; bound 810, scrollY 800, yOffset -30 scrolls 10 to 810 and
			// leaves yOffset -20.
			if ((curScrollY >= initScrollY) && (curScrollY <= initScrollY + middleHeight)
			        && isBottom())
			{// 用户滑动在中部范围内的操作
				Log.i("clica", "在中部范围内活动  ");
				if (yOffset > 0)// 手指向下移动
				{
					Log.i("clica", "在中部范围内活动  下拉");
					if (curScrollY - yOffset >= initScrollY)
					{
						scrollBy(0, -yOffset);
					}
					else
					{
						yOffset = curScrollY - initScrollY;
						scrollBy(0, -yOffset);
					}
				}
				else
				{ // 上推
					Log.i("clica", "在中部范围内活动  上推");
					if ((-yOffset + curScrollY) <= initScrollY + middleHeight)
					{
						scrollBy(0, -yOffset);
						// The whole step was used, so the footer pass moves nothing more.
						yOffset = 0;
					}
					else
					{
						scrollBy(0, -(curScrollY - initScrollY - middleHeight));
						yOffset = (initScrollY + middleHeight - curScrollY) + yOffset;
					}
				}
			}
			// Re-read because the middle pass may just have moved the layout into the footer zone.
			curScrollY = getScrollY();
			// Footer zone, not gated on isBottom: scrollY stays between initScrollY + middleHeight
			// and that plus another initScrollY. With initScrollY 640 and middleHeight 170 the
			// range is 810 to 1450; from 1440 a -30 step is cut to -10, ending at 1450.
			if (curScrollY >= initScrollY + middleHeight)
			{
				Log.i("clica", "在脚部范围内活动 ");
				if (yOffset > 0)// 手指向下移动
				{
					Log.i("clica", "在脚部范围内活动  下拉");
					if (curScrollY - yOffset >= initScrollY + middleHeight)
					{
						scrollBy(0, -yOffset);
					}
					else
					{
						yOffset = curScrollY - initScrollY - middleHeight;
						scrollBy(0, -yOffset);
					}
				}
				else
				{
					Log.i("clica", "在脚部范围内活动 上推");
					if ((-yOffset + curScrollY) <= initScrollY + middleHeight + initScrollY)
					{
						scrollBy(0, -yOffset);
					}
					else
					{
						yOffset = curScrollY - initScrollY - middleHeight -initScrollY;
						scrollBy(0, -yOffset);
					}
				}
			}
			// Storing the current y makes the next move apply only the new travel.
			lastTouchY = currY;
			break;
		}

		case MotionEvent.ACTION_UP:
		{
			Log.i("clica", " MotionEvent.ACTION_UP  ");
			int curScrollY = getScrollY();
			Log.i("clica", "curScrollY = " + curScrollY);
			int dy = 0;
			// Settle target: strictly inside the middle zone the layout stays; past it, it springs
			// back to the end of the middle zone; anything else, including exactly initScrollY +
			// middleHeight, springs back to initScrollY.
			if ((curScrollY > initScrollY) && curScrollY < initScrollY + middleHeight)
			{
				Log.i("clica", "curScrollY > mInitScrollY && curScrollY < mInitScrollY + mMiddleHeight ");
				dy = 0;
			}
			else if (curScrollY > initScrollY + middleHeight)
			{
				Log.i("clica", "curScrollY > mInitScrollY + mMiddleHeight ");
				dy = initScrollY + middleHeight - curScrollY;
			}
			else
			{
				dy = initScrollY - curScrollY;
			}
			scroller.startScroll(getScrollX(), curScrollY, 0, dy);
			invalidate();
			
			// Fires when the lift comes with the header pulled out by more than half of
			// initScrollY, e.g. scrollY below 320 when initScrollY is 640.
			if (!mIsLoading && curScrollY < initScrollY / 2) {
				mIsLoading=true;
				
				if (refreshListener != null)
				{
					refreshListener.onRefresh();
				}
				
			}
			
			break;
		}
		}
		return true;
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener loadListener)
	{
		this.loadListener = loadListener;
	}

	/*
	 * 0、1：隐藏中部提示；2：显示中部提示；其它：中部高度取最小值
	 */
	public void setIconHeightType(int type)
	{
		if (type == 0)
		{
			middleHeight = Utils.getRealPixel(20);
			hintLayout.setVisibility(View.GONE);
		}
		else if (type == 1)
		{
			middleHeight = Utils.getRealPixel(170);
			hintLayout.setVisibility(View.GONE);
		}
		else if (type == 2)
		{
			middleHeight = Utils.getRealPixel(218);
			hintLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Unknown types get the small height like type 0 but leave the hint's visibility
			// unchanged.
			middleHeight = Utils.getRealPixel(20);
		}
		// Before the first layout initScrollY is 0, so this scrolls to 0 and onLayout then moves
		// to the real rest position.
		scrollTo(0, initScrollY);
		LayoutParams params = middleView.getLayoutParams();
		params.height = middleHeight;
		params.width = LayoutParams.MATCH_PARENT;
		middleView.setLayoutParams(params);
	}

	protected abstract boolean isTop();

	protected abstract int getLastItemBottom();

	protected abstract boolean isBottom();

	protected void notifyLoadListener()
	{
		if (loadListener != null)
		{
			loadListener.onLoad();
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
	        int totalItemCount)
	{
		
		Log.i("scroll", "onScroll()-- mScroller.getCurrY()---> "+scroller.getCurrY());
		// 阻止加载更多过程中的多次刷新
		if (loadListener != null && isBottom()&&scroller.getCurrY()<=initScrollY&&yOffset<=0) {
        	if (refreshState == 0)
			{// 如果刷新状态为初始状态
				startLoading();
				notifyLoadListener();
			}
	     }

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Log.i("aaaa", "  onMeasure(int widthMeasureSpec= " + widthMeasureSpec + " heightMeasureSpec= "
		        + heightMeasureSpec);
		int width = 0;
		int finalHeight = 0;
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		width = widthSize;
		// Each child is measured with this layout's own specs and the heights are summed, so the
		// layout is taller than its visible area.
		int contentCount = getChildCount();
		for (int i = 0; i < contentCount; i++)
		{
			View scrollContentChild = getChildAt(i);
			if (scrollContentChild != null)
			{
				measureChild(scrollContentChild, widthMeasureSpec, heightMeasureSpec);
				finalHeight += scrollContentChild.getMeasuredHeight();
			}
		}

		Log.i("aaaa", " width= " + width + " finalHeight= " + finalHeight);
		setMeasuredDimension(width, finalHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{

		Log.i("aaaa", "   onLayout(boolean changed, int l, int t, int r, int b) ");

		int count = getChildCount();
		// Children are stacked top to bottom from the top padding at their measured sizes, each at
		// x 0.
		int curHeight = getPaddingTop();
		for (int i = 0; i < count; i++)
		{
			View view = getChildAt(i);
			view.layout(0, curHeight, view.getMeasuredWidth(), curHeight + view.getMeasuredHeight());
			curHeight += view.getMeasuredHeight();
		}

		// The rest scroll puts the content's top at this layout's top edge.
		initScrollY = headerView.getMeasuredHeight() + getPaddingTop();
		Log.i("aaaa", "mHeaderView.getMeasuredHeight()---> " + headerView.getMeasuredHeight());
		Log.i("aaaa", "getPaddingTop()---> " + getPaddingTop());
		Log.i("aaaa", "mInitScrollY---> " + initScrollY);
		// 尚未滚动时，初始化 scrollY
		if (getScrollY() <= 0)
		{
			// Later layouts keep whatever position is current once scrollY is above 0.
			scrollTo(0, initScrollY);
		}

		// getLocationOnScreen fills only the first two of the four entries.
		contentView.getLocationOnScreen(location);
	}

	private int[]	location      = new int[4];

	int				extraP        = 0;
	int				extraQ        = 0;

	public T getContentView()
	{
		return contentView;
	}

	public View getHeaderView()     
	{
		return headerView;
	}

	public View getFooterView()
	{
		return footerView;
	}

}
