/*
 * Dialog button handler that opens the store details page for DlgFactory.appPackageName, then ends
 * the process whether or not that worked.
 */
package cn.garmevio.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketClickListener implements DialogInterface.OnClickListener
{
	Context context;
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		try
		{
			Uri uri = Uri.parse("market://details?id=" + DlgFactory.appPackageName);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			// NEW_TASK lets a non-activity context start the view.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch(Throwable cause)
		{
			cause.printStackTrace();
		}
		System.exit(0);
	}
}
