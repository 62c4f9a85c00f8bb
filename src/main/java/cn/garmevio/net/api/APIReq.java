/*
 * Requests the switch init data for the current user and install channel, sending an empty string
 * when either the uid or the CHANNEL_NAME meta-data is missing. Returns APIService's raw body, or
 * null.
 */
package cn.garmevio.net.api;

import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class APIReq {
    public static String getInitData() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", Configure.getPocoUid() == null ? "" : Configure.getPocoUid());
        android.os.Bundle metaData = Utils.getMetaData(MainActivity.activity);
        String channel = metaData == null ? "" : metaData.getString("CHANNEL_NAME", "");
        params.put("channel", channel);
        return APIService.requestData("switch/init/getdata", params);
    }
}
