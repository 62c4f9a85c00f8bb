/*
 * Pages through a list of ItemCreator entries that build and tear down each page view. In infinite
 * mode the list is repeated 300 times so that swiping wraps around. Pager positions are reduced
 * modulo the list size before they reach the creators, the click listener and the external
 * page-change listener, and finishUpdate jumps away from the two end positions. Removed views go
 * into a pool and come back as convertView. While autoTurning is set, TurningTask scrolls right
 * every turningInterval, and touches pause and restart it.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 循环
 */
public class LoopViewPager<DATA_TYPE extends LoopViewPager.ItemCreator> extends ViewPager
{
	/**
	 * 循环适配器
	 */
	public class LoopPagerAdapter<DATA_TYPE2 extends LoopViewPager.ItemCreator> extends PagerAdapter
	{
		LoopViewPager owner;
		protected ArrayList<DATA_TYPE2> items;
		protected ArrayList<View> recycledViews;
		@Override
		public int getCount()
		{
			// With 5 items in infinite mode the pager sees 1500 pages; otherwise it sees exactly
			// the item count.
			return (owner.infinite ? getRealCount() * 300: getRealCount());
		}

		public int getRealCount()
		{
			return (this.items == null ? 0: this.items.size());
		}

		public int getRealFirstPosition()
		{
			// In infinite mode the first real page sits at the start of the second cycle, so it
			// has a page to its left. With 5 items that is position 5.
			return (owner.infinite ? getRealCount(): 0);
		}

		public int getRealLastPosition()
		{
			return getRealCount() - 1;
		}

		public int getRealPosition(int position)
		{
			// Position 1502 with 5 items maps to 2. An empty list maps every position to 0.
			int count = getRealCount();
			if(count > 0)
			{
				position %= count;
			}
			else
			{
				position = 0;
			}
			return position;
		}

