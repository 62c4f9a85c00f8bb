package cn.garmevio.Message;

import cn.garmevio.EventBusEvent.UserInfoChangeEvent;
import cn.garmevio.api.ReqListenerAdapter;
import cn.garmevio.api.req.notice.NoticeReq;
import cn.garmevio.api.req.notice.UnReadCountInfo;
import cn.garmevio.config.Configure;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Holds the number of unread messages; the home page and the portfolio page show it as a badge.
 */
public class MessageManager {
    private static int unReadCount = 0;

    public static int getUnReadCount() {
        return unReadCount;
    }

    public static void setUnReadCount(int count) {
        unReadCount = count;
    }

    /**
     * Asks the server for the unread count and posts CHANGE_UN_READ_MESSAGE_COUNT when it arrives.
     */
    public static void fetchUnReadCount() {
        NoticeReq.unReadCount(Configure.getPocoUid(), Configure.getPocoAccessToken(), new ReqListenerAdapter<UnReadCountInfo>() {
            @Override
            public void onStart() {
            }

            @Override
            public void dispatchResult(int resultCode, UnReadCountInfo ret, int errorCode, String errorMsg, Call call, Throwable t) {
                if (ret != null) {
                    unReadCount = ret.getCount();
                    EventBus.getDefault().postSticky(UserInfoChangeEvent.CHANGE_UN_READ_MESSAGE_COUNT);
                }
            }
        });
    }
}
