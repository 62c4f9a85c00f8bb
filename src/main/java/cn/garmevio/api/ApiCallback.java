/*
 * Turns a Retrofit string response into ReqCallbackHost notifications. RespInfoWrapper unwraps the
 * body, and wrapper code 205 cancels. Otherwise the inner data is read once as BaseRespInfo for
 * its return code; on retCode 0 it is read again into the caller's class through parseRespInfo.
 * Transport failures go to notifyFailure, and the parse errors it catches become notifyError(-1,
 * "parse data error!").
 */
package cn.garmevio.api;

import cn.garmevio.api.listener.ReqCallbackHost;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T extends BaseRespInfo> implements Callback<String> {

    private final ReqCallbackHost callbackHost;
    private final Class<T> respClass;
    private Gson gson;

    public ApiCallback(ReqCallbackHost callbackHost, Class<T> clazz) {
        this.callbackHost = callbackHost;
        this.respClass = clazz;
        this.gson = new Gson();
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // A null or empty body makes parse return null, which ends in notifyError(-1) below.
        RespInfoWrapper wrapper = RespInfoWrapper.parse(response.body());

        if (wrapper != null) {
            // The wrapper code may come from clientCode, which overrides code; 205 leads only to
            // notifyCancel and no other notification.
            if (205 == wrapper.getCode()) {
                callbackHost.notifyCancel();
            } else {
                String data = wrapper.getData();
                BaseRespInfo baseRespInfo;
                try {
                    // This first parse reads only the common fields, to get retCode before the
                    // typed parse.
                    baseRespInfo = gson.fromJson(data, BaseRespInfo.class);
                } catch (JsonParseException e) {
                    baseRespInfo = null;
                }
                if (baseRespInfo == null) {
                    callbackHost.notifyError(-1, "parse data error!");
                    return;
                }
                int retCode = baseRespInfo.getRetCode();
                if (retCode == 0) {
                    try {
                        BaseRespInfo ret = parseRespInfo(data, respClass);
                        if (ret != null) {
                            callbackHost.notifySuccess(ret);
                        } else {
                            callbackHost.notifyError(-1, "parse data error!");
                        }
                    } catch (JSONException e) {
                        callbackHost.notifyError(-1, "parse data error!");
                    }
                } else {
                    // A non-zero retCode is passed through with the server's message.
                    callbackHost.notifyError(retCode, baseRespInfo.getRetMsg());
                }
            }
        } else {
            callbackHost.notifyError(-1, "parse data error!");
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        String s = t.getMessage();
        if (null != this.callbackHost) {
            this.callbackHost.notifyFailure(call, t);
        }
    }

    public <T extends BaseRespInfo> T parseRespInfo(String result, Class<? extends BaseRespInfo> clazz) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        try {
            String data = jsonObject.getJSONObject("ret_data").toString();

            BaseRespInfo respInfo = gson.fromJson(data, clazz);
            respInfo.setRetCode(jsonObject.getInt("ret_code"));
            respInfo.setRetMsg(jsonObject.getString("ret_msg"));
            respInfo.setRetNotice(jsonObject.getString("ret_notice"));
            return (T) respInfo;
        } catch (Exception e) {

            return (T) gson.fromJson(result, clazz);
        }
    }
}
