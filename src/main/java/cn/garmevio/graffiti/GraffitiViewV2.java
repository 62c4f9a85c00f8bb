/*
 * Draws shape's bitmap scaled about its pivot and offset by its position, and lets the user draw
 * on it with random texture stamps. Each touch is mapped back into bitmap coordinates and fed to a
 * PointCollect. A stamp with random rotation and scale is drawn onto the canvas field at each
 * point it returns, so that canvas must be set before a stroke starts.
 */
package cn.garmevio.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.ShapeEx;

import java.util.ArrayList;

public class GraffitiViewV2 extends View
{
	public ShapeEx shape; //加了缩放参数

	protected boolean enabled; //操作开关//true，可以操作；false,不可以操作
	protected boolean drawing; //绘图开关//true手势按下；false手势抬起

	protected Callback callback; //回调

	protected PointCollect pointCollect;

	protected Bitmap[] bitmaps; //纹理
	protected int minSize; //最小旋转角度
	protected int maxSize; //最大旋转角度
	protected float minScale; //最小缩放
	protected float maxScale; //最大缩放
	protected float scale; //缩放比例

	protected Canvas canvas; //需要绘画的画布
	protected Paint paint;
	protected PaintFlagsDrawFilter drawFilter;
	protected PorterDuffXfermode xfermode;
	protected Matrix matrix; //图片的伸缩矩阵

	public GraffitiViewV2(Context context)
	{
		super(context);
		matrix = new Matrix();
		paint = new Paint();
		pointCollect = new PointCollect();
	}

	protected void stampAt(float x, float y)
	{
		Bitmap bmp = randomBitmap();
		if (bmp == null || bmp.isRecycled())
		{
			return; // invalid
		}

		float pivotX = bmp.getWidth() / 2.0f;
		float pivotY = bmp.getHeight() / 2.0f;

		// paint and matrix are shared with onDraw, so both are reset before each stamp.
		paint.reset();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setXfermode(xfermode);

		matrix.reset();
		float randomScale = randomScale() * scale;
		// The stamp is scaled and rotated about its centre, and that centre is then moved onto the
		// point. E.g. a 40 by 20 bitmap stamped at 100, 50 is shifted by 80, 40.
		matrix.postScale(randomScale, randomScale, pivotX, pivotY);
		matrix.postRotate(randomSize(), pivotX, pivotY);
		matrix.postTranslate(x - pivotX, y - pivotY);
		canvas.drawBitmap(bmp, matrix, paint);
	}

	@Override protected void onDraw(Canvas canvas)
	{
		if (shape == null || shape.bmp == null || shape.bmp.isRecycled())
		{
			return; // error
		}

		canvas.save();
		canvas.setDrawFilter(drawFilter);

		matrix.reset();
		matrix.postScale(shape.scaleX, shape.scaleY, shape.pivotX, shape.pivotY);
		matrix.postTranslate(shape.x, shape.y);

		paint.reset();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		canvas.drawBitmap(shape.bmp, matrix, paint);
		canvas.restore();
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		if (enabled && shape != null) //如果可操作状态且shape存在
		{
			// Masking lets pointer-indexed actions match ACTION_POINTER_UP. Only pointer 0 is
			// tracked for down and move.
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					if (callback != null && shape != null)
					{
						callback.onStrokeStart(shape.bmp);
					}
					startStroke(event.getX(0), event.getY(0));
					break;
				case MotionEvent.ACTION_MOVE:
					continueStroke(event.getX(0), event.getY(0));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					endStroke(event.getX(0), event.getY(0));
					if (callback != null && shape != null)
					{
						callback.onStrokeEnd(shape.bmp);
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
				{
					// the first finger is lifted: continue with the second one
					int pointerIndex = event.getActionIndex();
					if (pointerIndex == 0)
					{
						endStroke(event.getX(pointerIndex), event.getY(pointerIndex));
						startStroke(event.getX(1), event.getY(1));
					}
					break;
				}
			}
		}

		return true;
	}

	protected void startStroke(float x, float y)
	{
		drawing = true;
		x = toCanvasX(x);
		y = toCanvasY(y);

		// Resetting the collector keeps the new stroke from joining the end of the previous one.
		pointCollect.reset();
		pointCollect.addPoint(x, y);
		stampAt(x, y);
		invalidate();
	}

	protected void continueStroke(float x, float y)
	{
		if (drawing)
		{
			x = toCanvasX(x);
			y = toCanvasY(y);

			// The returned list is cleared and reused by the next addPoint, so it is stamped right
			// away. It is empty when the finger moved less than the minimum spacing.
			ArrayList<PointF> points = pointCollect.addPoint(x, y);
			int count = points.size();
			for (int i = 0; i < count; i++)
			{
				PointF p = points.get(i);
				stampAt(p.x, p.y);
			}
			invalidate();
		}
	}

	protected void endStroke(float x, float y)
	{
		// The coordinates are ignored. Clearing drawing makes later moves do nothing until the
		// next startStroke.
		drawing = false;
	}

	//以下方法是处理坐标是否还原
	protected float toCanvasX(float x)
	{
		// Inverts onDraw's mapping. E.g. with scaleX 2, pivotX 50 and shape.x 10, bitmap x 60 is
		// drawn at (60 - 50) * 2 + 50 + 10 = 80, and 80 maps back to (80 - 10 - 50) / 2 + 50 = 60.
		return (x - shape.x - shape.pivotX) / shape.scaleX + shape.pivotX;
	}

	protected float toCanvasY(float y)
	{
		return (y - shape.y - shape.pivotY) / shape.scaleY + shape.pivotY;
	}

	protected Bitmap randomBitmap()
	{
		if (bitmaps != null && bitmaps.length > 0)
		{
			int r = (int) (Math.random() * bitmaps.length);
			return bitmaps[r];
		}
		return null;
	}

	protected int randomSize()
	{
		// Truncated to an int from minSize up to maxSize and used by stampAt as degrees; e.g. 0
		// and 360 with a random value of 0.5 gives 180.
		return (int) (Math.random() * (maxSize - minSize) + minSize);
	}

	protected float randomScale()
	{
		return (float) (Math.random() * (maxScale - minScale) + minScale);
	}

	/**
	 * onStrokeStart is called before the first stamp of a stroke and onStrokeEnd after the stroke
	 * ends, both with shape.bmp.
	 */
	public interface Callback //回调
	{
		void onStrokeStart(Bitmap strokeVisibleToUser); //起始画笔图片显示
		void onStrokeEnd(Bitmap strokeNotVisibleToUser); //初始画笔图片不显示
	}
}
