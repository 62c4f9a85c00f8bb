/*
 * Runs one HTTP request through HttpURLConnect on a background thread and reports each stage by
 * posting coded messages to handler, which UpLoadHandler decodes. fetchResponse opens the
 * connection and records the status, message and header fields. It posts code 5 and reads the body
 * only for status 200. run then posts the outcome and, whenever a callback is set, posts code 4
 * last, even after an exception. Progress reaches the callback as code 6 through the listener
 * passed to the connection.
 */
package cn.garmevio.http.download;

import android.os.Handler;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.FileUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class UpLoadThread extends Thread{
	
	private String url;
	HttpCallBack callBack;
	private String charset;
	private String contentType;
	private HttpConfig config;
	private HttpParams params;
	private HttpConnect.Method method;
	private Handler handler ;
	private int statusCode;
	private String responseMessage;

	@Override
	public void run() {
	     try{
	        String response = fetchResponse();
	        if(callBack != null){
	        	// The status is copied onto the callback before any outcome message is posted.
	        	callBack.errorCode = statusCode;
	        	// A 200 posts code 1 with the body, and code 2 then follows for every status, so a
	        	// 200 produces both messages.
	        	if(statusCode == HttpURLConnection.HTTP_OK){
	        		handler.obtainMessage(1, new Object[] { response })
						.sendToTarget();
	        	}
	        	handler.obtainMessage(2,
						new Object[] { statusCode, response })
						.sendToTarget();
	        }
	     }catch(Exception ex){
	    	 if(callBack != null){ 
	    		 PLog.logVerbose("Exception=>"+ex.toString());
	    		 PLog.logVerbose("respondCode=>"+statusCode);
	    		 PLog.logVerbose("respondMsg=>"+responseMessage);
	    		// If the connection failed before any response, responseMessage is null and
	    		// statusCode keeps its prior value, 0 by default.
	    		handler.obtainMessage(3, new Object[] {ex,statusCode,responseMessage })
							.sendToTarget();
	    	 }
	     }
	     if(callBack != null){
		    handler.obtainMessage(4).sendToTarget();
	     }
	     super.run();
	}
	
    private String fetchResponse() throws Exception{
   	BufferedReader reader = null;
   	InputStream is = null;
   	HttpURLConnection connection = null;
   	final StringBuilder builder = new StringBuilder();
   	char[] buf = new char[1024];
   	int r = 0;
   	try{
   		// The listener built below is handed to the connection, so any progress it reports is
   		// posted as code 6.
   		connection = HttpURLConnect.openConnection(method,url,config,params,contentType,charset,createProgressListener());
   		responseMessage = connection.getResponseMessage();
   		statusCode = connection.getResponseCode();
   		// Response headers replace config.formParams, so the config passed in holds them after
   		// this call.
   		config.formParams = connection.getHeaderFields();
		if(callBack != null){
			handler.obtainMessage(5, connection).sendToTarget();
		}
   		
		// For any other status the body is not read and an empty string is returned.
		if(statusCode == HttpURLConnection.HTTP_OK){
			is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, charset)); 
		
   	    	while((r = reader.read(buf)) !=-1){
               builder.append(buf,0,r);
   	    	}	
		}else{
			reader = null;
		}
   	    connection.disconnect();	
   	}finally{
   		// Streams are closed even when reading throws, in which case the disconnect above is
   		// skipped.
   		FileUtils.closeAll(is,reader);
   	}
        
           return builder.toString();    	
    }

    private UploadProgress createProgressListener(){
	    	return new UploadProgress() {
		   		@Override
		        public void onProgress(long totalSize, long progress) {
		   			long[] tmp = new long[]{totalSize,progress};
			    	handler.obtainMessage(6, tmp).sendToTarget();
		        }
     		};
    }
}
