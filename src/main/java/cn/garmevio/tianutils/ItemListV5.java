/*
 * Draws each item of a horizontal list directly onto a canvas in three layers. First comes a
 * background bitmap, chosen by the selected flag and stretched to the bg rectangle. Next comes an
 * image decoded from the item's data and stretched to the image rectangle, and last an optional
 * title centered under that image. Decoded images are cached per itemId through soft references
 * and are decoded again once they are collected or recycled. Down, up and click events from the
 * base view go to ControlCallback together with the ItemInfo at that index.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;

import java.lang.ref.SoftReference;

/**
 * 使用Bitmap作为背景
 */
public class ItemListV5 extends SimpleHorizontalListView
{
	/**
	 * 控制回调
	 */
	public static interface ControlCallback
	{
		/**
		 * 按下
		 */
		void onItemDown(ItemListV5 view, ItemInfo info, int index);
		/**
		 * 抬起
		 */
		void onItemUp(ItemListV5 view, ItemInfo info, int index);
		/**
		 * 点击
		 */
		void onItemClick(ItemListV5 view, ItemInfo info, int index);
	}

	/**
	 * 项目基本信息
	 */
	public static class ItemInfo extends SimpleHorizontalListView.ItemInfo
	{
		/**
		 * 是否选中
		 */
		public boolean selected = false;

		/**
		 * 标题
		 */
		public String text;

		/**
		 * 数据信息
		 */
		public Object data;
	}

	/**
	 * 项目类
	 */
	public class Item extends SimpleHorizontalListView.Item
	{
		protected Paint paint = new Paint();

		public Item(int width, int height )
		{
			super(width, height);
		}

		@Override
		protected void drawContent(Canvas canvas, SimpleHorizontalListView.ItemInfo info)
		{
			canvas.setDrawFilter(drawFilter);
			ItemInfo item = (ItemInfo) info;
			Matrix matrix = new Matrix();
			Bitmap bg;
			if(item.selected)
			{
				bg = selectedBitmap;
			}
			else
			{
				bg = normalBitmap;
			}
			if(bg != null)
			{
				matrix.reset();
				// The background is stretched independently on each axis. A 60 by 30 bitmap in a
				// 120 by 90 rectangle scales by 2 and 3, then moves to bgX, bgY.
				float sx = 1.0f * bgWidth / bg.getWidth();
				float sy = 1.0f * bgHeight / bg.getHeight();
				matrix.postScale(sx, sy);
				matrix.postTranslate(bgX, bgY);
				canvas.drawBitmap(bg, matrix, null);
				bg = null;
			}
			Bitmap bm = null;
			SoftReference<Bitmap> sr = bitmapCache.get(item.itemId);
			if(sr != null)
			{
				bm = sr.get();
			}
			// A cached image is decoded again when its soft reference has been cleared or the
			// bitmap has been recycled. Data that is neither Integer nor String, or that fails to
			// decode, is neither drawn nor cached.
			if(bm == null || bm.isRecycled())
			{
				if(item.data != null)
				{
					if(item.data instanceof Integer)
					{
						bm = BitmapFactory.decodeResource(getResources(), ((Integer) item.data).intValue());
					}
					else if(item.data instanceof String)
					{
						bm = BitmapFactory.decodeFile((String) item.data);
					}
					if(bm != null)
					{
						if(roundRatio != 0.0f)
						{
							// The ratio is rescaled from the drawn width to the decoded width. For
							// example, roundRatio 8 with a 400-pixel bitmap and imageWidth 100
							// passes 32.
							Bitmap nb = scaleBitmap(bm, roundRatio * bm.getWidth() / imageWidth);
							bm.recycle();
							bm = nb;
						}
						// Only the final, possibly rounded, bitmap is cached, so later draws skip
						// both decoding and rounding.
						bitmapCache.put(item.itemId, new SoftReference<Bitmap>(bm));
					}
				}
			}
			if(bm != null)
			{
				matrix.reset();
				float sx = 1.0f * imageWidth / bm.getWidth();
				float sy = 1.0f * imageHeight / bm.getHeight();
				matrix.postScale(sx, sy);
				matrix.postTranslate(imageX, imageY);
				canvas.drawBitmap(bm, matrix, null);
			}
			if(textVisible && item.text != null)
			{
				// 标题
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setTextSize(textSize);
				if(item.selected)
				{
					paint.setColor(selectedTextColor);
				}
				else
				{
					paint.setColor(textColor);
				}
				// The title is centered horizontally over the image, with its baseline
				// textBottomMargin above height. A 40-pixel-wide title over a 100-pixel image at
				// imageX 10 starts at x 40.
				float tw = paint.measureText(item.text);
				canvas.drawText(item.text, imageX + (imageWidth - tw) / 2.0f, height - textBottomMargin, paint);
			}
		}
	}

