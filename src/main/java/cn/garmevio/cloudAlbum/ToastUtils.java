/*
 * Shows msg as a short toast in the given context.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{
	public static void showToast(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
