/*
 * Draws a horizontally scrolling strip of fixed-size cells on one View, where each cell is an
 * Item's bitmap bound to an ItemInfo from itemInfos by itemId. refreshItems runs on resize: it
 * sets the scroll limits and sizes the visibleItems and recycledItems pools. onDraw moves every
 * visible Item into the recycled pool, reclaims the ones whose info matches a shown itemId, fills
 * the gaps from the pool front, then binds and blits them. While a finger drags, scrollX follows
 * it; on release a fling target comes from the tracked velocity, and a TweenLite animates toward
 * it, which onDraw samples and re-invalidates until it finishes.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import cn.garmevio.transitions.TweenLite;

import java.util.ArrayList;

/**
 * 水平方向滚动的简单列表控件。
 */
public class SimpleHorizontalListView extends View
{
	/**
	 * 缓存的项的个数。
	 */
	public int cacheSize = 4;

	/**
	 * 项宽度。
	 */
	public int itemWidth = 0;

	/**
	 * 项高度。
	 */
	public int itemHeight = 0;

	/**
	 * 项左边距。
	 */
	public int itemMarginLeft = 0;

	/**
	 * 项右边距。
	 */
	public int itemMarginRight = 0;

	/**
	 * 左右两端额外可滚动的宽度。
	 */
	public int overscroll = 0;

	/**
	 * Pixels a press may move before it becomes a drag; the vertical limit is twice this. With the
	 * default 0, any movement starts a drag.
	 */
	public int touchSlop = 0;
	/**
	 * Pointer id captured on ACTION_DOWN and used to read that pointer's X velocity on ACTION_UP.
	 */
	protected int activePointerId;
	/**
	 * X velocity in pixels per second from the last release; positive when the finger moved right,
	 * so handleUp negates it.
	 */
	protected float velocity;
	protected VelocityTracker velocityTracker;
	
	/**
	 * Cell data in display order; cell i covers scroll range [i*segment, (i+1)*segment), where
	 * segment is both margins plus itemWidth.
	 */
	protected ArrayList<ItemInfo> itemInfos = new ArrayList<ItemInfo>();
	/**
	 * Items drawn in the last frame. onDraw takes replacements from recycledItems with remove(0),
	 * so that pool must hold enough Items, as refreshItems provides.
	 */
	protected ArrayList<Item> visibleItems = new ArrayList<Item>();
	protected ArrayList<Item> recycledItems = new ArrayList<Item>();

	/**
	 * scrollX is the pixel offset of the strip under the view's left edge, and maxScrollX is
	 * content width minus view width, never below 0. minScrollX and scrollBound are the drag
	 * limits, widened by overscroll when the content overflows.
	 */
	protected int scrollX = 0, targetScrollX = 0, maxScrollX = 0, minScrollX = 0, scrollBound = 0;
	protected TweenLite tween;
	/**
	 * True from ACTION_DOWN until release or cancel; onDraw does not sample the tween while it is
	 * set, so a drag is not overridden.
	 */
	protected boolean touching = false;
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	protected Paint paint = new Paint();
	
