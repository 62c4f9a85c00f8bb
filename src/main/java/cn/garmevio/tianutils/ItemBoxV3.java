/*
 * Shows a list of ItemInfo entries as swipeable pages, and each page is a grid of rowCount by
 * columnCount Item views. ItemBoxAdapter counts the pages from dataList. For each page it reuses a
 * cleared ItemPage from pages, or makes a new one, and binds it to the slice of dataList that
 * starts at position times the page size. Each Item then decodes its own bitmap and title. Item
 * and ItemPage read the box's public layout fields when they are built or bound, so these fields
 * need values before the first page is created. The adapter and both listeners reach the box
 * through the box field each holds, and the listeners report to ControlCallback.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ItemBoxV3 extends ViewPager
{
	/**
	 * 控制回调
	 */
	public interface ControlCallback
	{
		/**
		 * 页面变化
		 */
		void onPageChanged(ItemBoxV3 box, int pageIndex, int pageCount);
		/**
		 * 按下
		 */
		void onItemDown(ItemBoxV3 box, Item item);
		/**
		 * 抬起
		 */
		void onItemUp(ItemBoxV3 box, Item item);
		/**
		 * 点击
		 */
		void onItemClick(ItemBoxV3 box, Item item);
	}

	/**
	 * 项目基本信息
	 */
	public static class ItemInfo
	{
		/**
		 * 标题
		 */
		public String text;

		/**
		 * 颜色值
		 */
		public int colorValue = 0xFFFFFFF0;

		/**
		 * 数据（支持Integer为资源id和String为图片文件路径）
		 */
		public Object data;
	}

	/**
	 * 创建项目
	 */
	public Item createItem()
	{
		// The constructor builds the views from the box's current sizes and margins, so later
		// changes to those fields reach only Items created afterwards.
		return new Item(getContext());
	}
	/**
	 * 项目类
	 */
	public class Item extends FrameLayout
	{
		/**
		 * 信息
		 */
		public ItemInfo info;

		/**
		 * 图片
		 */
		protected ImageView imageView;

		/**
		 * 文本
		 */
		protected TextView textView;

		/**
		 * 位图
		 */
		protected Bitmap bitmap = null;

		/**
		 * 构造函数
		 */
		public Item(Context context)
		{
			super(context);
			buildViews();
		}

		/**
		 * 构建视图
		 */
		protected void buildViews()
		{
			// 图片
			imageView = new ImageView(getContext());
			int gap;
			// The padding insets the image inside its imageWidth by imageHeight box. Left and top
			// padding are cellWidth minus marginLeft and cellHeight minus marginTop. Right and
			// bottom padding take what remains after imageBaseWidth and imageBaseHeight. Each is
			// clamped at zero. With cellWidth 10, marginLeft 4, imageWidth 100 and imageBaseWidth
			// 80, left padding is 6 and right padding is 100 - 6 - 80 = 14.
			gap = cellWidth - marginLeft;
			if(gap < 0)
			{
				gap = 0;
			}
			int paddingLeft = gap;
			gap = cellHeight - marginTop;
			if(gap < 0)
			{
				gap = 0;
			}
			int paddingTop = gap;
			gap = imageWidth - paddingLeft - imageBaseWidth;
			if(gap < 0)
			{
				gap = 0;
			}
			int paddingRight = gap;
			gap = imageHeight - paddingTop - imageBaseHeight;
			if(gap < 0)
			{
				gap = 0;
			}
			int paddingBottom = gap;
			imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageHeight);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = marginLeft;
			params.topMargin = marginTop;
			imageView.setLayoutParams(params);
			addView(imageView);
			// 标题
			if(textVisible)
			{
				// The title exists only if textVisible was true when the Item was built. Otherwise
				// textView stays null, and bindInfo and refresh check for that before using it.
				textView = new TextView(getContext());
				textView.setSingleLine(true);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				textView.setTextColor(textColor);
				textView.setGravity(Gravity.CENTER);
				params = new FrameLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				params.bottomMargin = textBottomMargin;
				textView.setLayoutParams(params);
				addView(textView);
			}
		}

		/**
		 * 绑定项目信息
		 */
		public void bindInfo(ItemInfo info)
		{
			this.info = info;
			// The old bitmap is detached from the view before it is recycled, so the view never
			// draws a recycled bitmap. If the new data decodes to nothing, the image stays empty.
			imageView.setImageBitmap(null);
			if(bitmap != null)
			{
				bitmap.recycle();
				bitmap = null;
			}
			// Integer data is decoded as a resource id and String data as a file path. Null data
			// or any other type leaves no image.
			if(this.info.data != null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = true;
				if(this.info.data instanceof Integer)
				{
					bitmap = BitmapFactory.decodeResource(getResources(), (Integer) this.info.data, opts);
				}
				else if(this.info.data instanceof String)
				{
					bitmap = BitmapFactory.decodeFile((String) this.info.data, opts);
				}
			}
			if(bitmap != null)
			{
				if(roundRatio != 0.0f)
				{
					// Rounding is rescaled from the base width to the decoded width. For example,
					// roundRatio 10 on a 200-pixel-wide bitmap with imageBaseWidth 100 passes 20
					// to scaleBitmap. The unrounded original is recycled once the rounded copy
					// replaces it.
					Bitmap nb = ItemListV5.scaleBitmap(bitmap, roundRatio * bitmap.getWidth() / imageBaseWidth);
					bitmap.recycle();
					bitmap = nb;
				}
				imageView.setImageBitmap(bitmap);
			}
			if(textView != null)
			{
				textView.setText(this.info.text);
			}
			// refresh reapplies the box's shared background and textColor, so a change to either
			// field shows after the next bind or refresh.
			refresh();
		}

		/**
		 * 设置背景图
		 */
		public void setBackgroundBitmap(Bitmap bg)
		{
			if(bg != null)
			{
				imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
			}
			else
			{
				// Color 0 is fully transparent, so a null bitmap clears the background.
				imageView.setBackgroundColor(0);
			}
		}

		/**
		 * 重新刷新状态显示
		 */
		public void refresh()
		{
			setBackgroundBitmap(background);
			// 标题
			if(textView != null)
			{
				textView.setTextColor(textColor);
			}
		}
	}

	/**
	 * 项目页
	 */
	public class ItemPage extends FrameLayout
	{
		/**
		 * 视图
		 */
		protected ArrayList<Item> items;

		/**
		 * 数据
		 */
		public ArrayList<?> data;

		/**
		 * 开始索引
		 */
		public int startIndex;

		/**
		 * 数量
		 */
		public int count;

		/**
		 * 已绑定
		 */
		public boolean bound;

		/**
		 * 构造方法
		 */
		public ItemPage(Context context)
		{
			super(context);
			createItems();
		}

		/**
		 * 创建视图
		 */
		protected void createItems()
		{
			items = new ArrayList<Item>();
			// Each page builds a full grid of Items once and keeps it for reuse; bindData attaches
			// only as many Items as it has data for. The listeners are copied from the box at this
			// moment, so they need to be set before the first page is made.
			int size = columnCount * rowCount;
			for(int i = 0; i < size; i++)
			{
				Item item = createItem();
				item.setOnClickListener(itemClickListener);
				item.setOnTouchListener(itemTouchListener);
				items.add(item);
			}
			bound = false;
		}

		/**
		 * 绑定数据
		 */
		public void bindData(ArrayList<?> data, int startIndex)
		{
			// Children are removed first, so a page rebound to a shorter slice drops the Items
			// from its previous binding.
			removeAllViews();
			this.data = data;
			this.startIndex = startIndex;
			bound = true;
			count = 0;
			// count is the smaller of the remaining entries and the page size. For example, 23
			// entries in a 3 by 3 grid with startIndex 18 give dataCount 5, so count is 5. A
			// startIndex at or past the end leaves the page empty but still bound. Each entry in
			// range is cast to ItemInfo.
			int dataCount = this.data.size() - this.startIndex;
			if(dataCount > 0)
			{
				int pageItemCount = columnCount * rowCount;
				if(dataCount > pageItemCount)
				{
					count = pageItemCount;
				}
				else
				{
					count = dataCount;
				}
				for(int i = 0; i < count; i++)
				{
					items.get(i).bindInfo((ItemInfo) this.data.get(i + this.startIndex));
				}
				layoutItems();
			}
		}

		/**
		 * 布局视图
		 */
		private void layoutItems()
		{
			int left, top;
			top = startY;
			int index = 0;
			for(int i = 0; i < rowCount && index < count; i++)
			{
				// Items are placed by absolute margins, row by row from left to right, and each
				// row starts half a column gap in. With startX 0, columnGap 10 and itemWidth 100,
				// the left edges are 5, 115 and 225.
				left = startX + columnGap / 2;
				for(int j = 0; j < columnCount && index < count; j++)
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
					params.gravity = Gravity.LEFT | Gravity.TOP;
					params.leftMargin = left;
					params.topMargin = top;
					Item item = items.get(index);
					item.setLayoutParams(params);
					addView(item);
					++index;
					left += itemWidth + columnGap;
				}
				// Rows advance by itemHeight plus rowGap from startY. Both loops stop once count
				// Items are placed, so a short last page fills only its first cells.
				top += itemHeight + rowGap;
			}
		}

		public void clearItems()
		{
			removeAllViews();
			// Clearing bound marks the page as free, which is what instantiateItem looks for when
			// it reuses pages.
			bound = false;
		}
	}

	/**
	 * 适配器
	 */
	protected class ItemBoxAdapter extends PagerAdapter
	{
		ItemBoxV3 box;

		@Override
		public int getCount()
		{
			if(box.dataList != null)
			{
				// The page count is the entry count divided by the page size, rounded up: 23
				// entries in a 3 by 3 grid make 3 pages.
				return (int) Math.ceil((float) box.dataList.size() / (float) (box.columnCount * box.rowCount));
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return (view == object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			if(object != null)
			{
				// The page is detached and then unbound, so instantiateItem can hand it out again.
				container.removeView((View) object);
				if(object instanceof ItemPage)
				{
					((ItemPage) object).clearItems();
				}
			}
		}

		@Override
		public int getItemPosition(Object object)
		{
			// A page's position is its startIndex divided by page size. That needs a bound page,
			// the same list instance as dataList (identity, not contents) and a non-empty grid;
			// anything else gives POSITION_NONE.
			int result = POSITION_NONE;
			if(object instanceof ItemPage)
			{
				if(((ItemPage) object).bound)
				{
					if(((ItemPage) object).data == box.dataList)
					{
						if(box.columnCount > 0 && box.rowCount > 0)
						{
							result = ((ItemPage) object).startIndex / (box.columnCount * box.rowCount);
							if(result < 0)
							{
								result = POSITION_NONE;
							}
						}
					}
				}
			}
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ItemPage page = null;
			// Reuses the first page that is still reachable and not bound. Entries whose page has
			// been collected are removed in place, and i and n step back so the next entry is not
			// skipped.
			for(int i = 0, n = box.pages.size(); i < n; i++)
			{
				page = box.pages.get(i).get();
				if(page == null)
				{
					box.pages.remove(i);
					--n;
					--i;
				}
				else
				{
					if(!page.bound)
					{
						break;
					}
					else
					{
						page = null;
					}
				}
			}
			if(page == null)
			{
				// A new page is made only when every reachable page is bound. It is kept only
				// through a soft reference, so once the pager drops it the page may be collected.
				page = box.new ItemPage(box.getContext());
				box.pages.add(new SoftReference<ItemBoxV3.ItemPage>(page));
			}
			// Position p shows the entries that start at p times the page size, the same start
			// that getItemPosition divides back.
			page.bindData(box.dataList, position * box.columnCount * box.rowCount);
			container.addView(page);
			return page;
		}

		@Override
		public void startUpdate(ViewGroup container)
		{
			if(box.callback != null)
			{
				// This runs at the start of each update pass of the pager, not only on a page
				// change. The callback can therefore hear the same index more than once, with
				// getCount as the total.
				box.callback.onPageChanged(box, box.getCurrentItem(), getCount());
			}
			super.startUpdate(container);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			box.currentView = (View) object;
			super.setPrimaryItem(container, position, object);
		}
	}

	protected Bitmap background;
	public int startX;
	public int startY;
	public int marginLeft;
	public int marginTop;
	public int cellWidth;
	public int cellHeight;
	public int imageWidth;
	public int imageHeight;
	public int imageBaseWidth;
	public int imageBaseHeight;
	public float roundRatio;
	public boolean textVisible;
	public int textColor;
	public float textSize;
	public int textBottomMargin;
	public int rowGap;
	public int columnGap;
	public int itemWidth;
	public int itemHeight;
	public int rowCount;
	public int columnCount;
	/**
	 * Holds soft references to all pages made so far; only instantiateItem adds entries or prunes
	 * them.
	 */
	protected ArrayList<SoftReference<ItemPage>> pages;
	protected ArrayList<?> dataList;
	protected ControlCallback callback;
	protected View.OnClickListener itemClickListener;
	protected View.OnTouchListener itemTouchListener;
	protected View currentView;

	protected ItemBoxV3(Context context)
	{
		super(context);
	}

	static class ItemClickListener implements View.OnClickListener
	{
		ItemBoxV3 box;
		@Override
		public void onClick(View view)
		{
			if(box.callback != null)
			{
				// The listener is attached only to Item views in createItems, so the view it
				// receives is always an Item.
				box.callback.onItemClick(box, (ItemBoxV3.Item) view);
			}
		}
	}

	static class ItemTouchListener implements View.OnTouchListener
	{
		ItemBoxV3 box;
		@Override
		public boolean onTouch(View view, MotionEvent e)
		{
			// Only single-pointer events are reported. DOWN maps to onItemDown, MOVE is ignored,
			// and any other action, such as UP or CANCEL, maps to onItemUp.
			if(box.callback != null && e.getPointerCount() == 1)
			{
				switch(e.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						box.callback.onItemDown(box, (ItemBoxV3.Item) view);
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						box.callback.onItemUp(box, (ItemBoxV3.Item) view);
						break;
				}
			}
			// Returning false leaves the event unconsumed, so the view's click handling, and with
			// it onItemClick, still runs.
			return false;
		}
	}
}
