/*
 * Gson maps a response body onto this class. The ret_data array becomes groups, each with a type,
 * a type name and a list of app entries giving name, description, download URL and icon. The
 * fields have getters but no setters, so Gson fills them by reflection. Keys missing from the JSON
 * leave their fields null. Each level's toString prints its own fields and nests the level below.
 */
package cn.garmevio.AppMarket;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppItemInfo2 extends BaseRespInfo {
    /**
     * The JSON key is snake_case, so SerializedName ties it to the camelCase field; the same holds
     * for type_name, app_name and download_url.
     */
    @SerializedName("ret_data")
    private List<RetDataBean> retData;

    public List<RetDataBean> getRetData() {
        return retData;
    }
    @Override
    public String toString() {
        return "AppItemInfo2{" +
                "retData=" + retData +
                '}';
    }
    /**
     * One group of apps sharing a type; type stays the raw JSON string and is not parsed here.
     */
    public static class RetDataBean {
        private String type;
        @SerializedName("type_name")
        private String typeName;
        /**
         * Null when the group has no list key in the JSON, so callers must check before iterating.
         */
        private List<ListBean> list;

        public String getType() {
            return type;
        }

        public String getTypeName() {
            return typeName;
        }

        public List<ListBean> getList() {
            return list;
        }

        @Override
        public String toString() {
            return "RetDataBean{" +
                    "type='" + type + '\'' +
                    ", typeName='" + typeName + '\'' +
                    ", list=" + list +
                    '}';
        }

        /**
         * One app inside a group; icon holds whatever the JSON gives under the key icon.
         */
        public static class ListBean {
            @SerializedName("app_name")
            private String appName;
            private String description;
            @SerializedName("download_url")
            private String downloadUrl;
            private String icon;

            public String getAppName() {
                return appName;
            }

            public String getDescription() {
                return description;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public String getIcon() {
                return icon;
            }

            @Override
            public String toString() {
                return "ListBean{" +
                        "app_name='" + appName + '\'' +
                        ", description='" + description + '\'' +
                        ", downloadUrl='" + downloadUrl + '\'' +
                        ", icon='" + icon + '\'' +
                        '}';
            }
        }
    }

}
