/*
 * Puts text on the system clipboard as a plain-text clip with no label.
 */
package cn.garmevio.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipBoardUtils
{
	public static void copyText(Context context, String text)
	{
		ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		// getSystemService may return null here, and then the text is dropped without any error.
		if(cm != null)
		{
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}
}
