/*
 * Lays out three children in order, header, pullable content and footer, and shifts all three by
 * pullDownOffset plus pullUpOffset, so a drag reveals the header above or the footer below.
 * dispatchTouchEvent turns finger movement into those offsets and moves state from INIT to a
 * release state, then to REFRESHING or LOADING_MORE on release, calling the listener. After
 * release, MyTimer ticks every 5 ms from a timer thread into handler, which scrolls the offsets
 * back step by step. finishRefresh and finishLoadMore end the work, and after 150 ms set DONE and
 * restart that scroll-back.
 */
package cn.garmevio.cloudAlbum;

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

import java.util.Timer;
import java.util.TimerTask;

public class PullToRefreshLayout extends RelativeLayout
{
	@Override
	@SuppressWarnings("deprecation")
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Every event is handled here first and then passed to the children through super.
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any running scroll-back so the content stays under the finger,
				// and re-enables both pull directions.
				downY = event.getY();
				lastY = downY;
				timer.cancelTask();
				pointerState = 0;
				resetFlags();
				break;

			case MotionEvent.ACTION_MOVE:
			{
				// After a pointer goes down or up, pointerState is -1 and this move only resets it
				// and lastY, so the jump to another finger's position does not move the content.
				if(pointerState == 0)
				{
					// 可以下拉，正在加载时不能下拉
					if(((Pullable)contentView).canPullDown() && headerEnabled && canPullDown && state != LOADING_MORE)
					{
						// 对实际滑动距离做缩小，造成用力拉的感觉
						pullDownOffset += (event.getY() - lastY) / dampingFactor;
						// Pushing back past the start hands the drag to the footer side: the
						// header stays disabled until the next reset, so further moves take the
						// footer branch.
						if(pullDownOffset < 0)
						{
							pullDownOffset = 0;
							headerEnabled = false;
							footerEnabled = true;
						}
						// Offsets stay within the measured height: pullDownOffset in 0..height and
						// pullUpOffset in -height..0.
						if(pullDownOffset > getMeasuredHeight()) pullDownOffset = getMeasuredHeight();
						// isPulling marks a drag during a running refresh, so the handler skips
						// the snap to header height unless the release clears it.
						if(state == REFRESHING)
						{
							// 正在刷新的时候触摸移动
							isPulling = true;
						}
					}
					// 可以上拉，正在刷新时不能上拉
					else if(((Pullable)contentView).canPullUp() && footerEnabled && canPullUp && state != REFRESHING)
					{
						pullUpOffset += (event.getY() - lastY) / dampingFactor;
						if(pullUpOffset > 0)
						{
							pullUpOffset = 0;
							headerEnabled = true;
							footerEnabled = false;
						}
						if(pullUpOffset < -getMeasuredHeight()) pullUpOffset = -getMeasuredHeight();
						if(state == LOADING_MORE)
						{
							isPulling = true;
						}
					}
					else resetFlags();
				}
				else pointerState = 0;
				lastY = event.getY();
				// Damping grows with the total pull: with measured height 1000 it is 2 + 2·tan(0)
				// = 2 at 0 px and 2 + 2·tan(π/4) = 4 at 500 px, so each finger pixel then moves
				// the content a quarter pixel.
				dampingFactor = (float)(2 + 2 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownOffset + Math.abs(pullUpOffset))));
				// 重新布局
				requestLayout();
				// Thresholds are the header and footer heights taken at first layout; dropping
				// back below one returns to INIT, reaching it switches to the release state.
				if(pullDownOffset <= headerHeight && state == RELEASE_TO_REFRESH)
				{
					//由松开刷新状态转变到初始状态
					updateState(INIT);
				}
				if(pullDownOffset >= headerHeight && state == INIT)
				{
					//由初始状态，到松开刷新状态
					updateState(RELEASE_TO_REFRESH);
				}
				if(-pullUpOffset <= footerHeight && state == RELEASE_TO_LOAD)
				{
					//由松开加载状态，到初始状态
					updateState(INIT);
				}
				if(-pullUpOffset >= footerHeight && state == INIT)
				{
					//由初始状态，到松开加载状态
					updateState(RELEASE_TO_LOAD);
				}
				//移动距离超过8像素时取消子View的触摸事件
				if(pullDownOffset + Math.abs(pullUpOffset) > 8)
				{
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			}

			//当出现多点触摸
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// Any extra finger going down or up makes the next move skip offset changes.
				pointerState = -1;
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// Releasing beyond the header or footer height clears isPulling, so the
				// scroll-back stops at the loading position; released short of it while
				// refreshing, it scrolls on toward zero and the state stays unchanged.
				if(pullDownOffset > headerHeight || -pullUpOffset > footerHeight)
				{
					//松开时超过头部或尾部高度，允许回弹到刷新位置
					isPulling = false;
				}
				if(state == RELEASE_TO_REFRESH)
				{
					//松开刷新，进入正在刷新状态
					updateState(REFRESHING);
					if(refreshListener != null) refreshListener.onRefresh(this);
				}
				else if(state == RELEASE_TO_LOAD)
				{
					//松开加载，进入正在加载状态
					updateState(LOADING_MORE);
					if(refreshListener != null) refreshListener.onLoadMore(this);
				}
				startTimer();
				break;
			}
		}
		super.dispatchTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this layout.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Children are fetched once, on first layout, so the three children must already be in
		// place; header and footer heights come from their first child, replacing the initial 200.
		if(!initialized)
		{
			headerView = getChildAt(0);
			contentView = getChildAt(1);
			footerView = getChildAt(2);
			initialized = true;
			initViews();
			headerHeight = ((ViewGroup)headerView).getChildAt(0).getMeasuredHeight();
			footerHeight = ((ViewGroup)footerView).getChildAt(0).getMeasuredHeight();
		}
		//根据手指拖动的距离，改变布局空间的位置
		headerView.layout(0, (int)(pullDownOffset + pullUpOffset) - headerView.getMeasuredHeight(), headerView.getMeasuredWidth(), (int)(pullDownOffset + pullUpOffset));
		contentView.layout(0, (int)(pullDownOffset + pullUpOffset), contentView.getMeasuredWidth(), (int)(pullDownOffset + pullUpOffset) + contentView.getMeasuredHeight());
		footerView.layout(0, (int)(pullDownOffset + pullUpOffset) + contentView.getMeasuredHeight(), footerView.getMeasuredWidth(), (int)(pullDownOffset + pullUpOffset) + contentView.getMeasuredHeight() + footerView.getMeasuredHeight());
	}

	private float downY, lastY;
	public float pullDownOffset = 0;
	float pullUpOffset = 0;
	/**
	 * state holds one of the constants below; DONE is set only by the finish methods and becomes
	 * INIT when the scroll-back passes zero.
	 */
	int state = 0;
	float headerHeight = 200;
	float footerHeight = 200;
	public float autoScrollStep = 8;
	private boolean initialized = false;
	boolean isPulling = false;
	private float dampingFactor = 2;
	private View contentView;
	private View headerView;
	private View footerView;
	private View headerArrowView;
	private View footerArrowView;
	private TextView statusText;
	//请求刷新中
	private static final int REFRESHING = 2;
	//请求加载中
	private static final int LOADING_MORE = 4;
	//初始状态
	private static final int INIT = 0;
	//刷新或加载结束
	private static final int DONE = 5;
	//放开刷新
	private static final int RELEASE_TO_REFRESH = 1;
	//放开加载
	private static final int RELEASE_TO_LOAD = 3;
	//加载成功
	private static final int RESULT_SUCCEED = 0;
	//全部加载完毕
	private static final int RESULT_ALL = 2;
	private boolean headerEnabled = true;
	private boolean footerEnabled = true;
	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;
	private int pointerState;
	/**
	 * These flags are static, so setCanPullDown and setCanPullUp affect every instance at once.
	 */
	private static boolean canPullDown = true;
	private static boolean canPullUp = true;

	/**
	 * Bound to the constructing thread's Looper, so ticks from MyTimer's background thread run
	 * here, where views may be changed.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			//回弹速度随拉动距离增大
			autoScrollStep = (float)(8 + 5 * Math.tan(Math.PI / 2 / getMeasuredHeight() * (pullDownOffset + Math.abs(pullUpOffset))));
			if(!isPulling)
			{
				if(state == REFRESHING && pullDownOffset <= headerHeight)
				{
					pullDownOffset = headerHeight;
					timer.cancelTask();
				}
				else if(state == LOADING_MORE && -pullUpOffset <= footerHeight)
				{
					pullUpOffset = -footerHeight;
					timer.cancelTask();
				}
			}
			// Only one side moves per tick, the header side first.
			if(pullDownOffset > 0) pullDownOffset -= autoScrollStep;
			else if(pullUpOffset < 0) pullUpOffset += autoScrollStep;
			// Passing zero clamps the offset, stops the ticks and returns to INIT unless a refresh
			// or load is still running.
			if(pullDownOffset < 0)
			{
				pullDownOffset = 0;
				if(state != REFRESHING && state != LOADING_MORE) updateState(INIT);
				timer.cancelTask();
			}
			if(pullUpOffset > 0)
			{
				pullUpOffset = 0;
				if(state != REFRESHING && state != LOADING_MORE) updateState(INIT);
				timer.cancelTask();
			}
			requestLayout();
		}
	};
	private OnRefreshListener refreshListener;
	MyTimer timer;

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.refreshListener = listener;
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

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Stops the Timer's thread; schedule makes a new Timer if the view is used again.
		timer.release();
		super.onDetachedFromWindow();
	}

	//计时器开始
	final void startTimer()
	{
		timer.schedule(5);
	}

	private void init(Context context)
	{
		timer = new MyTimer(handler);
		// Animation resources come from CloudAlbumConfig and get linear timing for a constant
		// spin.
		rotateUpAnimation = (RotateAnimation)AnimationUtils.loadAnimation(context, CloudAlbumConfig.rotateUpAnim);
		rotateDownAnimation = (RotateAnimation)AnimationUtils.loadAnimation(context, CloudAlbumConfig.rotateDownAnim);
		LinearInterpolator lir = new LinearInterpolator();
		rotateUpAnimation.setInterpolator(lir);
		rotateDownAnimation.setInterpolator(lir);
	}

	private void resetFlags()
	{
		headerEnabled = true;
		footerEnabled = true;
	}

	private void initViews()
	{
		// These ids must exist in the header and footer views.
		headerArrowView = headerView.findViewById(CloudAlbumConfig.pullHeaderArrowId);
		headerArrowView.setVisibility(View.VISIBLE);
		//状态字
		statusText = (TextView)footerView.findViewById(CloudAlbumConfig.pullFooterStateTextId);
		footerArrowView = footerView.findViewById(CloudAlbumConfig.pullFooterArrowId);
	}

	final void updateState(int state)
	{
		// Only INIT, REFRESHING and LOADING_MORE change the views; other states only store the
		// value.
		this.state = state;
		switch(this.state)
		{
			//初始状态
			case INIT:
				statusText.setText("上拉加载更多");
				break;
			//松开刷新
			case RELEASE_TO_REFRESH:
				break;
			//正在刷新
			case REFRESHING:
				headerArrowView.setVisibility(View.VISIBLE);
				headerArrowView.startAnimation(rotateDownAnimation);
				break;
			//持续上拉，松开加载
			case RELEASE_TO_LOAD:
				break;
			//正在加载
			case LOADING_MORE:
				footerArrowView.setVisibility(View.VISIBLE);
				footerArrowView.startAnimation(rotateDownAnimation);
				statusText.setText("正在加载");
				break;

			default:
				break;
		}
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
	 * 刷新结束
	 */
	public void finishRefresh(final int refreshResult)
	{
		// The result code does not change the outcome; the delayed Handler uses the calling
		// thread's Looper.
		headerArrowView.clearAnimation();
		headerArrowView.setVisibility(View.VISIBLE);
		switch(refreshResult)
		{
			default:
			{
				new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						updateState(DONE);
						startTimer();
					}
				}.sendEmptyMessageDelayed(0, 150);
				break;
			}
		}
	}

	/**
	 * 加载结束
	 */
	public void finishLoadMore(final int loadMoreResult)
	{
		// Footer text follows the result code, then the same delayed DONE and scroll-back as
		// finishRefresh.
		footerArrowView.clearAnimation();
		footerArrowView.setVisibility(View.GONE);
		switch(loadMoreResult)
		{
			//加载成功
			case RESULT_SUCCEED:
				statusText.setText("加载成功");
				break;
			//加载全部
			case RESULT_ALL:
				statusText.setText("相片全部加载完毕");
				break;
			//加载失败
			default:
				statusText.setText("加载失败");
				break;
		}
		new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				updateState(DONE);
				startTimer();
			}
		}.sendEmptyMessageDelayed(0, 150);
	}

	/**
	 * Keeps at most one repeating task on one java.util.Timer; each run posts an empty message to
	 * the handler.
	 */
	class MyTimer
	{
		private Handler handler;
		private Timer timer;
		private MyTask task;

		public MyTimer(Handler handler)
		{
			this.handler = handler;
			timer = new Timer();
		}

		public void release()
		{
			cancelTask();
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
		}

		public void cancelTask()
		{
			if(task != null)
			{
				task.cancel();
				task = null;
			}
		}

		/**
		 * The current task is cancelled first, so repeated calls never add ticks; the first tick
		 * runs at once.
		 */
		public void schedule(long period)
		{
			if(task != null)
			{
				task.cancel();
				task = null;
			}
			task = new MyTask(handler);
			if(timer == null) timer = new Timer();
			timer.schedule(task, 0, period);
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
				handler.obtainMessage().sendToTarget();
			}
		}
	}


	/**
	 * Called right after the state becomes REFRESHING or LOADING_MORE; the listener must later
	 * call finishRefresh or finishLoadMore.
	 */
	public interface OnRefreshListener
	{
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
