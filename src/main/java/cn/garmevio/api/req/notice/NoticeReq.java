/*
 * Builds form parameters for the two notice calls and hands them to ApiReq.sendRequest with an
 * endpoint path and a response class. The result arrives through the listener. Each call makes its
 * own map, and user_id and access_token go in as given. page and page_size are sent as strings,
 * unchanged.
 */
package cn.garmevio.api.req.notice;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息请求
 */
public class NoticeReq
{
    /**
     * 获取是否有未读消息
     */
    public static void unReadCount(String userId, String token, final ReqListener<UnReadCountInfo> l) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("access_token", token);
        ApiReq.sendRequest("Notice/unreadcount", map, l, UnReadCountInfo.class);
    }

    /**
     * 获取消息列表
     */
    public static void getNoticeList(String userId, String token, String page, String pageSize, final ReqListener<NoticeListInfo> l) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("access_token", token);
        map.put("page", page);
        map.put("page_size", pageSize);
        ApiReq.sendRequest("Notice/GetNoticeList", map, l, NoticeListInfo.class);
    }
}
