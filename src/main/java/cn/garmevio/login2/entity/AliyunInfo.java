/*
 * Parses a server reply that hands out temporary storage credentials and upload targets into
 * public fields. fromJson checks the outer code and copies ret_code, ret_msg and ret_notice into
 * the inherited fields. It fills the credentials, bucket, endpoints, expiry and two name lists
 * only when ret_code is 0 and ret_data is present. AliyunEntry holds the key names it reads.
 */
package cn.garmevio.login2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AliyunInfo extends BaseResponseInfo {
    /**
     * aliyun oss client
     */
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;

    /**
     * aliyun oss entity
     */
    public String bucketName;
    public String endpoint;
    public String imgEndpoint;
    public List<String> fileBaseNameArr;
    public List<String> fileBaseNameUrlArr;
    public String expireIn;

    /**
     * Returns null when the string fails to parse or any required key is missing, since every
     * getter throws and the catch discards the partial object. A reply like {"code":500} gives an
     * object with mCode 500 and all other fields null.
     */
    public static AliyunInfo fromJson(String json) {
        AliyunInfo info = null;
        try {
            JSONObject jObject = new JSONObject(json);
            int code = jObject.getInt("code");
            if (code == 200) {
                JSONObject data = jObject.getJSONObject("data");
                info = new AliyunInfo();
                info.mCode = data.getInt(AliyunEntry.RET_CODE);
                info.mMsg = data.getString(AliyunEntry.RET_MSG);
                info.mNotice = data.getString(AliyunEntry.RET_NOTICE);
                // Within ret_data every key is required; there is no has() check, so one absent
                // key nulls the whole result.
                if (info.mCode == 0 && data.has(AliyunEntry.RET_DATA)) {
                    JSONObject ret_data = data.getJSONObject(AliyunEntry.RET_DATA);
                    info.accessKeyId = ret_data.getString(AliyunEntry.ACCESS_KEY_ID);
                    info.accessKeySecret = ret_data.getString(AliyunEntry.ACCESS_KEY_SECRET);
                    info.securityToken = ret_data.getString(AliyunEntry.SECURITY_TOKEN);

                    info.bucketName = ret_data.getString(AliyunEntry.BUCKET_NAME);
                    info.expireIn = ret_data.getString(AliyunEntry.EXPIRE_IN);
                    info.endpoint = ret_data.getString(AliyunEntry.ENDPOINT);
                    info.imgEndpoint = ret_data.getString(AliyunEntry.IMG_ENDPOINT);
                    // Each array element is cast to String, so a non-string element throws and the
                    // method returns null. The two lists are built separately and nothing checks
                    // that their lengths match.
                    JSONArray jArr = ret_data.getJSONArray(AliyunEntry.FILE_BASE_NAME_ARR);
                    info.fileBaseNameArr = new ArrayList<>();
                    for (int i = 0; i < jArr.length(); i++) {
                        info.fileBaseNameArr.add((String) jArr.get(i));
                    }
                    jArr = ret_data.getJSONArray(AliyunEntry.FILE_BASE_NAME_URL_ARR);
                    info.fileBaseNameUrlArr = new ArrayList<>();
                    for (int i = 0; i < jArr.length(); i++) {
                        info.fileBaseNameUrlArr.add((String) jArr.get(i));
                    }
                }
            } else {
                info = new AliyunInfo();
                info.mCode = jObject.getInt("code");
            }
        } catch (Throwable throwable) {
            info = null;
            throwable.printStackTrace();
        }
        return info;
    }

    /**
     * Key names read by fromJson. The first four describe the envelope inside data; the rest live
     * inside ret_data.
     */
    public static final class AliyunEntry {
        public static final String RET_CODE = "ret_code";
        public static final String RET_MSG = "ret_msg";
        public static final String RET_NOTICE = "ret_notice";
        public static final String RET_DATA = "ret_data";
        /**
         * client entry
         */
        public static final String ACCESS_KEY_ID = "access_key_id";
        public static final String ACCESS_KEY_SECRET = "access_key_secret";
        public static final String SECURITY_TOKEN = "security_token";

        /**
         * fill entity entry
         */
        public static final String BUCKET_NAME = "bucket_name";
        public static final String EXPIRE_IN = "expire_in";
        public static final String FILE_BASE_NAME_ARR = "file_base_name_arr";
        public static final String FILE_BASE_NAME_URL_ARR = "file_base_name_url_arr";
        public static final String ENDPOINT = "endpoint";
        public static final String IMG_ENDPOINT = "img_endpoint";
    }
}
