/*
 * Sends a multipart POST with Apache HttpClient on a background thread and reports back through
 * handler, using the codes MyUpLoadHandler decodes. The entity comes from params with a listener
 * that posts code 6 progress. The response body is read fully into a string and goes out as code 1
 * when the status is 200, then as code 2. Any exception posts code 3 instead. handler, url,
 * callBack and params must be set before start.
 */
package cn.garmevio.http.download;

import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class MyUpLoadThread extends Thread{
	
	Handler handler;
	private String url;
	HttpCallBack callBack;
	private HttpParams params;
	private int statusCode;
	private String response;
	private long totalSize;
	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		BasicHttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		try {
			HttpEntity multipartContent = params.createEntity(new MyCustomMultiPartEntity.CustomProgressListener() {
                        
				@Override
				public void onProgress(long progress) {                
					// totalSize is read when each event fires, so events fired before the content
					// length is stored below carry 0.
					long[] tmp = new long[]{totalSize,progress};
					handler.obtainMessage(6, tmp).sendToTarget();
				}
			});
			
			// An entity that cannot tell its length reports a negative value, and that value is
			// then sent as the total.
			totalSize = multipartContent.getContentLength();
			Log.d("AAAAA", "totalSize=>"+totalSize);
			httpPost.setEntity(multipartContent);
			Log.d("AAAAA", "totalSize=>"+totalSize);
			HttpResponse httpResponse = client.execute(httpPost, localContext);
			StatusLine statusLine = httpResponse.getStatusLine();
			// Kept in a field so the exception path can report it; if execute throws, it keeps its
			// prior value, 0 by default.
			statusCode =statusLine.getStatusCode();
			String res = EntityUtils.toString(httpResponse.getEntity());
			response = res;
			if ((statusLine.getStatusCode() == HttpStatus.SC_OK)) {
				Log.i("UpLoadThread", "res=>" + res);
				handler.obtainMessage(1, new Object[] { res })
						.sendToTarget();
			}
			handler.obtainMessage(2,
					new Object[] { statusCode, res })
					.sendToTarget();
		} catch (Exception e) {
			// Failures while reading the body land here too, reported with this fixed text and the
			// last known status.
			response = "post failed!";
			handler.obtainMessage(3, new Object[] {e,statusCode,response })
					.sendToTarget();
		} finally {
			// Shutting down the connection manager releases its connections whether the request
			// completed or threw.
			client.getConnectionManager().shutdown();
		}

		super.run();
	}


}
