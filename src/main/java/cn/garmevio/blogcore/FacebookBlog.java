package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * facebook分享
 */

public class FacebookBlog extends BaseBlog {

    //注册开发者，创建应用，获取app_id，redirect url等信息
    private String appId = BlogConfig.facebookAppId;

    //app_secret信息
    private String appSecret = BlogConfig.facebookAppSecret;;

    //回调页的地址
    private String redirectUri=BlogConfig.facebookRedirectUrl;

    protected String userName;
    String userId;

    public interface FaceBookSendCompleteCallback
    {
        public void onSendComplete(int result, String message);
    }

    public interface BindFacebookCallback
    {
        public void onBindSuccess(String accessToken,String uid, String name);

        public void onBindFailed();
    }

    BindFacebookCallback callback;
    ProgressDialog dialog;

    private CallbackManager callbackManager;

    public FacebookBlog(Context context)
    {
        super(context);
        type = 32;
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    public void setUserId(String id){
        userId = id;
    }

    public UserInfo getUserInfo()
    {
        String getUserInfoUrl = cn.garmevio.apiManage.APIConfig.host("https://graph.facebook.com") + "/me?access_token=";
        getUserInfoUrl = getUserInfoUrl + getAccessToken();

        String json = Tools.bodyToString(netCore.requestBytes(getUserInfoUrl));
        if (json != null && !json.equals("")) {
            try {
                JSONObject data = (JSONObject) new JSONTokener(json).nextValue();

                if (data.has("error")) {
                    JSONObject currentJsonObject = data.getJSONObject("error");
                    state = mapErrorCode(currentJsonObject.getInt("code"));
                    return null;
                }
                UserInfo info = new UserInfo();
                info.status = type;
                info.id = data.getString("id");
                setUserId(data.getString("id"));
                info.token = data.getString("name");
                info.avatarUrl = data.getString("link");
                return info;
            } catch (Throwable e) {
                Log.e("FacebookBlog", "JsonException", e);
            }
        }
        state = 16386;
        return null;
    }

    public int mapErrorCode(int code){
        int state;
        switch (code){
            case 2500:
                state = 16385;
                break;
            case 506:
                state = 20489;
                break;
            case 190:
            case 21314:
            case 21315:
            case 21317:
            case 21332:
                state = 20488;
                break;
            default:
                state = 16386;
        }
        return state;
    }

}
