/*
 * Drives Qiniu uploads and download-URL lookups for the app's server. uploadFile first calls
 * requestUploadToken to ask the server for an upload token and object key; that call also stores
 * the upload domain and URL prefix in static fields. uploadFile then builds a QiniuUploadFile with
 * that domain and lets it perform the blocking upload. getDownloadUrls sends a signed POST built
 * by postSignedRequest and reads url and small_url from the reply.
 */
package cn.garmevio.httpService.qiniu;

import android.text.TextUtils;
import android.util.Pair;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.common.CommonRequest;
import cn.garmevio.apiManage.common.entity.QiniuOssUploadTokenInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.httpService.HttpExecutor;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.tianutils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Qiniu
{
    /**
     * Set by each successful requestUploadToken and read by uploadFile right after it, so a later
     * token request replaces the value every caller sees.
     */
    public static String domain = null;
    public static String urlPrefix = null;

    public static class QiniuUploadResult {
        public String key;
        public String url;
        public String smallUrl;
    }

    /**
     * Returns null when no usable token is obtained, otherwise whatever QiniuUploadFile.upload
     * returns. fileType is passed in the constructor position named userId, so it is the value
     * later sent with fetchOssUploadKey.
     */
    public static QiniuUploadResult uploadFile(final String filePath, final String fileType, final String fileSuffix, boolean forceScale, final QiniuUploadProgressListener listener) {
        final String[] uploadTokenAndKey = requestUploadToken(fileType, fileSuffix);
        if (uploadTokenAndKey != null && uploadTokenAndKey.length == 2) {
            QiniuUploadFile uploadFile = new QiniuUploadFile(uploadTokenAndKey[0], uploadTokenAndKey[1], fileType, domain, filePath);
            return uploadFile.upload(forceScale, listener);
        }
        return null;
    }

    /**
     * Returns {uploadToken, key} only when the reply has code 0 and uploadToken, prefix, urlPrefix
     * and key are all non-empty. Codes 205 and 216 are handed to ServiceUtils.handleResponseCode.
     * Every other outcome returns null and leaves the static fields unchanged.
     */
    public static String[] requestUploadToken(String type, String suffix) {
        String[] uploadTokenAndKey = null;
        QiniuOssUploadTokenInfo info = CommonRequest.fetchQiniuUploadToken(type, suffix);
        if (info != null && info.mCode == 0
                && !TextUtils.isEmpty(info.uploadToken)
                && !TextUtils.isEmpty(info.prefix)
                && !TextUtils.isEmpty(info.urlPrefix)
                && !TextUtils.isEmpty(info.key)
        ) {
            uploadTokenAndKey = new String[2];
            uploadTokenAndKey[0] = info.uploadToken;
            uploadTokenAndKey[1] = info.key;
            domain = info.prefix;
            urlPrefix = info.urlPrefix;
        }else if (info != null && (info.mCode == BaseResponseInfo.CODE_205 || info.mCode == BaseResponseInfo.CODE_216)) {
            ServiceUtils.handleResponseCode(info.mCode, null, null);
        }
        return uploadTokenAndKey;
    }

    /**
     * The returned array always has two entries, url then small_url; either is null when the reply
     * lacks it or cannot be parsed.
     */
    public static String[] getDownloadUrls(String key) {
        JSONObject rd = new JSONObject();
        try {
            rd.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String url = APIConfig.host("http://203.0.113.10:19100") + "/qiniu/getDowntoken";
        String jsonResult = postSignedRequest(url, rd);
        JSONQuery jsonQuery = new JSONQuery(jsonResult);
        String [] urls = new String [] {
            jsonQuery.getString("url"),
            jsonQuery.getString("small_url")
        };
        return urls;
    }

    private static String postSignedRequest(String url, JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        // ctime is in whole seconds; it is both part of the signed text and sent alongside it.
        long ctime = new Date().getTime() / 1000;
        String signkey = "YOUR_SIGN_KEY";
        // The signed text joins the sign key, the exact json.toString() output, a fixed tag and
        // ctime, so any change in how param is serialized changes the signature.
        String param = signkey + "_" + json.toString() + "_chatroom_" + ctime;
        PLog.logVerbose("sign", "param:" + json.toString());
        String encrypt = CommonUtils.digestString("MD5", param);
        // Drops the first 5 and last 8 characters of the digest; a 32-character MD5 hex string
        // leaves 19 characters.
        String sign_code = encrypt.substring(5, encrypt.length() - 8);

        JSONObject local = new JSONObject();
        HttpExecutor http = new HttpExecutor();
        try {
            local.put("ctime", ctime);
            local.put("sign_code", sign_code);
            local.put("param", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PLog.logVerbose("qiniu", "url:" + url + "\nparams:" + local.toString());
        ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        // The whole envelope of ctime, sign_code and param goes out as a single form field named
        // req.
        Pair pair = new Pair("req", local.toString());
        parameters.add(pair);
        String result = http.request(url,"POST", parameters, null, false, null);
        PLog.logVerbose("qiniu", "url:" + url + "\nresult:" + result);
        return result;
    }

    public interface QiniuUploadProgressListener {
        /**
         * Receives whole percentages from 0 to 100, which QiniuUploadFile derives from the SDK's
         * fraction.
         */
        void onProgress(int percent);
    }
}
