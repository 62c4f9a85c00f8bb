/*
 * Sends GET requests that count URL visits. sendAsync starts a new thread for each call, and the
 * instance lock makes those threads run their requests one at a time.
 */
package cn.garmevio.statistics;

import java.net.HttpURLConnection;
import java.net.URL;

public class TongJiHttp
{
	private final Object lock = new Object();
	
	public void sendAsync(final String url)
	{
		new Thread(new Runnable() {		
			@Override
			public void run() {
				synchronized (lock)
				{
					pingUrl(url);
				}
			}
		}).start();
	}
	
	/**
	 * Returns true only for HTTP 200. Bad URLs, timeouts (20 s to connect, 30 s to read) and other
	 * exceptions are swallowed and give false.
	 */
	public boolean pingUrl(String url)
	{
		boolean ret = false;
		if(url != null)
		{
			HttpURLConnection httpURLConnection = null;
			try {
				URL uri = new URL(url);
				httpURLConnection = (HttpURLConnection) uri.openConnection();
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setConnectTimeout(20000);
				httpURLConnection.setReadTimeout(30000);
				httpURLConnection.setDoInput(true);
				httpURLConnection.connect();
				if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) ret = true;
			} catch (Exception e) {
			} finally {
				// The connection is closed on every path, whether the request succeeds or fails.
				if(httpURLConnection != null) httpURLConnection.disconnect();
			}
		}
		
		return ret;
	}
}
