/*
 * Adapts button clicks to a DialogInterface listener. The button index is parsed from the clicked
 * view's tag, and the dialog is closed afterwards.
 */
package cn.garmevio.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialogV2 extends AlertDialogV1
{
	private static final String className = AlertDialogV2.class.getName();

	AlertDialogV2 dialog;

	public AlertDialogV2(Context context)
	{
		super(context);
	}

	/**
	 * Each button's tag must hold its index as decimal text, or the parse fails.
	 */
	static class ButtonClickListener implements View.OnClickListener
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
			// Runs even when listener is null, so every click closes the dialog held in
			// dialog.dialog.
			dialog.dialog.dismiss();
		}
	}
}
