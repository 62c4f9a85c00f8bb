/*
 * Asks the server for update information and delivers the parsed AppUpdateInfo to the given
 * listener.
 */
package cn.garmevio.api.req.appupdate;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

public class AppUpdateReq {

    /**
     * 获取更新信息
     */
    public static void requestAppUpdate(ReqListener<AppUpdateInfo> listener) {
        // No request parameters are added, so the map is sent empty.
        Map<String, String> map = new HashMap<>();
        ApiReq.sendRequest("Init/UpdateApp", map, listener, AppUpdateInfo.class);
    }


}