	public static Bitmap scaleBitmap(final Bitmap bitmap, final float roundRatio)
	{
		// Callers pass a ratio already scaled to the bitmap's size. Both callers recycle the input
		// afterwards and keep only the returned bitmap.
		return ImageUtils.roundCorners(bitmap, roundRatio);
	}

	public ItemListV5(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ItemListV5(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * 创建项目
	 */
	@Override
	public SimpleHorizontalListView.Item createItem()
	{
		// Each item takes the base view's itemWidth and itemHeight at the moment it is created.
		return new Item(itemWidth, itemHeight);
	}

	public int paddingLeft = 0;

	public int paddingTop = 0;

	public int itemWidth3 = 0;

	public int itemHeight2 = 0;

	/**
	 * 背景X位置
	 */
	public int bgX = 0;

	/**
	 * 背景Y位置
	 */
	public int bgY = 0;

	/**
	 * 背景宽度
	 */
	public int bgWidth = 0;

	/**
	 * 背景高度
	 */
	public int bgHeight = 0;

	/**
	 * 图片X位置
	 */
	public int imageX = 0;

	/**
	 * 图片Y位置
	 */
	public int imageY = 0;

	/**
	 * 图片宽度
	 */
	public int imageWidth = 0;

	/**
	 * 图片高度
	 */
	public int imageHeight = 0;

	/**
	 * 圆角比（0表示没有圆角）
	 */
	public float roundRatio = 0.0f;

	/**
	 * 显示文本
	 */
	public boolean textVisible = false;

	/**
	 * 文本颜色
	 */
	public int textColor = 0xFF606060;

	/**
	 * 选中文本颜色
	 */
	public int selectedTextColor = 0xFF606060;

	/**
	 * 文本尺寸
	 */
	public float textSize = 0.0f;

	/**
	 * 文本底部边缘
	 */
	public int textBottomMargin = 0;

	/**
	 * 普通位图
	 */
	protected Bitmap normalBitmap;

	/**
	 * 选中位图
	 */
	protected Bitmap selectedBitmap;

	/**
	 * 选中项索引
	 */
	protected int selectedIndex = -1;

	/**
	 * 回调接口
	 */
	protected ControlCallback callback;

	/**
	 * 位图缓存
	 */
	protected SparseArray<SoftReference<Bitmap>> bitmapCache = new SparseArray<SoftReference<Bitmap>>();

	/**
	 * 是否已经布局
	 */
	protected boolean laidOut = false;

	/**
	 * 项目按下
	 */
	@Override
	protected void onItemDown(int index)
	{
		if(callback != null)
		{
			// The base view's itemInfos entries are cast to this class's ItemInfo, so the list has
			// to hold only those.
			callback.onItemDown(this, (ItemListV5.ItemInfo) itemInfos.get(index), index);
		}
	}

	/**
	 * 项目抬起
	 */
	@Override
	protected void onItemUp(int index)
	{
		if(callback != null)
		{
			callback.onItemUp(this, (ItemListV5.ItemInfo) itemInfos.get(index), index);
		}
	}

	/**
	 * 项目点击
	 */
	@Override
	protected void onItemClick(int index)
	{
		if(callback != null)
		{
			callback.onItemClick(this, (ItemListV5.ItemInfo) itemInfos.get(index), index);
		}
	}

	/**
	 * 大小改变
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// laidOut turns true on the first non-empty size and is not cleared here.
		if(w > 0 && h > 0)
		{
			// 布局完成
			laidOut = true;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
