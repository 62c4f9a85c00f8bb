/*
 * Default page base: a FrameLayout that implements every BaseInterface lifecycle and input hook as
 * a no-op, so subclasses override only what they need.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class BasePage extends FrameLayout implements BaseInterface
{
	public BasePage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public BasePage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	}
	@Override
	public void onStart()
	{
	}
	@Override
	public void onRestoreState(Bundle savedInstanceState)
	{
	}
	@Override
	public void onResume()
	{
	}
	@Override
	public void onPause()
	{
	}
	@Override
	public void onStop()
	{
	}
	@Override
	public void onSaveState(Bundle outState)
	{
	}
	@Override
	public void onDestroy()
	{
	}
	@Override
	public void onClose()
	{
	}
	/**
	 * Returning false from the three handlers means the event was not consumed, so a caller can
	 * fall through to its own default handling.
	 */
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent intent)
	{
		return false;
	}
	@Override
	public void onReload()
	{
	}
}
