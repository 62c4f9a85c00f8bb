/*
 * Holds the app-update response that Gson fills from JSON. Each top-level key maps to a field, and
 * the nested static classes mirror the nested JSON objects. Each nested object carries a "val"
 * value, an "is_show" integer, or both. Getters return the fields as they are, so callers must
 * handle absent parts.
 */
package cn.garmevio.api.req.appupdate;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 更新信息
 */
public class AppUpdateInfo extends BaseRespInfo {

    /**
     * Starts at -1, so when "update_type" is missing from the response, the value stays -1 and can
     * be told apart from any value the server sends.
     */
    @SerializedName("update_type")
    public int updateType = -1;
    /**
     * Starts empty rather than null, so reading it is null-free when "pop_version" is absent.
     */
    @SerializedName("pop_version")
    public String popVersion = "";

    /**
     * The nested object fields below stay null when their keys are missing from the response, so
     * check them before use.
     */
    @SerializedName("version")
    public VersionInfo version;
    @SerializedName("details")
    public DetailsInfo details;
    @SerializedName("details_url_btn")
    public DetailsUrlBtnInfo detailsUrlBtn;
    @SerializedName("download_url_btn")
    public DownloadUrlBtnInfo downloadUrlBtn;
    @SerializedName("is_ignore")
    public IsIgnoreInfo isIgnore;

    /**
     * 获取更新类型
     */
    public int getUpdateType() {
        return updateType;
    }

    public VersionInfo getVersion() {
        return version;
    }

    public DetailsInfo getDetails() {
        return details;
    }

    public DetailsUrlBtnInfo getDetailsUrlBtn() {
        return detailsUrlBtn;
    }

    public DownloadUrlBtnInfo getDownloadUrlBtn() {
        return downloadUrlBtn;
    }

    public IsIgnoreInfo getIsIgnore() {
        return isIgnore;
    }

    //标题
    public static class TitleInfo {
    }

    //版本
    public static class VersionInfo {
        @SerializedName("val")
        public String value;

        public String getValue() {
            return value;
        }
    }

    //更新内容
    public static class DetailsInfo {
        /**
         * A plain int with no initializer, so an absent "is_show" reads as 0.
         */
        @SerializedName("is_show")
        public int isShow;
        /**
         * Gson fills this list from a JSON array of strings under "val"; it stays null if the key
         * is absent.
         */
        @SerializedName("val")
        public List<String> values;

        public int getIsShow() {
            return isShow;
        }

        public List<String> getValues() {
            return values;
        }
    }

    //查看更新内容网页按钮
    public static class DetailsUrlBtnInfo {
        @SerializedName("val")
        public String value;
        @SerializedName("is_show")
        public int isShow;

        public String getValue() {
            return value;
        }

        public int getIsShow() {
            return isShow;
        }

    }

    //下载地址按钮
    public static class DownloadUrlBtnInfo {
        @SerializedName("val")
        public String value;
        @SerializedName("is_show")
        public int isShow;

        public String getValue() {
            return value;
        }

        public int getIsShow() {
            return isShow;
        }

    }

    //是否显示忽略升级
    public static class IsIgnoreInfo {
        @SerializedName("is_show")
        public int isShow;

        public int getIsShow() {
            return isShow;
        }

    }

}