		public int getCurrentRealPosition()
		{
			return getRealPosition(owner.getCurrentItem());
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return (view == object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The oldest pooled view is offered to the creator, which may reuse it or return
			// another view. The result is tagged with its creator so destroyItem can call
			// destroyView on it.
			View recycledView = null;
			if(recycledViews.size() > 0)
			{
				recycledView = recycledViews.remove(0);
			}
			position = getRealPosition(position);
			LoopViewPager.ItemCreator itemCreator = items.get(position);
			View view = itemCreator.createView(container.getContext(), recycledView, position);
			view.setTag(itemCreator);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			if(object instanceof View)
			{
				container.removeView((View) object);
				Object tag = ((View) object).getTag();
				if(tag instanceof LoopViewPager.ItemCreator)
				{
					((LoopViewPager.ItemCreator) tag).destroyView((View) object, position);
				}
				((View) object).setTag(null);
				// The tag is cleared before pooling, so a pooled view keeps no link to the creator
				// that made it.
				recycledViews.add((View) object);
			}
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes each data-set change destroy and rebuild every live page, which
			// sends their views through the pool.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			int index = owner.getCurrentItem();
			// At index 0 or the last index, owner.setCurrentItem gets getRealFirstPosition or
			// getRealLastPosition, which map to the same real page. With 5 items in infinite mode,
			// 0 becomes 5 and 1499 becomes 4. Exceptions are printed and ignored.
			if(index == 0)
			{
				index = getRealFirstPosition();
				if(index < 0)
				{
					index = 0;
				}
				try
				{
					owner.setCurrentItem(index, false);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			else if(index == getCount() - 1)
			{
				index = getRealLastPosition();
				if(index < 0)
				{
					index = 0;
				}
				try
				{
					owner.setCurrentItem(index, false);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 自动切换任务
	 */
	protected static class TurningTask implements Runnable
	{
		/**
		 * 循环视图
		 */
		public LoopViewPager pager;

		/**
		 * 是否在运行
		 */
		protected boolean running;

		public TurningTask(LoopViewPager pager)
		{
			this.pager = pager;
		}

		/**
		 * 任务运行
		 */
		@Override
		public void run()
		{
			if(pager != null)
			{
				// Each run moves one page to the right. It schedules the next run only while
				// running is set, so after stop the chain ends.
				pager.arrowScroll(View.FOCUS_RIGHT);
				if(running)
				{
					scheduleNext();
				}
			}
		}

		/**
		 * 开始任务
		 */
		public void start()
		{
			running = true;
			scheduleNext();
		}

		/**
		 * 安排下次
		 */
		protected void scheduleNext()
		{
			if(pager != null)
			{
				// turningInterval is the delay in milliseconds that postDelayed expects. stop
				// removes every pending post of this task.
				pager.postDelayed(this, pager.turningInterval);
			}
		}

		/**
		 * 取消任务
		 */
		public void stop()
		{
			running = false;
			if(pager != null)
			{
				pager.removeCallbacks(this);
			}
		}
	}

	/**
	 * 页面点击回调
	 */
	public interface OnPageClickListener
	{
		/**
		 * 点击页面
		 */
		void onPageClick(int position);
	}

	/**
	 * 项目创建器
	 */
	public interface ItemCreator
	{
		/**
		 * 创建视图
		 * @param convertView 视图缓存
		 * @param position 索引值
		 */
		View createView(Context context, View convertView, int position);
		/**
		 * 删除视图
		 * @param view 创建的视图
		 * @param position 索引值
		 */
		void destroyView(View view, int position);
	}

	/**
	 * 构造方法
	 */
	public LoopViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	protected void init()
	{
		// Looping and infinite mode start on, while autoTurning keeps its default of false.
		loopEnabled = true;
		infinite = true;
		// The listener is registered through super.addOnPageChangeListener because this class's addOnPageChangeListener and
		// setOnPageChangeListener only store their argument. innerPageListener then forwards real
		// positions to that stored listener.
		replaceScroller(this);
		super.addOnPageChangeListener(innerPageListener);
		turningTask = new TurningTask(this);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		// Only one external listener is held, so a later set or add call replaces the earlier one
		// instead of adding to it.
		pageChangeListener = listener;
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener)
	{
		pageChangeListener = listener;
	}

	/**
	 * 设置页面点击监听
	 */
	public void setOnPageClickListener(OnPageClickListener listener)
	{
		pageClickListener = listener;
	}

	/**
	 * 用ViewPagerScroller替换ViewPager内部字段mScroller的滚动器
	 */
	protected void replaceScroller(ViewPager pager)
	{
		try
		{
			// If the field cannot be found or set, the error is printed and ViewPager's own
			// scroller stays in place.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext());
			field.set(pager, scroller);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// With loopEnabled false the pager neither scrolls nor consumes touches.
		boolean result = false;
		if(loopEnabled)
		{
			if(pageClickListener != null && loopAdapter != null)
			{
				switch(event.getPointerCount())
				{
					case 1:
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								pressed = true;
								downX = event.getX();
								break;
							case MotionEvent.ACTION_UP:
								// 结束
								if(pressed)
								{
									// A release within 5 pixels horizontally of the press counts
									// as a click on the current real page. Moving past 5 pixels,
									// or adding a second pointer, cancels the click.
									if(Math.abs(downX - event.getX()) < 5.0f)
									{
										pageClickListener.onPageClick(loopAdapter.getCurrentRealPosition());
									}
								}
								break;
							case MotionEvent.ACTION_MOVE:
								if(pressed)
								{
									if(Math.abs(downX - event.getX()) > 5.0f)
									{
										// 不按照点击处理
										pressed = false;
									}
								}
								break;
							default:
								break;
						}
						break;
					default:
						pressed = false;
						break;
				}
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean result = false;
		if(loopEnabled)
		{
			// When disabled the pager never intercepts, so child views receive every touch.
			result = super.onInterceptTouchEvent(event);
		}
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if(loopEnabled)
		{
			switch(event.getAction())
			{
				// Auto-turning pauses while a finger is down and restarts on release, cancel or an
				// outside touch.
				case MotionEvent.ACTION_DOWN:
					if(autoTurning && turningTask != null)
					{
						turningTask.stop();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_UP:
					if(autoTurning && turningTask != null)
					{
						turningTask.start();
					}
					break;
				default:
					break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 功能开关
	 */
	protected boolean loopEnabled;

	/**
	 * 允许无限循环
	 */
	protected boolean infinite;

	/**
	 * 自动轮播
	 */
	protected boolean autoTurning;

	/**
	 * 轮播间隔
	 */
	protected int turningInterval;

	/**
	 * 轮播任务
	 */
	protected TurningTask turningTask;

	/**
	 * 循环适配器
	 */
	protected LoopPagerAdapter<DATA_TYPE> loopAdapter;

	/**
	 * 页面变化监听
	 */
	protected OnPageChangeListener pageChangeListener;

	/**
	 * 内部页面变化监听
	 */
	protected OnPageChangeListener innerPageListener = new OnPageChangeListener(){
		private int lastPosition = -1;
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			if(pageChangeListener != null)
			{
				if(loopAdapter != null)
				{
					// Scroll positions are reported modulo the item count; the offsets pass
					// through unchanged.
					position = loopAdapter.getRealPosition(position);
				}
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}
		@Override
		public void onPageSelected(int position)
		{
			if(loopAdapter != null)
			{
				position = loopAdapter.getRealPosition(position);
			}
			// lastPosition suppresses a repeat of the same real page, such as after finishUpdate
			// jumps from an end position to its matching real page.
			if(lastPosition != position)
			{
				lastPosition = position;
				if(pageChangeListener != null)
				{
					pageChangeListener.onPageSelected(position);
				}
			}
		}
		@Override
		public void onPageScrollStateChanged(int state)
		{
			if(pageChangeListener != null)
			{
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	/**
	 * 是否按下
	 */
	protected boolean pressed;

	/**
	 * 按下时X位置
	 */
	protected float downX;

	/**
	 * 页面点击监听
	 */
	protected OnPageClickListener pageClickListener;
}
