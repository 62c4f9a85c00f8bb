package cn.garmevio.userCenterPage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/**
 * The dashed frame drawn over the crop area of EditHeadIconImgPage, marking what the cut keeps.
 */
public class DashView extends View
{
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DashView(Context context)
	{
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffffffff);
		paint.setStrokeWidth(2);
		paint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float half = paint.getStrokeWidth() / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
	}
}
