package cn.garmevio.janeplus;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * A page hosted by {@link PageActivity}: the activity forwards its lifecycle, back key,
 * key events and activity results to the page on top.
 */
public interface IPage
{
	/** @return true when the page handled the back key itself. */
	public boolean onBack();

	public void onClose();

	public boolean onStart();

	public boolean onResume();

	public boolean onPause();

	public boolean onStop();

	public void onRestore();

	public boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public default boolean onDestroy()
	{
		return false;
	}

	public default boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	public default boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}
}
