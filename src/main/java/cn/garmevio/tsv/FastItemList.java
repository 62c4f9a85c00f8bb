/*
 * Turns the slot row into a picture list. Each slot draws a normal or selected background, a
 * preview image from an AsynImgLoader and an optional centred label. Down, up and click are
 * forwarded to a ControlCallback with the matching ItemInfo. Previews load lazily: drawItem asks
 * the loader for a cached bitmap, and on a miss it queues a load keyed by the item key with the
 * item's source as tag and shows fallbackBitmap meanwhile. PreviewLoaderCallback decodes that tag;
 * after a load it stamps the item's expireTime and redraws.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

import cn.garmevio.tianutils.ImageUtils;

import java.util.ArrayList;

public class FastItemList extends FastHSVCore
{
	public interface ControlCallback
	{
		void onItemDown(FastItemList list, FastItemList.ItemInfo item, int index);

		void onItemUp(FastItemList list, FastItemList.ItemInfo item, int index);

		void onItemClick(FastItemList list, FastItemList.ItemInfo item, int index);
	}

	public static class ItemInfo extends FastHSVCore.ItemInfo
	{
		public long expireTime = 0;
		public String label;
		public Object source;
	}

	//预览图
	public int spareInt1 = 0;
	public int spareInt2 = 0;
	public int spareInt3 = 0;
	public int spareInt4 = 0;
	public int spareInt5 = 0;
	public int spareInt6 = 0;
	//背景
	public int bgX = 0;
	public int bgY = 0;
	public int spareInt7 = 0;
	public int spareInt8 = 0;
	public int imageX = 0;
	public int imageY = 0;
	public int imageWidth = 0;
	public int imageHeight = 0;
	public float radius = 0;
	//文字
	public boolean showLabel = false;
	public int labelColor = 0xff606060;
	public int selectedLabelColor = 0xff606060;
	public float labelSize = 0;
	public int labelOffset = 0;
	//缓存
	public int expireDelay = 500;
	//共享变量
	protected int selectedIndex = -1;
	protected AsynImgLoader imageLoader;
	protected Bitmap normalBitmap;
	protected Bitmap selectedBitmap;
	protected Bitmap fallbackBitmap;
	/**
	 * Set on the canvas in every drawItem, so bitmaps are filtered and anti-aliased even where a
	 * subclass draws with a null paint.
	 */
	protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * A single Paint and Matrix are shared by the drawing code here and in subclasses, and each is
	 * reset before use.
	 */
	protected Paint paint = new Paint();
	protected Matrix matrix = new Matrix();
	protected ControlCallback callback;

	public FastItemList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FastItemList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	protected void drawItem(Canvas canvas, int index, FastHSVCore.ItemInfo item)
	{
		canvas.setDrawFilter(drawFilter);

		Bitmap b = null;
		//背景
		b = selectedIndex == index? selectedBitmap : normalBitmap;
		if(b != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(b, bgX, bgY, paint);
		}
		//背景
		//预览图
		Bitmap image = imageLoader.getBitmap(item.key, true);
		if(image == null)
		{
			// A miss queues another load request on each frame until the decode lands; the loader
			// skips keys that are already cached.
			imageLoader.requestLoad(item.key, ((ItemInfo)item).source);
			image = fallbackBitmap;
		}
		if(image != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(image, imageX, imageY, paint);
		}
		//文字
		if(showLabel && ((ItemInfo)item).label != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setTextSize(labelSize);
			if(selectedIndex == index) paint.setColor(selectedLabelColor);
			else paint.setColor(labelColor);
			float textW = paint.measureText(((ItemInfo)item).label);
			// The label is centred under the image's width, with its baseline labelOffset above
			// the slot bottom.
			canvas.drawText(((ItemInfo)item).label, imageX + (imageWidth - textW) / 2, itemHeight - labelOffset, paint);
		}
	}

	protected void onItemDown(int index)
	{
		if(callback != null) callback.onItemDown(this, (ItemInfo)items.get(index), index);
	}

	protected void onItemUp(int index)
	{
		if(callback != null) callback.onItemUp(this, (ItemInfo)items.get(index), index);
	}

	protected void onItemClick(int index)
	{
		if(callback != null) callback.onItemClick(this, (ItemInfo)items.get(index), index);
	}

	public FastItemList.ItemInfo findItem(int key)
	{
		int index = indexOfKey(items, key);
		if(index >= 0) return (ItemInfo)items.get(index);
		else return null;
	}

	/**
	 * Linear search returning the index of the first item with the key, or -1 when there is no
	 * match or group is null.
	 */
	public static <T extends FastHSVCore.ItemInfo> int indexOfKey(ArrayList<T> group, int key)
	{
		if(group != null)
		{
			int len = group.size();
			int i;
			for(i = 0; i < len; i++)
			{
				T single = group.get(i);
				if(single.key == key) return i;
			}
		}
		return -1;
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	static class PreviewLoaderCallback implements AsynImgLoader.ControlCallback
	{
		FastItemList list;

		public void onLoaded(int key) {
			FastItemList.ItemInfo item = this.list.findItem(key);
			// Sets the expiry to expireDelay ms from now (500 by default) and redraws so the new
			// preview appears.
			item.expireTime = System.currentTimeMillis() + (long)this.list.expireDelay;
			this.list.invalidate();

		}

		public Bitmap decode(AsynImgLoader.Item item) {
			if(item != null) {
				Bitmap bitmap = null;
				// An Integer tag is read as a resource id and a String tag as a file path. Any
				// other tag yields null, and then nothing is cached or notified.
				if(item.tag instanceof Integer) {
					bitmap = BitmapFactory.decodeResource(this.list.getResources(), ((Integer)item.tag).intValue());
				} else if(item.tag instanceof String) {
					bitmap = BitmapFactory.decodeFile((String)item.tag);
				}

				if(bitmap != null) {
					// Cropped to imageWidth by imageHeight with radius; the raw decode is recycled
					// only when the crop returned a different bitmap.
					Bitmap newBitmap = ImageUtils.cropToRoundedRect(bitmap, this.list.imageWidth, this.list.imageHeight, this.list.radius);
					if(newBitmap != bitmap) {
						bitmap.recycle();
					}

					return newBitmap;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
	}
}
