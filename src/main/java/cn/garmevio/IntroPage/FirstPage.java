/*
 * Shows a series of image resources full screen, stretched to fill the view. Each tap on the image
 * and each back press moves index on by one. Stepping past the last image runs the finish callback
 * once, and later taps or back presses then do nothing.
 */
package cn.garmevio.IntroPage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garmevio.janeplus.IPage;

/**
 * Page 18: the first-run intro. Shows the given images one after another, a tap going to the
 * next; a tap on the last one runs the finish callback.
 */
public class FirstPage extends FrameLayout implements IPage
{
	private ImageView imageView;
	private int[] images;
	private int index;
	private Runnable onFinish;

	public FirstPage(Context context)
	{
		super(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showNext();
			}
		});
	}

	public void setImages(int[] imgIds, Runnable onFinish)
	{
		this.images = imgIds;
		this.onFinish = onFinish;
		// Resets to the first image. With a null or empty array nothing is shown, and the first
		// tap goes straight to the finish callback.
		this.index = 0;
		if(images != null && images.length > 0)
		{
			imageView.setImageResource(images[0]);
		}
	}

	private void showNext()
	{
		index++;
		if(images != null && index < images.length)
		{
			imageView.setImageResource(images[index]);
		}
		else if(onFinish != null)
		{
			// The callback is cleared before it runs, so a second tap or back press, during or
			// after it, cannot run it again.
			Runnable r = onFinish;
			onFinish = null;
			r.run();
		}
	}

	@Override
	public boolean onBack()
	{
		// Back is always consumed by returning true, so it steps through the intro the same way a
		// tap does.
		showNext();
		return true;
	}

	@Override
	public void onClose()
	{
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
