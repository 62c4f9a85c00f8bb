/*
 * Dialog button handler that closes the dialog and then ends the process.
 */
package cn.garmevio.dlg;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		System.exit(0);
	}
}
