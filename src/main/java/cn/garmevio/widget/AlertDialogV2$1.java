package cn.garmevio.widget;

import android.content.DialogInterface;
import android.view.View;

/**
 * Shared click handler for the dialog's buttons.
 */
class AlertDialogV2$1 implements View.OnClickListener
{
	DialogInterface.OnClickListener listener;
	AlertDialogV2 dialog;

	@Override
	public void onClick(View v)
	{
		if(listener != null)
		{
			// 按钮的 tag 保存着按钮序号
			listener.onClick(dialog.dialog, Integer.parseInt(v.getTag().toString()));
		}
		// Runs after the listener, or alone when there is none, so every button closes the dialog.
		dialog.dialog.dismiss();
	}
}
