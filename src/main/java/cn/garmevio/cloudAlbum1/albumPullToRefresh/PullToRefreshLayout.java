/*
 * RelativeLayout whose middle child can be dragged down to show a header (refresh) or up to show a
 * footer (load more). dispatchTouchEvent turns finger movement into pullDownDistance or
 * pullUpDistance and steps a small state machine, and onLayout offsets header, content and footer
 * by those distances. After release, or after hideHeader or finishLoadMore, a MyTimer ticks every
 * 5 ms and timerHandler eases the distances back to the header or footer height or to zero.
 * setResources must run before the first layout and the first touch, because it creates the timer
 * and supplies the ids findViews needs.
 */
package cn.garmevio.cloudAlbum1.albumPullToRefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;
import cn.garmevio.cloudalbumlibs.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PullToRefreshLayout extends RelativeLayout
{
	/**
	 * Static, so these switches affect every instance at once; they are checked together with the
	 * content's own Pullable answers.
	 */
	private static boolean canPullDown = true;
	private static boolean canPullUp = true;
	/**
	 * Maps names held in config to resource ids; a key missing from the map fails when its null
	 * value is unboxed.
	 */
	private Map<String, Integer> resIds;
	private CloudAlbumConfig1 config;
	private Context context;

	private float downY;
	/**
	 * Y of the previous event; each move adds the difference from this value, divided by damping.
	 */
	private float lastY;


	/**
	 * Runs once from the first onLayout, after the header and footer children are known.
	 */
	private void findViews(Map<String, Integer> resIds, CloudAlbumConfig1 config)
	{
		headerProgress = headerView.findViewById(resIds.get(config.refreshingIcon));
		headerProgress.setVisibility(View.VISIBLE);

		footerText = ((TextView)footerView.findViewById(resIds.get(config.loadStateTv)));
		footerProgress = footerView.findViewById(resIds.get(config.loadingIcon));
	}

	/**
	 * Downward offset in pixels, kept between 0 and the measured height; pullUpDistance is its
	 * mirror, from 0 down to minus that height.
	 */
	public float pullDownDistance = 0;

	private float pullUpDistance = 0;
	/**
	 * 200 px applies only until the first layout replaces it with the measured height of the
	 * view's first child; it is both the release threshold and the resting offset while work runs.
	 */
	private float headerHeight = 200;
	private float footerHeight = 200;
	/**
	 * Pixels moved per timer tick; recomputed on every tick.
	 */
	public float step = 8;

	/**
	 * Set to -1 when a pointer goes down or up, so the next move only refreshes lastY and causes
	 * no jump.
	 */
	private int skipMove;
	private View headerView;
	private View contentView;
	private View footerView;
	private boolean layoutInitialized = false;
	/**
	 * True while the user drags during active work; it keeps the timer from pinning the content at
	 * header or footer height.
	 */
	private boolean isHolding = false;
	/**
	 * Divisor for finger movement, recomputed after each move so the pull gets stiffer the farther
	 * it goes.
	 */
	private float damping = 2;
	/**
	 * Per-gesture flags that let a drag running back past zero switch direction; reset on
	 * ACTION_DOWN.
	 */
	private boolean pullDownAvailable = true;
	private boolean pullUpAvailable = true;
	private MyTimer timer;
	private RotateAnimation arrowUpAnim;
	private RotateAnimation loadingAnim;
	private View headerProgress, footerProgress;// 正在刷新的图标
	private TextView footerText;
	private OnRefreshListener refreshListener;

	public static interface OnRefreshListener
	{

		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * Wraps one java.util.Timer; schedule cancels any earlier task first, so only one task posts
	 * ticks at a time, and cancel stops the task but keeps the Timer for reuse.
	 */
	class MyTimer
	{
		private Handler handler;
		private Timer timer;
		private MyTask mTask;

		public MyTimer(Handler handler)
		{
			this.handler = handler;
			timer = new Timer();
		}

		public void schedule(long period)
		{
			if(mTask != null)
			{
				mTask.cancel();
				mTask = null;
			}
			mTask = new MyTask(handler);
			timer.schedule(mTask, 0, period);
		}

		public void cancel()
		{
			if(mTask != null)
			{
				mTask.cancel();
				mTask = null;
			}

		}

		class MyTask extends TimerTask
		{
			private Handler handler;

			public MyTask(Handler handler)
			{
				this.handler = handler;
			}

			@Override
			public void run()
			{
				// Runs on the Timer thread; the message moves the work onto the handler's thread,
				// where views may be changed.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * RELEASE_ states mean the pull has passed the threshold and lifting will start work;
	 * HEADERREFRESHING and LOADMORE mean the listener is working; DONE means the work ended and
	 * the content is retracting.
	 */
	public static final int INIT = 0;

	public static final int RELEASE_TO_HEADREFRESH = 1;

	public static final int HEADERREFRESHING = 2;

	public static final int RELEASE_TO_LOADMORE = 3;

	public static final int LOADMORE = 4;

	public static final int DONE = 5;

	private int state = INIT;

	public void setOnRefreshListener(OnRefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;

	}

	private void startTimer()
	{
		timer.schedule(5);
	}

	/**
	 * Ends a refresh: 150 ms later the state becomes DONE, which clears isHolding, so the timer
	 * retracts the header all the way to zero and then resets the state to INIT.
	 */
	public void hideHeader(int refreshResult)
	{
		headerProgress.clearAnimation();
		headerProgress.setVisibility(View.VISIBLE);
		switch(refreshResult)
		{
			case SUCCEED:
				// 刷新成功
				break;
			case FAIL:
			default:
				// 刷新失败
				break;
		}
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				setState(DONE);
				startTimer();
			}
		}.sendEmptyMessageDelayed(0, 150);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/**
	 * Shows a result text, where the value 2 gives the all-photos-loaded text and any value but
	 * SUCCEED or 2 gives the failure text, then retracts the footer like hideHeader.
	 */
	public void finishLoadMore(int loadMoreResult)
	{
		footerProgress.clearAnimation();
		footerProgress.setVisibility(View.GONE);
		switch(loadMoreResult)
		{
			case SUCCEED:
				footerText.setText("加载成功");
				break;
			case 2:
				footerText.setText("相片全部加载完毕");
				break;
			default:
				footerText.setText("加载失败");
				break;
		}
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				setState(DONE);
				startTimer();
			}
		}.sendEmptyMessageDelayed(0, 150);
	}

	/**
	 * Only HEADERREFRESHING, LOADMORE, INIT and DONE have side effects; the two release states
	 * just record the value.
	 */
	private void setState(int state)
	{
		this.state = state;
		switch(this.state)
		{
			case RELEASE_TO_HEADREFRESH:
				break;
			case HEADERREFRESHING:
				headerProgress.setVisibility(View.VISIBLE);
				headerProgress.startAnimation(loadingAnim);
				break;
			case RELEASE_TO_LOADMORE:
				break;
			case LOADMORE:
				footerProgress.setVisibility(View.VISIBLE);
				footerProgress.startAnimation(loadingAnim);
				footerText.setText(R.string.loading);
				break;
			case INIT:
				footerText.setText("上拉加载更多");
				break;
			case DONE:
				isHolding = false;
			default:
				break;
		}

	}

	public PullToRefreshLayout(Context context)
	{
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Keeps the context for loading animations; views and resources arrive later through
	 * setResources and onLayout.
	 */
	public void init(Context context)
	{
		this.context = context;
	}

	public void setResources(Map<String, Integer> resIds, CloudAlbumConfig1 config)
	{
		this.resIds = resIds;
		this.config = config;
		initAnimations();
	}

	/**
	 * 初始化动画
	 */
	public void initAnimations()
	{
		timer = new MyTimer(timerHandler);

		arrowUpAnim = (RotateAnimation)AnimationUtils.loadAnimation(context, resIds.get(config.reverseAnim));
		loadingAnim = (RotateAnimation)AnimationUtils.loadAnimation(context, resIds.get(config.rotatingAnim));
		LinearInterpolator lir = new LinearInterpolator();
		arrowUpAnim.setInterpolator(lir);
		loadingAnim.setInterpolator(lir);
	}

	// 重置重要变量
	private void resetFlags()
	{
		pullDownAvailable = true;
		pullUpAvailable = true;
	}

	public static void setCanPullDown(boolean canPullDown)
	{
		PullToRefreshLayout.canPullDown = canPullDown;
		Log.i("PullToRefreshLayout", "setCanPullDown: " + canPullDown);
	}

	public static void setCanPullUp(boolean canPullUp)
	{
		PullToRefreshLayout.canPullUp = canPullUp;
		Log.i("PullToRefreshLayout", "setCanPullUp: " + canPullUp);
	}

	/**
	 * Created while the field initializers run, so it binds to the Looper of the thread that
	 * constructs the layout.
	 */
	Handler timerHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Example: measured height 1000 and total distance 500 give 8 + 5·tan(π/4) = 13 px per
			// tick; at distance 0 the step is 8.
			step = (float)(8 + 5 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownDistance + Math.abs(pullUpDistance))));
			if(!isHolding)
			{
				// While work runs and no finger holds the content, it stops at header or footer
				// height instead of zero.
				if(state == HEADERREFRESHING && pullDownDistance <= headerHeight)
				{
					pullDownDistance = headerHeight;
					timer.cancel();
				}
				else if(state == LOADMORE && -pullUpDistance <= footerHeight)
				{
					pullUpDistance = -footerHeight;
					timer.cancel();
				}
			}
			if(pullDownDistance > 0) pullDownDistance -= step;
			else if(pullUpDistance < 0) pullUpDistance += step;
			// Passing zero clamps the distance and stops the timer; the state returns to INIT
			// unless work is still running, which turns DONE into INIT.
			if(pullDownDistance < 0)
			{
				pullDownDistance = 0;
				if(state != HEADERREFRESHING && state != LOADMORE) setState(INIT);
				timer.cancel();
			}
			if(pullUpDistance > 0)
			{
				pullUpDistance = 0;
				if(state != HEADERREFRESHING && state != LOADMORE) setState(INIT);
				timer.cancel();
			}
			requestLayout();
		}

	};

	public void stopTimer()
	{
		if(timer != null)
		{
			timer.cancel();
		}
	}

	/**
	 * Sees every event before the children, then always forwards the event, possibly turned into a
	 * cancel, and returns true, so this layout keeps the whole gesture.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch(ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				lastY = downY;
				// A new touch stops any retraction so the content stays under the finger.
				timer.cancel();
				skipMove = 0;
				resetFlags();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				skipMove = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if(skipMove == 0)
				{
					// contentView must implement Pullable, or this cast throws ClassCastException;
					// pull-down is refused while loading more, and pull-up while refreshing.
					if(((Pullable)contentView).canPullDown() && pullDownAvailable && canPullDown && state != LOADMORE)
					{
						pullDownDistance += ((ev.getY() - lastY) / damping);
						// Dragging back past zero clamps here and hands the rest of the gesture to
						// pull-up.
						if(pullDownDistance < 0)
						{
							pullDownDistance = 0;
							pullDownAvailable = false;
							pullUpAvailable = true;
						}
						if(pullDownDistance > getMeasuredHeight()) pullDownDistance = getMeasuredHeight();
						if(state == HEADERREFRESHING)
						{
							isHolding = true;
						}
					}
					else if(((Pullable)contentView).canPullUp() && pullUpAvailable && canPullUp && state != HEADERREFRESHING)
					{
						pullUpDistance += ((ev.getY() - lastY) / damping);
						if(pullUpDistance > 0)
						{
							pullUpDistance = 0;
							pullDownAvailable = true;
							pullUpAvailable = false;
						}
						if(pullUpDistance < -getMeasuredHeight()) pullUpDistance = -getMeasuredHeight();
						if(state == LOADMORE)
						{
							isHolding = true;
						}
					}
					else
					{
						resetFlags();
					}
				}
				else
				{
					skipMove = 0;
				}
				lastY = ev.getY();
				// Example: height 1000 and distance 500 give 2 + 2·1 = 4, so a 40 px finger move
				// then shifts the content 10 px.
				damping = (float)(2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownDistance + Math.abs(pullUpDistance))));
				requestLayout();

				if(pullDownDistance <= headerHeight && state == RELEASE_TO_HEADREFRESH)
				{
					setState(INIT);
				}
				if(pullDownDistance >= headerHeight && state == INIT)
				{
					setState(RELEASE_TO_HEADREFRESH);
				}
				if(-pullUpDistance <= footerHeight && state == RELEASE_TO_LOADMORE)
				{
					setState(INIT);
				}
				if(-pullUpDistance >= footerHeight && state == INIT)
				{
					setState(RELEASE_TO_LOADMORE);
				}
				// 防止下拉过程中误触发长按事件和点击事件
				if(pullDownDistance + Math.abs(pullUpDistance) > 8)
				{
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing past the threshold frees held content so the timer can pin it again at
				// header or footer height.
				if(pullDownDistance > headerHeight || -pullUpDistance > footerHeight)
				{
					isHolding = false;
				}
				// The listener is called on release and must later call hideHeader or
				// finishLoadMore; only those move the state to DONE.
				if(state == RELEASE_TO_HEADREFRESH)
				{
					setState(HEADERREFRESHING);
					if(refreshListener != null)
					{
						refreshListener.onRefresh(this);
					}
				}
				else if(state == RELEASE_TO_LOADMORE)
				{
					setState(LOADMORE);
					if(refreshListener != null)
					{
						refreshListener.onLoadMore(this);
					}
				}
				// Every release starts the timer, to retract either to zero or to the working
				// height.
				startTimer();
				break;
			default:
				break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// The first layout needs header, content and footer as children 0, 1 and 2.
		if(!layoutInitialized)
		{
			headerView = getChildAt(0);
			contentView = getChildAt(1);
			footerView = getChildAt(2);
			layoutInitialized = true;
			findViews(resIds, config);
			headerHeight = ((ViewGroup)headerView).getChildAt(0).getMeasuredHeight();
			footerHeight = ((ViewGroup)footerView).getChildAt(0).getMeasuredHeight();
		}
		// Example: offset 150 and a 200 px header give a header from -50 to 150, the content from
		// 150 and the footer just below the content.
		headerView.layout(0, (int)(pullDownDistance + pullUpDistance) - headerView.getMeasuredHeight(), headerView.getMeasuredWidth(), (int)(pullDownDistance + pullUpDistance));
		contentView.layout(0, (int)(pullDownDistance + pullUpDistance), contentView.getMeasuredWidth(), (int)(pullDownDistance + pullUpDistance)
				+ contentView.getMeasuredHeight());
		footerView.layout(0, (int)(pullDownDistance + pullUpDistance) + contentView.getMeasuredHeight(), footerView.getMeasuredWidth(), (int)(pullDownDistance + pullUpDistance)
				+ contentView.getMeasuredHeight() + footerView.getMeasuredHeight());
	}
}
