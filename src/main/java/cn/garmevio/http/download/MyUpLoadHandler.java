/*
 * Delivers an upload thread's results to its HttpCallBack on the thread whose Looper this Handler
 * is bound to, choosing the callback by message code. Codes 1 to 3 carry Object arrays (the body;
 * status and body; Throwable, status and body), 4 carries nothing, 5 a connection and 6 a progress
 * pair. The thread field must be set before any message arrives.
 */
package cn.garmevio.http.download;

import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;

class MyUpLoadHandler extends Handler{
	MyUpLoadThread thread;
    @Override
    public void handleMessage(Message msg) {
	     int errorCode; 
	     String res;
    	switch (msg.what) {
    	case 1:
		    res = (String)(((Object[])msg.obj)[0]);
        	thread.callBack.onSuccess(res);
	    	break;
    	case 2:
    		Object[] failureArgs = (Object[])msg.obj;
    		errorCode = (Integer)failureArgs[0];
    		res = (String)failureArgs[1];
    		thread.callBack.onFailure(errorCode,res);
    		break;
    	case 3:
    		Object[] errorArgs = (Object[])msg.obj;
    		Throwable error = (Throwable)errorArgs[0];
    		errorCode = (Integer)errorArgs[1];
    		String response = (String)errorArgs[2];
    		thread.callBack.onError(error,errorCode,response);
    		break;
        case 4:
        	thread.callBack.onCancel();
        	break;
        case 5:
        	HttpURLConnection connection = (HttpURLConnection)msg.obj;
        	thread.callBack.onConnected(connection);
        	break;
        case 6:
        	if(thread.callBack != null){
        		// Index 0 is the total size and index 1 the progress, in the order the senders
        		// pack them.
        		long[] progress = (long[])msg.obj;
        		thread.callBack.onProgress(progress[0],progress[1]);
        	}
            break; 
        }
    }

}
