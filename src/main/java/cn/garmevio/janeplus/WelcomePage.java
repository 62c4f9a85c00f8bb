package cn.garmevio.janeplus;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Page 17: the welcome screen that stays up while MainActivity loads, until the main page or
 * the intro replaces it.
 */
public class WelcomePage extends FrameLayout implements IPage
{
	public WelcomePage(Context context)
	{
		super(context);
		setBackgroundColor(0xffffffff);
		ImageView logo = new ImageView(context);
		logo.setImageResource(R.drawable.main_logo);
		addView(logo, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** Takes the welcome screen away. */
	public void close()
	{
		setVisibility(View.GONE);
		if(getParent() != null)
		{
			((ViewGroup)getParent()).removeView(this);
		}
	}

	@Override
	public boolean onBack()
	{
		// The welcome screen can't be left with the back key while the app loads.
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
