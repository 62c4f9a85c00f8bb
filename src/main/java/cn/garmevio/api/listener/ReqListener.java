package cn.garmevio.api.listener;

import cn.garmevio.api.BaseRespInfo;

import retrofit2.Call;

/**
 * 请求结果回调
 */
public interface ReqListener<T extends BaseRespInfo> {
    /**
     * 请求开始
     */
    void onStart();

    /**
     * 请求结束回调
     */
    void onFinish();

    /**
     * 请求成功回调
     */
    void onSuccess(T info);

    /**
     * 请求错误回调
     */
    void onError(int code, String msg);

    /**
     * 请求失败回调
     */
    void onFailure(Call call, Throwable t);

    /**
     * 请求取消
     */
    void onCancel();

}
