/*
 * Gson fills count from the reply's "count" key, and an absent key leaves it at 0.
 */
package cn.garmevio.api.req.notice;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Notice/unreadcount: ret_data {count}.
 */
public class UnReadCountInfo extends BaseRespInfo {
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
