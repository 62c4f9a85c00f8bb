/*
 * A handler on a given looper that holds drawing state: view size, a running flag, and either a
 * solid colour or a tiled texture shader, all written under lock.
 */
package cn.garmevio.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;

public class BaseViewHandler extends Handler
{

	public final Object lock = new Object();

	protected boolean running = true;

	protected int viewWidth, viewHeight;
	protected int color = Color.WHITE;//默认颜色在这儿呢
	protected BitmapShader shader = null;

	public BaseViewHandler(Looper looper)
	{
		super(looper);
	}

	public void setSize(int w, int h)
	{
		synchronized (lock)
		{
			viewWidth = w;
			viewHeight = h;
		}
	}

	public void setRunning(boolean running)
	{
		synchronized (lock)
		{
			this.running = running;
		}
	}

	public void setColor(int color)
	{
		synchronized (lock)
		{
			shader = null;
			// ORing with black forces full alpha, e.g. 0x00123456 becomes 0xFF123456; clearing the
			// shader lets the plain colour take effect.
			this.color = Color.BLACK | color;
		}
	}

	public void setTexture(Bitmap bmp)
	{
		synchronized (lock)
		{
			shader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			// The colour goes back to white while a texture is set.
			color = Color.WHITE;
		}
	}

}
