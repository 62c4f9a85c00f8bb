/*
 * List items that draw, over the base content, either a numeric badge or a state image. The item
 * whose itemId is -15 gets the badge image with badgeCount centred on it; other items show the
 * wait or loading resource or readyBitmap according to their state, and nothing extra for FAIL or
 * COMPLETE. Resource images are decoded on every draw and recycled right after.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

public class DynamicListV5 extends ItemListV5
{
	public int waitRes = 0;
	public int loadingRes = 0;
	public int completeRes = 0;
	public int failRes = 0;

	public int badgeRes = 0;
	public int badgeX = 0;
	public int badgeY = 0;
	public float badgeTextSize = 0;

	public int readyX = 0;
	public int readyY = 0;
	public int readyWidth = 0;
	public int readyHeight = 0;
	protected Bitmap readyBitmap;

	protected boolean enabled = false;
	protected int badgeCount = 0;

	protected int padding = 0;

	public DynamicListV5(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DynamicListV5(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Supplies this subclass's Item so that list items draw the badge or state image.
	 */
	@Override
	public SimpleHorizontalListView.Item createItem()
	{
		return new Item(itemWidth, itemHeight);
	}

	public class Item extends ItemListV5.Item
	{

		public Item(int w, int h) {
			super(w, h);
		}

		@Override
		protected void drawContent(Canvas canvas, SimpleHorizontalListView.ItemInfo info)
		{
			super.drawContent(canvas, info);

			DynamicListV5.ItemInfo myInfo = (DynamicListV5.ItemInfo)info;

			if (myInfo.itemId == -15) {
				Bitmap bg = BitmapFactory.decodeResource(getResources(), badgeRes);
				canvas.drawBitmap(bg, badgeX, badgeY, null);

				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setTextSize(badgeTextSize);
				paint.setColor(0xffffffff);
				float textWidth = paint.measureText(badgeCount + "");
				Paint.FontMetrics fm = paint.getFontMetrics();
				String badgeText =  badgeCount + "";
				// The text is centred on the badge image, then nudged left by 1/30 of its width
				// and up by 1/20 of its height; subtracting ascent turns the top of the text box
				// into its baseline.
				canvas.drawText(badgeText, badgeX + (bg.getWidth() - textWidth) / 2f - bg.getWidth() / 30f, (badgeY + (bg.getHeight() - badgeTextSize) / 2 - fm.ascent - bg.getHeight() / 20f), paint);

				bg.recycle();
			} else {

				Bitmap bmp = null;
				switch (myInfo.state)
				{
					case WAIT:
						bmp = BitmapFactory.decodeResource(getResources(), waitRes);
						break;
					case LOADING:
						bmp = BitmapFactory.decodeResource(getResources(), loadingRes);
						break;
					case READY:
						bmp = readyBitmap;
						break;
				}

				if(bmp != null)
				{
					float w = readyWidth;
					float h = readyHeight;
					float xx = readyX;
					float yy = readyY;

					// Without a positive ready size, the image fills the base background rectangle
					// instead. Scaling is per axis, so a 100x50 bitmap drawn into 200x200 scales
					// by 2 and 4 and loses its aspect.
					if(w <= 0 || h <= 0)
					{
						w = bgWidth;
						h = bgHeight;
						xx = bgX;
						yy = bgY;
					}

					Matrix matrix = new Matrix();
					matrix.postScale(w / bmp.getWidth(), h / bmp.getHeight());
					matrix.postTranslate(xx, yy);
					canvas.drawBitmap(bmp, matrix, null);

					// readyBitmap is reused across draws, so only the decoded resource images are
					// recycled.
					if(bmp != readyBitmap)
					{
						bmp.recycle();
					}
				}
			}
		}
	}

	public static class ItemInfo extends ItemListV5.ItemInfo
	{
		public static enum StateType
		{
			LOADING(1),
			WAIT(2),
			FAIL(3),
			COMPLETE(4),
			READY(5);

			private final int m_value;
			private StateType(int value)
			{
				m_value = value;
			}
		};

		/**
		 * New infos start as COMPLETE, which draws no state image.
		 */
		public StateType state = StateType.COMPLETE;
	}
}
