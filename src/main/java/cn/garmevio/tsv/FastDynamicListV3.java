/*
 * Adds one optional extra bitmap, drawn centred over the image area of the item whose key is -15,
 * on top of everything the parent draws.
 */
package cn.garmevio.tsv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class FastDynamicListV3 extends FastDynamicListV2
{
	protected Bitmap centerBitmap;
	public FastDynamicListV3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FastDynamicListV3(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	protected void drawItem(Canvas canvas, int index, FastHSVCore.ItemInfo item)
	{
		super.drawItem(canvas, index, item);

		if(item.key == -15 && centerBitmap != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			// Centring example: imageX 10, imageWidth 100 and a 20-wide bitmap give x = 10 + 50 -
			// 10 = 50.
			canvas.drawBitmap(centerBitmap, imageX + imageWidth/2f - centerBitmap.getWidth()/2f,
					imageY + imageHeight/2f - centerBitmap.getHeight()/2f, paint);
		}
	}
}