	public SimpleHorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initTween();
	}
	public SimpleHorizontalListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initTween();
	}
	
	protected void initTween()
	{
		//只用于惯性滚动
		tween = new TweenLite();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Pitch of one cell; for example margins of 10 and 10 with itemWidth 100 give 120.
		int itemSegmentWidth = itemMarginLeft + itemWidth + itemMarginRight;

		if(itemSegmentWidth > 0 && itemInfos != null && itemInfos.size() > 0)
		{
			//复制或计算一些会用到的数据
			int visibleCount = getVisibleCount(getWidth(), itemSegmentWidth);
			// Integer division truncates toward zero, so an overscroll of -50 with pitch 120 still
			// gives 0; the clamps below handle larger values.
			int itemIndex = scrollX / itemSegmentWidth;

			//如有必要，限定索引范围在[0, itemInfos.size() - 1]之间
			if(itemIndex < 0)
			{
				itemIndex = 0;
			}
			else if(itemIndex >= itemInfos.size())
			{
				itemIndex = itemInfos.size() - 1;
			}

			int itemIndexBound = itemIndex + visibleCount - 1;

			//直接计算index+visibleCount-1可能会超出上边界，在这种情况下对其进行修正
			if(itemIndexBound >= itemInfos.size())
			{
				itemIndexBound = itemInfos.size() - 1;
			}

			itemIndexBound -= itemIndex;
			itemIndexBound++;
			
			//绘制
			if(itemIndexBound > 0)
			{
				//把visibleItems(其实就是上一时刻的visibleItems)中所有项复制到recycledItems
				recycledItems.addAll(visibleItems);
				visibleItems.clear();

				//把新显示的项暂存到数组
				Item[] items = new Item[itemIndexBound];

				//尝试获取recycledItems中已有对应itemInfo的项
				Item item = null;
				ItemInfo itemInfo = null;

				// First pass reuses any Item already bound to the same itemId, so bind can skip
				// redrawing its bitmap.
				for(int i = 0; i < itemIndexBound; i++)
				{
					itemInfo = itemInfos.get(i + itemIndex);
					
					for(int j = 0; j < recycledItems.size(); j++)
					{
						item = recycledItems.get(j);

						if(item.info != null && itemInfo.itemId == item.info.itemId)
						{
							// The Item is removed from the pool so a later info cannot claim it
							// too.
							items[i] = recycledItems.remove(j);
							break;
						}
					}
				}

				//对于前面那步没有项与之对应的ItemInfo，从recycledItems取一个项给它
				for(int i = 0; i < itemIndexBound; i++)
				{
					if(items[i] == null)
					{
						// Unmatched infos take whatever Item is at the pool front; bind will
						// redraw it because its itemId differs.
						items[i] = recycledItems.remove(0);
					}
				}

				//计算起始绘制位置
				int xPos = 0;
				// Centres the cell row vertically in the view.
				int yPos = (getHeight() - itemHeight) / 2;

				// At a negative (overscrolled) scrollX, index 0 is drawn shifted right by the
				// overscroll. Otherwise the first cell starts the remainder to the left: scrollX
				// 250, pitch 120 and margin 10 give -10+10 = 0.
				if(scrollX < 0)
				{
					xPos = -scrollX + itemMarginLeft;
				}
				else
				{
					xPos = -(scrollX % itemSegmentWidth) + itemMarginLeft;
				}
				
				//清空paint
				paint.reset();
				
				//存储新的项到visibleItems并绘制
				for(int i = 0; i < itemIndexBound; i++)
				{
					visibleItems.add(items[i]);
					// Binding happens before drawing so the bitmap exists and reflects the current
					// info.
					items[i].bind(itemInfos.get(i + itemIndex));
					
					canvas.drawBitmap(items[i].bitmap, xPos, yPos, paint);
					xPos += itemSegmentWidth;
				}
			}
		}
		
		//惯性滚动
		if(!touching && !tween.isFinished())
		{
			// Takes the tween's current value as the scroll position; the invalidate keeps frames
			// coming until the tween reports finished.
			scrollX = (int) tween.getValue();
			
			invalidate();
		}
	}
	
	protected int getVisibleCount(int width, int itemWidth)
	{
		// Counts one extra segment so partly shown cells at both edges are covered; width 300 and
		// pitch 120 give ceil(420/120) = 4.
		return itemWidth > 0 ? (int) Math.ceil((float) (width + itemWidth) / itemWidth) : 0;
	}
	
	public Item createItem()
	{
		// Each new Item is sized to the current cell dimensions; its bitmap is allocated on first
		// bind.
		return new Item(itemWidth, itemHeight);
	}
	
	/*---------------------------------自己实现的触摸部分 Start----------------------------------*/
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// The action is masked so pointer-index bits in multi-touch actions do not hide the action
		// code.
		switch(ev.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				handleDown(ev);
				
				// A new gesture clears samples left from an earlier one.
				resetVelocityTracker();
				velocityTracker.addMovement(ev);
				activePointerId = ev.getPointerId(0);
				break;
				
			case MotionEvent.ACTION_MOVE:
				handleMove(ev);
				
				// Samples are collected only after the slop is exceeded, so the fling velocity
				// ignores the press phase.
				if(!clickPending)
				{
					initVelocityTracker();
					velocityTracker.addMovement(ev);
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
				if(velocityTracker != null)
				{
					velocityTracker.addMovement(ev);
					// Units of 1000 give pixels per second, capped at the platform's maximum fling
					// velocity.
					velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
					velocity = velocityTracker.getXVelocity(activePointerId);

					recycleVelocityTracker();
				}
				else
				{
					// No drag happened, so handleUp only settles the position and starts no fling.
					velocity = 0;
				}

				//handleUp依赖velocity值，需在计算velocity之后调用
				handleUp(ev);
				break;
				
			case MotionEvent.ACTION_CANCEL:
				// Cancel skips handleUp: no click fires, no fling starts, and scrollX stays where
				// the drag left it.
				recycleVelocityTracker();
				clickPending = false;
				touching = false;
				break;
		}
		
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
	
	protected void resetVelocityTracker()
	{
		if(velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		else
		{
			velocityTracker.clear();
		}
	}
	
	protected void initVelocityTracker()
	{
		if(velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
	}
	
	protected void recycleVelocityTracker()
	{
		if(velocityTracker != null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * downX and downY are reset to the finger position when a drag starts, so scrolling begins
	 * without a jump equal to the slop. pressedIndex is -1 when no cell was hit.
	 */
	protected int downX, downY, downScrollX, pressedIndex = -1;
	protected boolean clickPending = false;
	
	protected void handleDown(MotionEvent ev)
	{
		//停止惯性滚动
		tween.complete();
		touching = true;
		downScrollX = scrollX;
		
		downX = (int) ev.getX();
		downY = (int) ev.getY();
		// Starting from the current position means a tap with no movement targets where it already
		// is.
		targetScrollX = scrollX;
		
		pressedIndex = getItemIndexAt(downX);
		
		if(pressedIndex >= 0)
		{
			onItemDown(pressedIndex);
			
			invalidate();
		}
		
		clickPending = true;
	}

	protected void handleUp(MotionEvent ev)
	{
		if(touching)
		{
			// onItemUp fires for any pressed cell, but onItemClick fires only if the slop was
			// never exceeded.
			if(pressedIndex >= 0)
			{
				onItemUp(pressedIndex);
				
				if(clickPending)
				{
					onItemClick(pressedIndex);
				}
				
				invalidate();
			}

			clickPending = false;
			pressedIndex = -1;
			
			//为了得到一个合适的动画时间，我们设置一个加速度
			float velocity = -this.velocity;
			// A constant 1200 px/s² deceleration, opposite in sign to the fling.
			float acceleration = velocity > 0 ? -1200 : 1200;
			
			//计算动画时间
			float time = Math.abs(velocity / acceleration);
			// Stop time is |v/a| and distance is v·t + a·t²/2 = v²/2400; for v = 1200, t = 1 s and
			// the strip travels 600 px.
			targetScrollX = (int) (velocity * time + acceleration * time * time / 2) + scrollX;
			
			// Both the current position and the target lie past the same edge, so the strip
			// returns to that edge instead of flinging.
			if((scrollX >= maxScrollX && targetScrollX >= maxScrollX) || (scrollX <= 0 && targetScrollX <= 0))
			{
				if(targetScrollX > maxScrollX)
				{
					targetScrollX = maxScrollX;
				}
				else if(targetScrollX < 0)
				{
					targetScrollX = 0;
				}

				//如果targetScrollX只是很小的一段距离，直接修到正确位置
				if(Math.abs(targetScrollX - scrollX) > 4 && overscroll > 0)
				{
					//动画时间叫做"ov"是为了表明是超出边界的动画
					long ov = (long) (350f * ((float) Math.abs(targetScrollX - scrollX) / overscroll));
					tween.setRangeDuration(scrollX, targetScrollX, ov);
					tween.setEase(18);
				}
				else
				{
					scrollX = targetScrollX;
				}
			}
			else
			{
				if(targetScrollX > maxScrollX)
				{
					targetScrollX = maxScrollX;
				}
				else if(targetScrollX < 0)
				{
					targetScrollX = 0;
				}

				//如果targetScrollX只是很小的一段距离，直接修到正确位置
				if(Math.abs(targetScrollX - scrollX) <= 3)
				{
					scrollX = targetScrollX;
				}
				else
				{
					// Decelerates from scrollX to the clamped target with the same initial
					// velocity and acceleration used to compute it.
					tween.setRangeWithVelocity(scrollX, targetScrollX, 0, velocity, acceleration);
				}
			}
		}
		
		// Always redraws so onDraw starts sampling any tween just set up.
		invalidate();
		touching = false;
	}

	protected void handleMove(MotionEvent ev)
	{
		if(touching)
		{
			// Positive when the finger moves left, which scrolls content left by raising scrollX.
			int deltaX = (int) (downX - ev.getX());
			
			//移动超过阈值后开始滚动
			if(clickPending)
			{
				int deltaY = (int) (downY - ev.getY());

				// With touchSlop 8, a drag starts after more than 8 px horizontally or more than
				// 16 px vertically.
				if(Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > (touchSlop << 1))
				{
					downX = (int) ev.getX();
					downY = (int) ev.getY();

					clickPending = false;
				}
			}
			else
			{
				//向左滑动，deltaX为正
				scrollX = deltaX + downScrollX;
				
				//限定滚动范围
				if(scrollX > scrollBound)
				{
					scrollX = scrollBound;
				}
				else if(scrollX < minScrollX)
				{
					scrollX = minScrollX;
				}
				
				targetScrollX = scrollX;
				
				invalidate();
			}
		}
	}
	
	protected int getItemIndexAt(int screenX)
	{
		int itemSegmentWidth = itemMarginLeft + itemWidth + itemMarginRight;
		int itemIndex = -1;
		
		if(itemSegmentWidth > 0 && itemInfos != null && itemInfos.size() > 0)
		{
			// Uses the press position in downX plus scrollX, so a press on a margin counts as that
			// cell; downX 70 with scrollX 250 and pitch 120 gives index 2.
			itemIndex = (downX + scrollX) / itemSegmentWidth;
			
			if(itemIndex < 0 || itemIndex >= itemInfos.size())
			{
				itemIndex = -1;
			}
		}
		
		return itemIndex;
	}
	
	/**
	 * No-op hooks for subclasses, called from touch handling on the UI thread.
	 */
	protected void onItemDown(int index){}
	protected void onItemUp(int index){}
	protected void onItemClick(int index){};
	/*---------------------------------自己实现的触摸部分 End----------------------------------*/
	
	/*---------------------------------测量和布局部分 Start----------------------------------*/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Width takes no preferred size of its own; height prefers itemHeight unless the parent
		// fixes it.
		widthMeasureSpec  = resolveMeasureSpec(0, widthMeasureSpec);
		heightMeasureSpec = resolveMeasureSpec(itemHeight, heightMeasureSpec);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Only EXACTLY replaces the hint; other modes keep their mode with the hint as size, so
	 * AT_MOST 500 with hint 80 becomes AT_MOST 80, and View's default measuring settles on 80.
	 */
	public static int resolveMeasureSpec(int sizeHint, int measureSpec) 
	{
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		
		switch (mode) 
		{
		//measureSpec指明了具体的大小值
		case MeasureSpec.EXACTLY:
			sizeHint = size;
			break;
		}
		
		return MeasureSpec.makeMeasureSpec(sizeHint, mode);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Visible count and scroll limits depend on width, so the pools and bounds are rebuilt on
		// each resize.
		refreshItems();
	}
	
	protected void updateScrollBounds()
	{
		if(itemWidth > 0 && itemInfos != null)
		{
			// For example 10 cells of pitch 120 in a 300 px view give 900.
			maxScrollX = (itemMarginLeft + itemWidth + itemMarginRight) * itemInfos.size() - getWidth();

			if(maxScrollX < 0)
			{
				maxScrollX = 0;
			}

			if(scrollX > maxScrollX)
			{
				scrollX = maxScrollX;
			}
			else if(scrollX < 0)
			{
				scrollX = 0;
			}

			targetScrollX = scrollX;
		}
		else
		{
			scrollX = targetScrollX = maxScrollX = 0;
		}
		
		// Overscroll is allowed only when there is something to scroll.
		if(maxScrollX > 0)
		{
			minScrollX = 0 - overscroll;
			scrollBound = maxScrollX + overscroll;
		}
		else
		{
			minScrollX = 0;
			scrollBound = maxScrollX;
		}
	}
	/*---------------------------------测量和布局部分 End----------------------------------*/
	
	/**
	 * 根据当前尺寸和数据重新分配显示项和缓存项。
	 */
	protected void refreshItems()
	{
		if(itemWidth > 0 && itemInfos != null)
		{
			//停止惯性滚动
			tween.complete();
			
			updateScrollBounds();
			
			int visibleCount = getVisibleCount(getWidth(), itemMarginLeft + itemWidth + itemMarginRight);
			int length;
			
			// When there are more visible Items than now fit, Items bound to ids outside the new
			// range are dropped first, then the count is trimmed or topped up.
			if(visibleItems.size() > visibleCount)
			{
				boolean match;
				int itemIndex = scrollX / (itemWidth + itemMarginLeft + itemMarginRight);
				int itemIndexBound;
				
				//如果有必要，限定itemIndex的范围
				if(itemIndex < 0)
				{
					itemIndex = 0;
				}
				else if(itemIndex >= itemInfos.size())
				{
					itemIndex = itemInfos.size() - 1;
				}
				
				itemIndexBound = itemIndex + visibleCount - 1;
				if(itemIndexBound >= itemInfos.size())
				{
					itemIndexBound = itemInfos.size() - 1;
				}
				
				//回收不在可见范围内的项
				length = visibleItems.size();
				for(int i = 0; i < length; i++)
				{
					Item item = visibleItems.get(i);
					match = false;
					
					for(int j = itemIndex; j <= itemIndexBound; j++)
					{
						if(item.info != null && item.info.itemId == itemInfos.get(j).itemId)
						{
							match = true;
							break;
						}
					}
					
					if(!match)
					{
						recycledItems.add(item);
						visibleItems.remove(i);
						// Stepping back after a removal keeps the next element from being skipped.
						i--;
						length--;
					}
				}
				
				int delta = visibleItems.size() - visibleCount;
				if(delta > 0)
				{
					for(int i = 0; i < delta; i++)
					{
						recycledItems.add(visibleItems.remove(0));
					}
				}
				else if(delta < 0)
				{
					delta = -delta;
					for(int i = 0; i < delta; i++)
					{
						visibleItems.add(recycledItems.remove(0));
					}
				}
			}
			else if(visibleItems.size() < visibleCount)
			{
				// Growing the window adds fresh Items; onDraw later shuffles them with the pool
				// anyway.
				for(int i = visibleItems.size(); i < visibleCount; i++)
				{
					visibleItems.add(createItem());
				}
			}
			
			//计算需要缓存的项的个数有多少
			int delta = cacheSize - recycledItems.size();
			
			// The recycled pool is brought to exactly cacheSize, creating or discarding Items.
			if(delta > 0)
			{
				for(int i = 0; i < delta; i++)
				{
					recycledItems.add(createItem());
				}
			}
			else if(delta < 0)
			{
				delta = -delta;
				for(int i = 0; i < delta; i++)
				{
					recycledItems.remove(0);
				}
			}
		}
	}
	
	/**
	 * Items match cells by itemId alone, so two infos with the same itemId share bitmap content.
	 */
	public static class ItemInfo
	{
		public int itemId = -16;
		
		/**
		 * 如果dirty为true，Item.bind会调用Item.drawContent重绘，之后dirty被设为false。
		 * 如果dirty为false且itemId未改变，Item.bind不作处理。
		 */
		public boolean dirty = true;
	}
	
	public static class Item
	{
		public Bitmap bitmap;
		public ItemInfo info;
		public int width, height;
		
		public Item(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
		
		/**
		 * Allocates an ARGB_8888 bitmap on first use, then redraws it only when the Item is
		 * unbound, bound to another itemId, or the info is dirty.
		 */
		public void bind(ItemInfo info)
		{
			if(bitmap == null)
			{
				bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
			}
			
			if(this.info == null || this.info.itemId != info.itemId || info.dirty)
			{
				//清空bitmap
				Canvas canvas = new Canvas(bitmap);
				// CLEAR mode erases the previous cell's pixels so drawContent starts from full
				// transparency.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				
				drawContent(canvas, info);
				
				// Keeps the info object itself, so a later dirty flag set on it forces a redraw.
				this.info = info;
				
				//此次修改已完成，清除脏标记
				info.dirty = false;
			}
		}
		
		/**
		 * 默认什么都不做，在子类中实现绘图部分。
		 * @param canvas 已经清空过的画布
		 * @param info ItemInfo实例
		 */
		protected void drawContent(Canvas canvas, ItemInfo info){}
	}
}
