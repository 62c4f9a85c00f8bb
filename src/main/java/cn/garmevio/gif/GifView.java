package cn.garmevio.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/**
 * Plays a GIF file. The file is decoded on a worker thread; the listener hears when it is loaded.
 * The view takes the display size given; scale type 2 fits the picture inside keeping its
 * aspect, any other value stretches it to the display size.
 */
public class GifView extends View
{
	public interface OnLoadFinishListener
	{
		void onLoadFinish();
	}

	private volatile Movie movie;
	private long startTime;
	private int displayWidth;
	private int displayHeight;
	private int scaleType;
	private OnLoadFinishListener loadListener;

	public GifView(Context context)
	{
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setDisplaySize(int width, int height)
	{
		displayWidth = width;
		displayHeight = height;
	}

	public void setScaleType(int scaleType)
	{
		this.scaleType = scaleType;
	}

	public void setOnLoadListener(OnLoadFinishListener listener)
	{
		loadListener = listener;
	}

	public void setGifImage(final String path)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				movie = Movie.decodeFile(path);
				startTime = SystemClock.uptimeMillis();
				postInvalidate();
				OnLoadFinishListener l = loadListener;
				if(l != null)
				{
					l.onLoadFinish();
				}
			}
		}).start();
	}

	/** Stops playing and drops the decoded GIF. */
	public void destroy()
	{
		movie = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if(displayWidth > 0 && displayHeight > 0)
		{
			setMeasuredDimension(displayWidth, displayHeight);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Movie m = movie;
		if(m == null || m.width() <= 0 || m.height() <= 0)
		{
			return;
		}
		int duration = m.duration() > 0 ? m.duration() : 1000;
		m.setTime((int)((SystemClock.uptimeMillis() - startTime) % duration));
		float sx = (float)getWidth() / m.width(), sy = (float)getHeight() / m.height();
		if(scaleType == 2)
		{
			sx = sy = Math.min(sx, sy);
		}
		canvas.save();
		canvas.translate((getWidth() - m.width() * sx) / 2, (getHeight() - m.height() * sy) / 2);
		canvas.scale(sx, sy);
		m.draw(canvas, 0, 0);
		canvas.restore();
		invalidate();
	}
}
