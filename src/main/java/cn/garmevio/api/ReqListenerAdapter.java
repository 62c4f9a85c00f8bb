/*
 * Funnels every ReqListener callback except onStart into one abstract dispatchResult call. Each
 * call is tagged with a result code from 6 to 10 and fills only the arguments that callback has,
 * leaving the rest null or 0; onStart is left to subclasses.
 */
package cn.garmevio.api;

import cn.garmevio.api.listener.ReqListener;

import retrofit2.Call;

public abstract class ReqListenerAdapter<T extends BaseRespInfo> implements ReqListener<T> {

    private static final int ON_SUCCESS = 6;
    private static final int ON_ERROR = 7;
    private static final int ON_FAILURE = 8;
    private static final int ON_CANCEL = 9;
    private static final int ON_FINISH = 10;

    @Override
    public void onCancel() {
        dispatchResult(ON_CANCEL, null, 0, null, null, null);
    }

    @Override
    public void onSuccess(T ret) {
        dispatchResult(ON_SUCCESS, ret, 0, null, null, null);
    }

    @Override
    public void onError(int code, String msg) {
        dispatchResult(ON_ERROR, null, code, msg, null, null);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        dispatchResult(ON_FAILURE, null, 0, null, call, t);
    }

    @Override
    public void onFinish() {
        dispatchResult(ON_FINISH, null, 0, null, null, null);
    }

    /**
     * Example: onError(500, "msg") arrives as dispatchResult(7, null, 500, "msg", null, null).
     */
    public abstract void dispatchResult(int resultCode, T ret, int errorCode, String errorMsg, Call call, Throwable t);
}
