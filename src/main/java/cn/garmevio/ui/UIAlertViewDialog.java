package cn.garmevio.ui;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Chained alert: title, message and up to three buttons, shown in an {@link AlertDialog}.
 * Buttons go left to right: negative, neutral, positive. A click calls the listener and then
 * dismisses the dialog.
 */
public class UIAlertViewDialog
{
	private Context context;
	private AlertDialog dialog;
	private String title;
	private String message;
	private String[] buttonTexts = new String[3];
	private DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
	private boolean cancelable = true;

	public UIAlertViewDialog(Context context)
	{
		this.context = context;
	}

	public UIAlertViewDialog setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public UIAlertViewDialog setMessage(String message)
	{
		this.message = message;
		return this;
	}

	public UIAlertViewDialog setNegativeButton(String text, DialogInterface.OnClickListener listener)
	{
		return setButton(0, text, listener);
	}

	public UIAlertViewDialog setNeutralButton(String text, DialogInterface.OnClickListener listener)
	{
		return setButton(1, text, listener);
	}

	public UIAlertViewDialog setPositiveButton(String text, DialogInterface.OnClickListener listener)
	{
		return setButton(2, text, listener);
	}

	private UIAlertViewDialog setButton(int index, String text, DialogInterface.OnClickListener listener)
	{
		buttonTexts[index] = text;
		buttonListeners[index] = listener;
		return this;
	}

	public UIAlertViewDialog setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
		if(dialog != null)
		{
			dialog.setCancelable(cancelable);
		}
		return this;
	}

	/** Builds the dialog from what was set; show() builds it when this was not called. */
	public UIAlertViewDialog create()
	{
		dialog = new AlertDialog(context);
		if(title != null)
		{
			dialog.setTitleText(title);
		}
		dialog.setMessageText(message);
		for(int i = 0; i < buttonTexts.length; i++)
		{
			if(buttonTexts[i] != null)
			{
				dialog.addButton(buttonTexts[i], buttonListeners[i]);
			}
		}
		dialog.setCancelable(cancelable);
		return this;
	}

	public void show()
	{
		if(dialog == null)
		{
			create();
		}
		dialog.show();
	}

	public void dismiss()
	{
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
