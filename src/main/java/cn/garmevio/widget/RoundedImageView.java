package cn.garmevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to an oval or to a rectangle with round corners, with an
 * optional border along the edge. Border width and corner radius are in dp.
 */
public class RoundedImageView extends ImageView
{
	private boolean oval;
	private float cornerRadius;
	private float borderWidth;
	private int borderColor;
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context)
	{
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOval(boolean oval)
	{
		this.oval = oval;
		invalidate();
	}

	public void setCornerRadius(float radius)
	{
		cornerRadius = radius * getResources().getDisplayMetrics().density;
		invalidate();
	}

	public void setBorderWidth(float width)
	{
		borderWidth = width * getResources().getDisplayMetrics().density;
		invalidate();
	}

	public void setBorderColor(int color)
	{
		borderColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		if(oval)
		{
			clipPath.addOval(bounds, Path.Direction.CW);
		}
		else
		{
			clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if(borderWidth > 0)
		{
			// The stroke is centred on its path, so the path is inset by half the width.
			float half = borderWidth / 2;
			bounds.inset(half, half);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			if(oval)
			{
				canvas.drawOval(bounds, borderPaint);
			}
			else
			{
				canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}
}
