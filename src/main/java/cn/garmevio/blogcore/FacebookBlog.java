/*
 * Looks up the Facebook user behind the held access token, and reports bind and share outcomes
 * through callbacks. The constructor sets `type` to 32 and initialises the Facebook SDK and a
 * callback manager. `getUserInfo` queries the Graph `/me` endpoint, maps an error object's code
 * through `mapErrorCode`, and otherwise builds a `UserInfo` that carries the user's name in its
 * `token` field and profile link in `avatarUrl`. `BindResultTask` runs that lookup off the main
 * thread, copies id and name onto the blog, then posts back to dismiss the dialog and call the
 * bind callback. `ShareCallback` turns SDK share outcomes into numeric results: 0 for success, 1
 * for cancel, 2 for error.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.json.JSONTokener;
import android.os.Handler;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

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
    /**
     * Package-private so `BindResultTask` can write it directly. It is also set by `getUserInfo`
     * from the reply's `id`.
     */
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

    /**
     * The SDK is initialised with the application context before the callback manager is created
     * from its factory.
     */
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
        // The host goes through `APIConfig.host`, and the current access token is appended to the
        // query without encoding.
        String getUserInfoUrl = cn.garmevio.apiManage.APIConfig.host("https://graph.facebook.com") + "/me?access_token=";
        getUserInfoUrl = getUserInfoUrl + getAccessToken();

        String json = Tools.bodyToString(netCore.requestBytes(getUserInfoUrl));
        // A null or empty body skips parsing and ends in the generic state 16386.
        if (json != null && !json.equals("")) {
            try {
                JSONObject data = (JSONObject) new JSONTokener(json).nextValue();

                // Graph API failures come back as an `error` object whose numeric `code` picks the
                // state.
                if (data.has("error")) {
                    JSONObject currentJsonObject = data.getJSONObject("error");
                    state = mapErrorCode(currentJsonObject.getInt("code"));
                    return null;
                }
                UserInfo info = new UserInfo();
                info.status = type;
                info.id = data.getString("id");
                setUserId(data.getString("id"));
                // The `token` field carries the display name, which `BindResultTask` later reads
                // back as `userName`.
                info.token = data.getString("name");
                info.avatarUrl = data.getString("link");
                return info;
            } catch (Throwable e) {
                // Parse errors are only logged. Execution continues to the generic failure state
                // below.
                Log.e("FacebookBlog", "JsonException", e);
            }
        }
        state = 16386;
        return null;
    }

    /**
     * Translates Graph error codes into state values. For example, 2500 gives 16385, 506 gives
     * 20489, 21315 gives 20488, and anything else gives 16386.
     */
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


    /**
     * Same flow as the Douban task, but without a token exchange step. Success needs a non-empty
     * token, user id and name, but no expiry.
     */
    static class BindResultTask implements Runnable {
        FacebookBlog blog;
        Handler handler;


        @Override
        public void run() {
            //获取最新的用户信息
            UserInfo info = blog.getUserInfo();
            // On a failed lookup the fields keep their earlier values, so the check below can
            // still pass if they were filled before.
            if(info != null){
                blog.userId = info.id;
                blog.userName = info.token;
            }
            //切换到主线程
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (blog.dialog != null) {
                        blog.dialog.dismiss();
                        blog.dialog = null;
                    }
                    if (blog.accessToken != null && blog.accessToken.length() > 0
                            && blog.userId != null && blog.userId.length() > 0
                            && blog.userName != null && blog.userName.length() > 0
                            && blog.callback != null) {
                        blog.callback.onBindSuccess(blog.accessToken, blog.userId, blog.userName);
                    }
                    else {
                        // Any missing value marks the bind as failed with state 16386, even when
                        // no callback is registered.
                        blog.state = 16386;
                        if(blog.callback != null) {
                            blog.callback.onBindFailed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Each outcome is forwarded only if `callback` is set; otherwise it is dropped silently.
     */
    static class ShareCallback implements FacebookCallback<Sharer.Result> {
        FacebookBlog.FaceBookSendCompleteCallback callback;
        @Override
        public void onSuccess(Sharer.Result result) {
            handleResult(result);
        }

        @Override
        public void onCancel() {
            if(callback != null) {
                callback.onSendComplete(1, null);
            }
        }

        @Override
        public void onError(FacebookException e) {
            if(callback != null) {
                // The error message passed on is the exception's `toString`.
                callback.onSendComplete(2, e.toString());
            }
        }

        /**
         * Ignores the contents of the result and reports success as code 0.
         */
        public void handleResult(Sharer.Result result){
            if(callback != null) {
                callback.onSendComplete(0, null);
            }
        }
    }
}
