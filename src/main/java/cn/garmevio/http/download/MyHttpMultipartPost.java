/*
 * Thread that uploads files as a multipart POST with Apache HttpClient and reports results to a
 * Handler as numbered messages. url, params and handler must be set before start(), while callback
 * only decides whether message 4 is sent. Form parts are added first, then one file part per
 * fileParams entry, and the total length is taken before the request executes.
 */
package cn.garmevio.http.download;

import android.os.Handler;
import android.util.Log;

import cn.garmevio.http.download.content.FileBody;
import org.apache.http.entity.mime.FormBodyPart;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class MyHttpMultipartPost extends Thread {

    private static final String TAG = MyHttpMultipartPost.class.getSimpleName();
    private String url;
    /**
     * Set in run() before the request executes; the progress listener reads it while the body is
     * being written.
     */
    private long totalSize;
    HttpCallBack callback;

    private String responseBody;
    private int statusCode;
    private Handler handler;
    private FormBodyPart[] formParts;
    private HttpParams params;

    @Override
    public void run() {
        HttpClient httpClient = new DefaultHttpClient();
        BasicHttpContext httpContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(url);
        try {
            // multipart数据上传到`服务器`
                CustomMultiPartEntity multipartEntity = new CustomMultiPartEntity(new CustomMultiPartEntity.CustomProgressListener()
                {
                    @Override
                    public void onProgress(long transferred)
                    {
                        // Progress arrives on the upload thread and is posted as message 6
                        // carrying {totalSize, transferred}.
                        long[] temp = new long[] { totalSize, transferred };
                        handler.obtainMessage(6, temp).sendToTarget();
                    }
                });
                if (formParts != null) {
                    for (FormBodyPart part : formParts) {
                        multipartEntity.addPart(part);
                    }
                }
                String filePath ;

                String key;
                Set<Map.Entry<String, HttpParams.FileWrapper>> fileEntries = params.fileParams.entrySet();
                Iterator<Map.Entry<String, HttpParams.FileWrapper>> iterator = fileEntries.iterator();
                while(iterator.hasNext()){
                    Map.Entry<String, HttpParams.FileWrapper> entry = iterator.next();
                    filePath = entry.getValue().filePath;
                    key = entry.getKey();
                    // The part takes its name from the map key and its body from the file at
                    // filePath.
                    multipartEntity.addPart(key, new FileBody(new File(filePath)));
                }

                totalSize = multipartEntity.getContentLength();
                Log.i(TAG, "totalSize=>" + totalSize);

                // 向`服务器`发送post请求
                httpPost.setEntity(multipartEntity);
                HttpResponse response = httpClient.execute(httpPost, httpContext);
                StatusLine status = response.getStatusLine();
                statusCode = status.getStatusCode();
                responseBody = EntityUtils.toString(response.getEntity());
                // A 200 response posts message 1 with the body; message 2 with status and body
                // follows for every response, including a 200.
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    Log.i(TAG, "res=>" + responseBody);

                    handler.obtainMessage(1, new Object[]{responseBody}).sendToTarget();
                }
                handler.obtainMessage(2, new Object[]{statusCode, responseBody}).sendToTarget();

        } catch (Exception e) {
            // Any exception in the try, such as null params, becomes message 3 with the exception
            // and the last statusCode, which is still 0 if no response has arrived.
            responseBody = "post failed!";
            handler.obtainMessage(3, new Object[]{e, statusCode, responseBody}).sendToTarget();
        } finally {
            // Shutting down the connection manager releases the connection whatever the outcome.
            httpClient.getConnectionManager().shutdown();
        }

        // Message 4 is sent last, after success or failure, and only when a callback is set.
        if (callback != null) {
            handler.obtainMessage(4).sendToTarget();
        }
    }
}
