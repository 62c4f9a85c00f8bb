/*
 * Default ReqListener. Every callback except onStart calls hideProgress, which is empty here so
 * subclasses can override it. Cancel shows the session-expired dialog, failure toasts a
 * network-error message, and finish toasts a request to connect first.
 */
package cn.garmevio.api;

import android.widget.Toast;

import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.JanePlusApplication;

import retrofit2.Call;

public class AppReqListener<T extends BaseRespInfo> implements ReqListener<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onCancel() {
        this.hideProgress();
        ServiceUtils.showSessionExpiredDialog();
    }

    @Override
    public void onSuccess(T ret) {
        this.hideProgress();
    }

    @Override
    public void onError(int code, String msg) {
       this.hideProgress();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        this.hideProgress();
        // The application context lets the toast show without an Activity.
        Toast.makeText(JanePlusApplication.getAppContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        this.hideProgress();
        Toast.makeText(JanePlusApplication.getAppContext(), "请先连接网络", Toast.LENGTH_SHORT).show();
    }

    public void hideProgress(){

    }
}
