/*
 * Parses the photo-list response into PhotoInfo records, reusing PhotoInfo.fillFromJson for each
 * item. Unlike the single-object parsers, the list sits under ret_data.img_data. An outer code
 * other than 200 yields null here, not an instance carrying that code.
 */
package cn.garmevio.storage2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoInfos extends BaseResponseInfo {
    /**
     * Null unless ret_code was 0 and ret_data held img_data.
     */
    public List<PhotoInfo> photoInfos;

    @Override
    public String toString() {
        // Renders like FolderInfos: each entry in braces with a trailing comma, and a null list as
        // [].
        String s = "PhotoInfos{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mPhotoInfos=[";
        for (PhotoInfo info : photoInfos != null ? photoInfos : new ArrayList<PhotoInfo>()) {
            s += "{ ";
            s += info.toString();
            s += " },";
        }
        s += "]}";
        return s;
    }

    public static PhotoInfos parse(String json) {
        PhotoInfos result = null;
        try {
            JSONObject root = new JSONObject(json);
            if (root.getInt("code") == 200) {
                JSONObject data = root.getJSONObject("data");
                result = new PhotoInfos();
                result.mCode = data.getInt("ret_code");
                result.mMsg = data.getString("ret_msg");
                result.mNotice = data.getString("ret_notice");
                if (result.mCode == 0) {
                    if (data.has("ret_data")) {
                        JSONObject retArray = data.getJSONObject("ret_data");
                        // Without img_data the first instance is dropped, so ret_msg and
                        // ret_notice are lost, and mCode comes from ret_data's own code key. If
                        // that key is missing, getInt throws and parse returns null.
                        if (retArray.has("img_data")) {
                            JSONArray array = retArray.getJSONArray("img_data");
                            List<PhotoInfo> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                PhotoInfo photoInfo = new PhotoInfo();
                                // fillFromJson swallows its own JSONException, so one bad field
                                // leaves that item partly filled while the loop continues with the
                                // next item.
                                PhotoInfo.fillFromJson(object, photoInfo);
                                list.add(photoInfo);
                            }
                            result.photoInfos = list;
                        } else {
                            result = new PhotoInfos();
                            result.mCode = retArray.getInt("code");
                        }

                    }
                }
            }
        } catch (Throwable e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    public static final class PhotosEntry {
    }
}
