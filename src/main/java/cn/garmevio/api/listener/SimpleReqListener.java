/*
 * Implements every ReqListener callback with an empty body, so a subclass overrides only the
 * events it needs and the rest are ignored.
 */
package cn.garmevio.api.listener;

import cn.garmevio.api.BaseRespInfo;

import retrofit2.Call;

public class SimpleReqListener<T extends BaseRespInfo> implements ReqListener<T> {

    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(T result) {

    }

    @Override
    public void onError(int code, String errMsg) {

    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }
}
