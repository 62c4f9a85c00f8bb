/*
 * Gson reads the reply's ret_data array into a list of MessageInfo records, one per message. The
 * status fields come from BaseRespInfo.
 */
package cn.garmevio.api.req.notice;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of Notice/GetNoticeList: ret_data is the list of messages.
 */
public class NoticeListInfo extends BaseRespInfo {
    @SerializedName("ret_data")
    private List<MessageInfo> list;

    public List<MessageInfo> getList() {
        return list;
    }

    public static class MessageInfo {
        /**
         * add_time is the only renamed key. title, desc and link match their JSON keys by field
         * name, and the time stays the string the server sent.
         */
        @SerializedName("add_time")
        private String addTime;
        private String title;
        private String desc;
        private String link;

        public String getAddTime() {
            return addTime;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getLink() {
            return link;
        }
    }
}
