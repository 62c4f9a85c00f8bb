/*
 * Adds Facebook login and link sharing to FacebookBlog using the Facebook SDK. The constructor
 * initializes the SDK and creates one CallbackManager that both login and shareLink register with.
 * The host must therefore forward activity results through onActivityResult for any callback to
 * fire. login stores the token, user id and expiry, then fetches the profile name and link before
 * reporting through BindFacebookCallbackV2. shareLink reports those same stored values on success,
 * and failures set the inherited state code before calling onFailure.
 */
package cn.garmevio.myShare;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.blogcore.FacebookBlog;
import cn.garmevio.blogcore.Tools;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFacebookBlog extends FacebookBlog{
    protected String userName2;
    public AccessToken accessToken2;
    protected String userId2;
    /**
     * Expiry in seconds, computed as the SDK Date's milliseconds divided by 1000.
     */
    protected long expireTime2;
    protected String profileLink;
    protected String token;
    private CallbackManager callbackManager;
    /**
     * Receiver of the login result, replaced on each login call.
     */
    private BindFacebookCallbackV2 callback2;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Dialog shown while the profile request runs. It is dismissed and nulled on completion,
     * cancel or error.
     */
    private Dialog loadingDialog;

    public CustomFacebookBlog(Context con) {
        super(con);
        context = con;
        // The SDK is initialized before CallbackManager is created. The cast in login and
        // shareLink requires con to be an Activity.
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
    }

    public void login(BindFacebookCallbackV2 callback2, final Dialog dialog){
        this.callback2 = callback2;
        // If the Facebook app package is missing, login fails at once with state 20496 and never
        // reaches LoginManager.
        if(!Tools.isPackageInstalled(context, "com.facebook.katana")){
            state = 20496;
            if (this.callback2 != null){
                this.callback2.onFailure();
            }
            return;
        }
        // Registered on the shared LoginManager at every call. The anonymous callback captures the
        // dialog argument.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        accessToken2 = loginResult.getAccessToken();
                        token = accessToken2.getToken();
                        userId2 = accessToken2.getUserId();
                        Date date = accessToken2.getExpires();
                        try{
                            // A null expiry throws inside this try, leaving expireTime2 at its
                            // previous value, which is 0 before any login.
                            expireTime2 = date.getTime()/1000;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        //获取用户个人信息
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (dialog == null){
                            ProgressDialog progressDialog = new ProgressDialog(context);
                            loadingDialog = progressDialog;
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage("获取用户信息中...");
                            progressDialog.show();
                        }else {
                            loadingDialog = dialog;
                            loadingDialog.setCancelable(false);
                            loadingDialog.setTitle("获取用户信息中...");
                            loadingDialog.show();
                        }

                        // The request runs asynchronously, and onSuccess2 fires only after it
                        // completes. If no object comes back, name and link keep their earlier
                        // values.
                        GraphRequest request = GraphRequest.newMeRequest(accessToken2, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    try {
                                        if (object.has("link")) {
                                            profileLink = object.getString("link");
                                        }
                                        if (object.has("name")) {
                                            userName2 = object.getString("name");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if(loadingDialog != null && loadingDialog.isShowing()){
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                if (CustomFacebookBlog.this.callback2 != null)
                                {
                                    CustomFacebookBlog.this.callback2.onSuccess2(token, userId2, expireTime2, userName2);
                                }
                            }
                        });
                        Bundle parameters = new Bundle();
                        // Only id, name and link are requested, and only name and link are read
                        // back.
                        parameters.putString("fields", "id,name,link");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        state = 20497;
                        if (CustomFacebookBlog.this.callback2 != null){
                            CustomFacebookBlog.this.callback2.onFailure();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if(loadingDialog != null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        state = 16386;
                        if (CustomFacebookBlog.this.callback2 != null){
                            CustomFacebookBlog.this.callback2.onFailure();
                        }
                    }

                });
        // Asks for read permissions only. The outcome reaches the callback above through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "user_friends"));
    }
    /**
     * 分享
     *
     * @param title    分享标题
     * @param desc     分享描述
     * @param imageUrl 图片URL
     * @param url      分享URL
     */
    public void share(String title, String desc, String imageUrl, String url){
        shareLink(title, desc, imageUrl, url, null);
    }
    /**
     * Empty values are left out of the content. Results go to callbackV2, if any.
     */
    public void shareLink(String title,String desc,String imageUrl,String url, final BindFacebookCallbackV2 callbackV2) {
        // Checked up front so the choice between the dialog and the direct API reflects the SDK
        // state at call time.
        boolean canShowDialog = ShareDialog.canShow(ShareLinkContent.class);
        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent.Builder shareBuilder = new ShareLinkContent.Builder();
        if(!TextUtils.isEmpty(title)) {
            shareBuilder.setContentTitle(title);
        }
        if(!TextUtils.isEmpty(desc)) {
            shareBuilder.setContentDescription(desc);
        }
        if(!TextUtils.isEmpty(url)) {
            shareBuilder.setContentUrl(Uri.parse(url));
        }
        if(!TextUtils.isEmpty(imageUrl)) {
            shareBuilder.setImageUrl(Uri.parse(imageUrl));
        }
        ShareLinkContent shareLinkContent = shareBuilder.build();

        ShareDialog shareDialog = new ShareDialog((Activity)context);
        // One callback instance serves both the dialog path and the ShareApi path.
        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (result.getPostId() != null) {
                    PLog.logVerbose("HelloFacebook", "分享成功");
                }
                if (callbackV2 != null){
                    // Reports the values stored by login. Without a prior login these are null and
                    // 0.
                    callbackV2.onSuccess2(token, userId2, expireTime2, userName2);
                }
            }
            @Override
            public void onCancel() {
                PLog.logVerbose("HelloFacebook", "分享取消");
                state = 20497;
                if (callbackV2 != null){
                    callbackV2.onFailure();
                }
            }
            @Override
            public void onError(FacebookException error) {
                PLog.logVerbose("HelloFacebook", "分享错误" + String.format("Error: %s", error.toString()));
                state = 16386;
                if (callbackV2 != null){
                    callbackV2.onFailure();
                }
            }
        };
        shareDialog.registerCallback(callbackManager, facebookCallback);
        // The dialog is preferred. Without it, a direct post needs a current profile and
        // publish_actions. If either is missing, nothing is shared and no callback runs.
        if (canShowDialog) {
            shareDialog.show(shareLinkContent);
        }else if (profile == null || !hasPublishPermission()) {
        }else {
            ShareApi.share(shareLinkContent, facebookCallback);
        }
    }
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Reads the permissions of the SDK's current token, not the token stored by login.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * onSuccess2 receives the token, user id, expiry in seconds and display name. onFailure
     * carries no detail; the reason stays in state.
     */
    public interface BindFacebookCallbackV2 {
        void onSuccess2(String token, String userId, long expireTime, String name);

        void onFailure();
    }

    /**
     * onActivityResult处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Login and share results reach their registered callbacks only through this call, which
        // the host page makes from its own onActivityResult.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
