/*
 * Uploads one local file to Qiniu with a server-issued token and key, then registers the stored
 * key with the app's server, blocking the caller until both steps finish. upload hands the file to
 * the SDK's UploadManager, whose completion handler starts a thread. That thread reads the
 * returned key, calls CommonRequest.fetchOssUploadKey and records the outcome in a Call object,
 * while the calling thread waits on the Call's lock until it is marked done. Once uploadedKey is
 * set, later upload calls on the same instance skip the upload and fetch download URLs instead.
 */
package cn.garmevio.httpService.qiniu;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.common.CommonRequest;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.qiniu.Qiniu.QiniuUploadProgressListener;
import cn.garmevio.httpService.qiniu.Qiniu.QiniuUploadResult;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

public class QiniuUploadFile
{
    private String token;
    private String key;
    /**
     * Set from the key in Qiniu's response once an upload completes, even when the later server
     * registration fails; while it is null, upload sends the file.
     */
    private String uploadedKey;
    private String userId;
    private String domain;
    private String filePath;
    

    public QiniuUploadFile(String token, String key, String userId, String domain, String filePath) {
        this.token = token;
        this.key = key;
        this.userId = userId;
        this.domain = domain;
        this.filePath = filePath;
    }

    /**
     * After a fresh upload the result carries only the key, with url and smallUrl left null; when
     * uploadedKey was already set, it carries the key and both URLs. Returns null when the
     * response has no key, when registration does not return code 0, or when the wait is
     * interrupted before completion.
     */
    public QiniuUploadResult upload(boolean forceScale, final QiniuUploadProgressListener listener) {
        QiniuUploadResult result = null;
        if (uploadedKey != null) {
            String [] urls = Qiniu.getDownloadUrls(uploadedKey);
            if (urls != null) {
                result = new QiniuUploadResult();
                result.key = uploadedKey;
                result.url = urls[0];
                result.smallUrl = urls[1];
            }
        } else {
            // With the server setting, the upload goes to that host instead of Qiniu's.
            UploadManager uploadManager = android.text.TextUtils.isEmpty(APIConfig.serverBaseUrl) ? new UploadManager()
                    : new UploadManager(new Configuration.Builder().useHttps(false)
                    .zone(new FixedZone(new String[]{android.net.Uri.parse(APIConfig.serverBaseUrl).getAuthority()})).build());
            final Call call = new Call();
            UploadOptions uploadOptions = null;
            if (listener != null) {
                UpProgressHandler upProgressHandler = new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent)
                    {
                        if (listener != null) {
                            // The SDK reports a fraction; multiplying by 100 and truncating turns
                            // e.g. 0.456 into 45.
                            listener.onProgress((int)(percent * 100));
                        }
                    }
                };
                uploadOptions = new UploadOptions(null, null, false, upProgressHandler, null);
            }

            UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, final JSONObject response) {
                    // The registration request is blocking network I/O, so it runs on its own
                    // thread instead of the thread that delivers the completion.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (response != null) {
                                JSONQuery jsonQuery = new JSONQuery(response);
                                uploadedKey = jsonQuery.getString("key");
                                if (uploadedKey != null) {
                                    // Registers the upload with the user id, the current access
                                    // token, the domain and the key issued with the token rather
                                    // than the key returned by Qiniu.
                                    BaseResponseInfo responseInfo = CommonRequest.fetchOssUploadKey(userId, Configure.getPocoAccessToken(), domain, QiniuUploadFile.this.key);
                                    if (responseInfo != null && responseInfo.mCode == 0) {
                                        QiniuUploadResult result = new QiniuUploadResult();
                                        result.key = uploadedKey;
                                        call.result = result;
                                    }
                                }
                            }
                            // done is set whether or not a result was produced, which releases the
                            // waiting caller. call.result is written before this block, so the
                            // waiter that sees done under the same lock also sees the result.
                            synchronized (call.lock) {
                                call.done = true;
                                call.lock.notifyAll();
                            }
                        }
                    }).start();
                }
            };
            // put returns without waiting for the upload to complete; the wait loop below is what
            // makes upload synchronous.
            uploadManager.put(filePath, key, token, upCompletionHandler, uploadOptions);

            synchronized (call.lock) {
                try {
                    // Looping on done covers spurious wakeups as well as a handler that finishes
                    // before the wait starts.
                    while (!call.done) {
                        call.lock.wait();
                    }
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and upload returns whatever call.result
                    // holds at that moment, possibly null.
                    Thread.currentThread().interrupt();
                }
            }
            result = call.result;
        }
        return result;
    }

    /**
     * Shared between the waiting caller and the completion thread; done and the hand-off of result
     * are guarded by lock.
     */
    private class Call
    {
        public Object lock = new Object();
        public QiniuUploadResult result;
        public boolean done;
    }
}
