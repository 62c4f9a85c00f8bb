/*
 * Wraps one ReqListener and passes each request lifecycle event on to it. Each notify method calls
 * the matching callback only when the listener is non-null, so callers can report start, finish,
 * cancel, success, error or failure without checking first.
 */
package cn.garmevio.api.listener;

import cn.garmevio.api.BaseRespInfo;

import retrofit2.Call;

/**
 * 请求回调的全生命周期持有者
 */
public class ReqCallbackHost<T extends BaseRespInfo> {
    /**
     * Set once by the constructor and never replaced; null turns every notify call into a no-op.
     */
    private ReqListener<T> listener;

    public ReqCallbackHost(ReqListener<T> listener) {
        this.listener = listener;
    }

    /**
     * 通知开始请求
     */
    public void notifyStart() {
        if (listener != null) listener.onStart();
    }

    /**
     * 通知结束请求
     */
    public void notifyFinish() {
        if (listener != null) listener.onFinish();
    }

    /**
     * 通知取消请求
     */
    public void notifyCancel() {
        if (listener != null) listener.onCancel();
    }

    /**
     * 通知请求成功
     *
     * @param bean 返回数据
     */
    public void notifySuccess(T bean) {
        if (listener != null) listener.onSuccess(bean);
    }

    /**
     * 通知请求失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    public void notifyError(int code, String msg) {
        if (listener != null) listener.onError(code, msg);
    }

    /**
     * 通知请求失败
     *
     * @param call 请求call
     * @param t    请求失败错误
     */
    public void notifyFailure(Call call, Throwable t) {
        if (listener != null) listener.onFailure(call, t);
    }
}
