/*
 * Work starts in the constructor on a new thread, and one token request covers every file of the
 * task. The fetched names and URLs are used by index, so path i is stored under name i and
 * reported with URL i. cancel stops the put in flight and fails the rest. getFederationToken2
 * hands out the first keys once and fetches new ones after that.
 */
package cn.garmevio.storage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.tianutils.NetCore2;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Uploads the files of one task to Aliyun OSS, one after another on its own thread: asks the
 * token service (struct.appKey) for temporary keys and one object name per file, PUTs each file
 * to the bucket and, for album uploads, saves the photo into the folder (AlbumRequest.uploadPhoto).
 */
public class AliyunStorage extends AbsAliyunBase {

    /**
     * Paths are uploaded in order, and a path's index is the index passed to every Callback
     * method; folderId is used only when isAlbum is set.
     */
    public static class AliUploadStruct {
        public String accessToken;
        public String endpoint;
        public int folderId;
        public boolean isAlbum;
        public String[] paths;
        public String bucket;
        /** URL of the token service (StorageService.getAppKey). */
        public String appKey;
        public String accessKeyId;
        public String userId;
    }

    /**
     * Each path index gets one onComplete or one onFail, while a single onError replaces all of
     * them when no token could be fetched.
     */
    public interface Callback {
        void onProgress(int index, long current, long amount);

        void onComplete(int index, String serverPath);

        void onUpdate(int index, String retry);

        void onFail(int index, String msg);

        void onError();
    }

    private final Context context;
    private final AliUploadStruct struct;
    private final Callback callback;
    /**
     * Volatile because cancel runs on the caller's thread while the upload thread reads the flag
     * before each file.
     */
    private volatile boolean cancelled;
    /**
     * The put in flight, kept so cancel can stop it; null between files.
     */
    private OSSAsyncTask currentTask;

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private long expireIn;
    /**
     * Seconds since 1970 when the keys were fetched; adding expireIn gives the token's expiry.
     */
    private long tokenTime;
    /**
     * Set once getFederationToken2 has returned keys, so every later call fetches new ones.
     */
    private boolean tokenIssued;
    private String bucketName;
    private String[] fileBaseNames;
    private String[] fileBaseNameUrls;

    public AliyunStorage(Context context, AliUploadStruct struct, Callback callback) {
        // The application context is kept, so the upload thread holds no Activity.
        this.context = context.getApplicationContext();
        this.struct = struct;
        this.callback = callback;
        // The upload begins at construction; onComplete, onFail and onError are called on this
        // thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
        // Read once into a local, because the upload thread sets the field to null in its finally
        // block.
        OSSAsyncTask task = currentTask;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Fetches keys, bucket and count object names. It returns false when the reply code isn't 200,
     * a required field is missing or fewer names or URLs than count come back.
     */
    private boolean requestToken(int count) {
        HashMap params = AlbumRequest.buildUserParams(struct.userId, struct.accessToken);
        params.put("file_base_name_count", count);
        String ret = ServerJsonUtil.postSignedJson(struct.appKey, new JSONObject(AlbumRequest.buildCommonParams()), new JSONObject(params));
        try {
            JSONObject retJson = new JSONObject(ret);
            if (retJson.getInt("code") != 200) {
                return false;
            }
            retJson = retJson.getJSONObject("data").getJSONObject("ret_data");
            accessKeyId = retJson.getString("access_key_id");
            accessKeySecret = retJson.getString("access_key_secret");
            securityToken = retJson.getString("security_token");
            // Lifetime in seconds, 3600 when the reply omits it; keys fetched at 1000 then expire
            // at 4600.
            expireIn = retJson.optLong("expire_in", 3600);
            tokenTime = System.currentTimeMillis() / 1000;
            bucketName = retJson.getString("bucket_name");
            String tokenEndpoint = retJson.optString("endpoint");
            if (!TextUtils.isEmpty(tokenEndpoint) && !tokenEndpoint.equals(endpoint)) {
                // The token service names the OSS host; a client made for another host is dropped.
                endpoint = tokenEndpoint;
                client = null;
            }
            JSONArray names = retJson.getJSONArray("file_base_name_arr");
            JSONArray urls = retJson.getJSONArray("file_base_name_url_arr");
            fileBaseNames = new String[names.length()];
            fileBaseNameUrls = new String[urls.length()];
            for (int i = 0; i < names.length(); i++) {
                fileBaseNames[i] = names.getString(i);
            }
            for (int i = 0; i < urls.length(); i++) {
                fileBaseNameUrls[i] = urls.getString(i);
            }
            return fileBaseNames.length >= count && fileBaseNameUrls.length >= count;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    private void upload() {
        if (!requestToken(struct.paths.length)) {
            callback.onError();
            return;
        }
        OSSClient ossClient = getClient(context);
        // Local copies, because a refresh calls requestToken(1), which swaps the fields for
        // one-entry arrays while this loop still needs one name per path.
        String[] baseNames = fileBaseNames;
        String[] baseNameUrls = fileBaseNameUrls;
        for (int i = 0; i < struct.paths.length; i++) {
            final int index = i;
            String path = struct.paths[i];
            // After cancel each remaining path still gets its own onFail, so a result arrives for
            // every index.
            if (cancelled) {
                callback.onFail(index, "cancelled");
                continue;
            }
            String objectName = baseNames[i] + NetCore2.getExtension(path);
            String objectUrl = baseNameUrls[i] + NetCore2.getExtension(path);
            PutObjectRequest request = new PutObjectRequest(bucketName, objectName, path);
            request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    callback.onProgress(index, currentSize, totalSize);
                }
            });
            try {
                // getResult blocks until the put ends; a failure surfaces as an exception, and the
                // file is reported failed without the album step.
                currentTask = ossClient.asyncPutObject(request, null);
                currentTask.getResult();
            } catch (Throwable e) {
                callback.onFail(index, e.getMessage());
                continue;
            } finally {
                currentTask = null;
            }
            if (struct.isAlbum) {
                File file = new File(path);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A bounds-only decode reads the width and height without loading pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                BaseResponseInfo info = AlbumRequest.uploadPhoto(struct.userId, struct.accessToken, String.valueOf(struct.folderId), objectUrl,
                        String.valueOf(file.length()), String.valueOf(opts.outWidth), String.valueOf(opts.outHeight), String.valueOf(file.lastModified() / 1000));
                // A missing reply or a non-zero code fails this file even though its object is
                // already stored.
                if (info == null || info.mCode != 0) {
                    callback.onFail(index, info != null ? info.mMsg : null);
                    continue;
                }
            }
            callback.onComplete(index, objectUrl);
        }
    }

    @Override
    protected OSSFederationToken getFederationToken2() {
        // The keys upload fetched are returned on the first call; any later call, or a call before
        // any fetch, asks for a fresh token with one name.
        if ((accessKeyId == null || tokenIssued) && !requestToken(1)) {
            return null;
        }
        tokenIssued = true;
        // Expiry is in seconds since 1970: fetch time plus lifetime.
        return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, tokenTime + expireIn);
    }
}
