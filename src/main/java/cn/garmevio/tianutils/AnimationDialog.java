/*
 * Ties an AnimationView to a full-screen dialog: showing starts playback, and dismissing stops it
 * first so no frames decode after the dialog closes. ViewCallback relays view taps to the dialog's
 * callback and, on finish, dismisses before notifying it.
 */
package cn.garmevio.tianutils;

import android.content.Context;

public class AnimationDialog extends FullScreenDlg
{
	public static class AnimFrameData extends AnimationView.AnimFrameData
	{
	}

	public interface Callback extends AnimationView.Callback
	{
	}

	protected Callback callback;

	protected AnimationView view;

	public AnimationDialog(Context context)
	{
		super(context);
	}

	@Override
	public void show()
	{
		super.show();

		startAnimation();
	}

	protected void startAnimation()
	{
		if(view != null) view.start();
	}

	@Override
	public void dismiss()
	{
		stopAnimation();

		super.dismiss();
	}

	protected void stopAnimation()
	{
		if(view != null) view.stop();
	}

	static class ViewCallback implements AnimationView.Callback
	{
		AnimationDialog dialog;

		@Override
		public void onTap()
		{
			if(dialog.callback != null) dialog.callback.onTap();
		}

		@Override
		public void onFinish()
		{
			// Dismissing first stops the view, so the listener's onFinish runs after playback has
			// ended.
			dialog.dismiss();

			if(dialog.callback != null) dialog.callback.onFinish();
		}
	}
}
