/*
 * Holds one photo's metadata and parses the single-photo response into it. parse checks the same
 * code 200 and ret_code 0 envelope as the other entity parsers, then hands the ret_data object to
 * fillFromJson. PhotoInfos.parse also calls fillFromJson for each item of its list. fillFromJson
 * copies only the keys that are present, so an absent key leaves its field at its previous value.
 */
package cn.garmevio.storage2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single photo record, also returned by parse. Parsing here never sets parentFolderId or
 * selected.
 */
public class PhotoInfo extends BaseResponseInfo {


    public String addTime;// 图片增加时间
    public String photoId;// 图片ID
    public String userId;// 图片用户id
    public String photoUrl;// 图片地址
    public String bigPhotoUrl;// 大图地址
    public String sourcePhotoUrl;// 原图地址
    public String photoVolume;// 图片容量
    public String createAt;// 图片创建时间
    public String updateTime;// 图片更新时间
    public String parentFolderId;// 所属文件夹id

    public boolean selected = false;
    /**
     * Returns null on malformed JSON or a missing envelope key, and an instance holding only the
     * outer code when that code isn't 200. When ret_code is not 0, mCode, mMsg and mNotice are set
     * but the photo fields stay null.
     */
    public static PhotoInfo parse(String json) {
        PhotoInfo result = null;
        try {
            JSONObject root = new JSONObject(json);
            if (root.getInt("code") == 200) {
                JSONObject data = root.getJSONObject("data");
                result = new PhotoInfo();
                result.mCode = data.getInt("ret_code");
                result.mMsg = data.getString("ret_msg");
                result.mNotice = data.getString("ret_notice");
                if (result.mCode == 0) {
                    if (data.has("ret_data")) {
                        // ret_data must be a JSON object here; if it is an array, getJSONObject
                        // throws and the whole parse returns null.
                        fillFromJson(data.getJSONObject("ret_data"), result);
                    }
                }
            } else {
                result = new PhotoInfo();
                result.mCode = root.getInt("code");
            }
        } catch (Throwable e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills info in place instead of returning a new object, so the caller creates the instance.
     * The first JSONException stops the rest: fields set before it keep their values, later ones
     * stay untouched, and the error is printed rather than rethrown.
     */
    public static void fillFromJson(JSONObject json, PhotoInfo info) {
        try {
            if (json.has("photo_id")) {
                info.photoId = json.getString("photo_id");
            }
            if (json.has("user_id")) {
                info.userId = json.getString("user_id");
            }
            if (json.has("photo_url")) {
                info.photoUrl = json.getString("photo_url");
            }
            if (json.has("big_photo_url")) {
                info.bigPhotoUrl = json.getString("big_photo_url");
            }
            if (json.has("source_photo_url")) {
                info.sourcePhotoUrl = json.getString("source_photo_url");
            }
            if (json.has("add_time")) {
                info.addTime = json.getString("add_time");
            }
            if (json.has("create_at")) {
                info.createAt = json.getString("create_at");
            }
            if (json.has("update_time")) {
                info.updateTime = json.getString("update_time");
            }
            if (json.has("photo_volume")) {
                info.photoVolume = json.getString("photo_volume");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The labels carry an m prefix that the field names lack; for example, photoId prints as
     * mPhotoId.
     */
    @Override
    public String toString() {
        return "PhotoInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mAddTime='" + addTime + '\'' +
                ", mUserId='" + userId + '\'' +
                ", mPhotoId='" + photoId + '\'' +
                ", mPhotoUrl='" + photoUrl + '\'' +
                ", mBigPhotoUrl='" + bigPhotoUrl + '\'' +
                ", mSourcePhotoUrl='" + sourcePhotoUrl + '\'' +
                ", mCreateAt='" + createAt + '\'' +
                ", mUpdateTime='" + updateTime + '\'' +
                ", mPhotoVolume='" + photoVolume + '\'' +
                ", mParentFolderId='" + parentFolderId + '\'' +
                '}';
    }

    public static final class PhotoEntry {
    }
}
