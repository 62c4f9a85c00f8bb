/*
 * Declares download state fields and an empty Listener interface; nothing here acts on them.
 */
package cn.garmevio.services;

import android.os.Handler;

import java.util.List;

public class DownloadService
{
	private static String TAG = "DownloadService";
	private static boolean enabled = true;
	private List<String> queue = null;
	private Handler handler = new Handler();
	private int counter = 0;

	public interface Listener
	{
	}
}
