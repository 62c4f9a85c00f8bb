package cn.garmevio.tianutils;

class AnimationDialog$1 implements AnimationView.Callback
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
		// Dismisses first, so the client's onFinish runs after the dialog is closed.
		dialog.dismiss();

		if(dialog.callback != null) dialog.callback.onFinish();
	}
}
