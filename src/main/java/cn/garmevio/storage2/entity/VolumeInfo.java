/*
 * Parses the storage-volume response into one flat record: the user's photo count, folder count
 * and used, free and maximum capacity. It follows the same envelope as the other entity parsers,
 * with outer code 200, then ret_code, ret_msg and ret_notice, and fields are read from the
 * ret_data object only when ret_code is 0. Each capacity arrives both raw and as a formatted
 * string, and all values stay strings as sent, with no arithmetic between them.
 */
package cn.garmevio.storage2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class VolumeInfo extends BaseResponseInfo {

    public String addTime;// 容量信息增加时间
    public String userId;// 用户id
    public String photoCount;// 用户所有照片数量
    public String folderCount;// 用户所有相册数
    public String usedVolume;// 已用容量
    public String freeVolume;// 剩余容量
    public String maxVolume;// 存储总容量
    public String formatUsedVolume;// 格式化后的已用容量
    public String formatFreeVolume;// 格式化后的剩余容量
    public String updateTime;// 更新时间
    public String formatMaxVolume;// 格式化后的总容量
    /**
     * Returns null when the JSON is malformed or an envelope key is missing, since every Throwable
     * is caught. An outer code other than 200 gives an instance holding only that code: for
     * example, 404 yields mCode 404 with every other field null.
     */
    public static VolumeInfo parse(String json) {
        VolumeInfo result = null;
        try {
            JSONObject root = new JSONObject(json);
            if (root.getInt("code") == 200) {
                JSONObject data = root.getJSONObject("data");
                result = new VolumeInfo();
                result.mCode = data.getInt("ret_code");
                result.mMsg = data.getString("ret_msg");
                result.mNotice = data.getString("ret_notice");
                if (result.mCode == 0) {
                    if (data.has("ret_data")) {
                        // Unlike PhotoInfo.fillFromJson, a bad field here aborts the whole parse:
                        // the exception reaches the outer catch and the method returns null.
                        JSONObject ret_data = data.getJSONObject("ret_data");

                        if (ret_data.has("user_id")) {
                            result.userId = ret_data.getString("user_id");
                        }
                        if (ret_data.has("photo_count")) {
                            result.photoCount = ret_data.getString("photo_count");
                        }
                        if (ret_data.has("used_volume")) {
                            result.usedVolume = ret_data.getString("used_volume");
                        }
                        if (ret_data.has("folder_count")) {
                            result.folderCount = ret_data.getString("folder_count");
                        }
                        if (ret_data.has("add_time")) {
                            result.addTime = ret_data.getString("add_time");
                        }
                        if (ret_data.has("update_time")) {
                            result.updateTime = ret_data.getString("update_time");
                        }
                        if (ret_data.has("free_volume")) {
                            result.freeVolume = ret_data.getString("free_volume");
                        }
                        if (ret_data.has("max_volume")) {
                            result.maxVolume = ret_data.getString("max_volume");
                        }
                        if (ret_data.has("format_used_volume")) {
                            result.formatUsedVolume = ret_data.getString("format_used_volume");
                        }
                        if (ret_data.has("format_free_volume")) {
                            result.formatFreeVolume = ret_data.getString("format_free_volume");
                        }
                        if (ret_data.has("format_max_volume")) {
                            result.formatMaxVolume = ret_data.getString("format_max_volume");
                        }
                    }

                }
            } else {
                result = new VolumeInfo();
                result.mCode = root.getInt("code");
            }
        } catch (Throwable e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    public static final class VolumeEntry {
    }
}
