/*
 * Extends the item strip with per-item status overlays, a selection mark and one badge showing a
 * count text. drawItem first lets the parent draw background, preview and label. It then picks an
 * overlay bitmap by the item's Style, decoding it and cropping it to imageWidth2 by imageHeight2
 * with the inherited radius on first use, and caches it in a field shared by every item. onDraw
 * runs after the parent has drawn all visible items, so the badge lies on top of them.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.garmevio.tianutils.ImageUtils;

public class FastDynamicListV2 extends FastItemList
{
	public static class ItemInfo extends FastItemList.ItemInfo
	{
		public enum Style
		{
			NORMAL(0),
			NEED_DOWNLOAD(1),
			LOADING(2),
			WAIT(3),
			FAIL(4),
			NEW(5);

			private final int m_value;

			Style(int value)
			{
				m_value = value;
			}
		}
		public Style style = Style.NORMAL;
		public boolean marked = false;
	}

	//样式
	public int offsetX = 0;
	public int offsetY = 0;
	public int imageWidth2 = 0;
	public int imageHeight2 = 0;
	public int waitRes = 0;
	public int loadingRes = 0;
	public int downloadRes = 0;
	public int newRes = 0;
	public int markX = 0;
	public int markY = 0;
	public int markRes = 0;
	public boolean spinning = false;
	public int loadingColor = 0;
	public int spareCount = 0; //备用参数
	public String spareLabel = ""; //备用参数
	public int badgeRes = 0;
	public int badgeX = 0;
	public int badgeY = 0;
	public float textSize = 0;


	//共享变量
	protected Bitmap waitBitmap;
	protected Bitmap loadingBitmap;
	protected Bitmap downloadBitmap;
	protected Bitmap newBitmap;
	protected Bitmap markBitmap;
	protected Bitmap badgeBitmap;
	protected String text = "";
	protected boolean badgeEnabled = false;
	protected int spareValue = 0; //备用参数


	public FastDynamicListV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FastDynamicListV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	//绘制
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(initialized)
		{
			if(badgeEnabled)
			{
				//加载图片
				if(badgeBitmap == null && badgeRes != 0) badgeBitmap = BitmapFactory.decodeResource(getResources(), badgeRes);

				if(badgeBitmap != null)
				{
					//在可见范围内
					if(badgeX - scrollX > -badgeBitmap.getWidth() && badgeX - scrollX < viewWidth)
					{
						if(text != null && !text.equals("") && !text.equals("0")) //数据合法且不为0
						{
							canvas.drawBitmap(badgeBitmap, badgeX, badgeY, null);//绘制背景

							paint.reset();
							paint.setAntiAlias(true);
							paint.setFilterBitmap(true);
							paint.setTextSize(textSize);
							paint.setColor(0xffffffff);
							float textWidth = paint.measureText(text);
							Paint.FontMetrics fontMetrics = paint.getFontMetrics();
							// The text is centred horizontally in the badge. Vertically it starts
							// half a text size above the badge middle, subtracts the negative
							// ascent to reach the baseline, and is lifted by a twentieth of the
							// badge height. Example: a 40-wide badge with 18-wide text gives x =
							// badgeX + 11.
							canvas.drawText(text, badgeX + (badgeBitmap.getWidth() - textWidth) / 2, badgeY + (badgeBitmap.getHeight() - textSize) / 2 - fontMetrics.ascent - badgeBitmap.getHeight() / 20f, paint);
						}
					}
				}
			}
		}
	}

	//绘制选项
	protected void drawItem(Canvas canvas, int index, FastHSVCore.ItemInfo item)
	{
		super.drawItem(canvas, index, item);

		Bitmap b = null;
		//预览图
		switch(((ItemInfo)item).style)
		{
			// NORMAL and FAIL have no case, so they leave b null and draw no overlay.
			case NEED_DOWNLOAD:
				if(downloadBitmap == null && downloadRes != 0)
				{
					Bitmap temp = BitmapFactory.decodeResource(getResources(), downloadRes);
					downloadBitmap = ImageUtils.cropToRoundedRect(temp, imageWidth2, imageHeight2, radius);
					// The crop may hand back its input, so the raw decode is recycled only when a
					// different bitmap came back; the cached bitmap itself is never recycled here.
					if(downloadBitmap != temp) temp.recycle();
				}
				b = downloadBitmap;
				break;
			case LOADING:
				if(loadingBitmap == null && loadingRes != 0)
				{
					Bitmap temp = BitmapFactory.decodeResource(getResources(), loadingRes);
					loadingBitmap = ImageUtils.cropToRoundedRect(temp, imageWidth2, imageHeight2, radius);
					if(loadingBitmap != temp) temp.recycle();
				}
				b = loadingBitmap;
				// Spinning draws the loading bitmap rotated by itself, then clears b so the plain
				// draw below does not paint it a second time.
				if(spinning && b != null)
				{
					if(loadingColor != 0)
					{
						paint.reset();
						paint.setColor(loadingColor);
						canvas.drawRect(imageX, imageY, imageX + imageWidth, imageY + imageHeight, paint);
					}

					paint.reset();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);

					matrix.reset();
					// One full turn per second from the wall clock; for example, a remainder of
					// 250 ms gives 90 degrees.
					float deg = (System.currentTimeMillis() % 1000) / 1000f * 360;
					// Rotating about the bitmap's own centre and then translating puts it at the
					// same spot as the unrotated overlay.
					matrix.postRotate(deg, b.getWidth() / 2f, b.getHeight() / 2f);
					matrix.postTranslate(offsetX, offsetY);

					canvas.drawBitmap(b, matrix, paint);

					// Requesting another frame keeps the rotation animating for as long as a
					// visible item is LOADING.
					invalidate();

					b = null;
				}
				break;
			case WAIT:
				if(waitBitmap == null && waitRes != 0)
				{
					Bitmap temp = BitmapFactory.decodeResource(getResources(), waitRes);
					waitBitmap = ImageUtils.cropToRoundedRect(temp, imageWidth2, imageHeight2, radius);
					if(waitBitmap != temp) temp.recycle();
				}
				b = waitBitmap;
				break;
			case NEW:
				if(newBitmap == null && newRes != 0)
				{
					Bitmap temp = BitmapFactory.decodeResource(getResources(), newRes);
					newBitmap = ImageUtils.cropToRoundedRect(temp, imageWidth2, imageHeight2, radius);
					if(newBitmap != temp) temp.recycle();
				}
				b = newBitmap;
				break;
		}
		if(b != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// Overlays are placed at offsetX, offsetY inside the slot, which onDraw has already
			// translated to.
			canvas.drawBitmap(b, offsetX, offsetY, paint);
		}
		//预览图

		//标记图标
		if(((ItemInfo)item).marked)
		{
			if(markRes != 0)
			{
				// The mark bitmap is decoded once, is not cropped, and is drawn at markX, markY.
				if(markBitmap == null)
				{
					markBitmap = BitmapFactory.decodeResource(getResources(), markRes);
				}
				if(markBitmap != null)
				{
					canvas.drawBitmap(markBitmap, markX, markY, null);
				}
			}
		}
		//标记图标
	}
}
