/*
 * Binds a QQ account through the Tencent SDK login, then shares or publishes content to QQ and
 * Qzone through the same SDK, reporting outcomes through two caller-supplied listeners.
 * bindQzoneWithMessage starts login, and its listener gathers token, expiry and openid. It then
 * calls fetchUserInfo (which uses fetchOpenId) on a worker thread and posts the outcome back
 * through a Handler to BindQzoneCallback. Each share or publish call replaces the shared
 * uiListener field and hands a Bundle to the SDK; results arrive later in
 * SendQQorQzoneCompletelistener. The host activity must forward its onActivityResult here so the
 * SDK can reach the current uiListener, and failures leave a code in the inherited state field.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QzoneBlog2 extends BaseBlog{
    private String appId = BlogConfig.qqAppId;
    private String appKey = BlogConfig.qqAppKey_1;
    private String redirectUrl = BlogConfig.qqAuthUrl;

    /**
     * Cached openid; fetchOpenId only goes to the network while this is null, so a value from
     * setOpenId or from the login result skips that request.
     */
    protected String openId = null;
    protected String userName;
    protected String expiresIn;

    protected UserInfo userInfo;

    private Tencent tencent;

    private ProgressDialog progressDialog;
    private BindQzoneCallback bindCallback;

    /**
     * Listener of the most recent login, share or publish call; onActivityResult hands SDK results
     * to whichever listener is stored here, so starting a new call before the previous result
     * arrives sends that result to the new listener.
     */
    private IUiListener uiListener;

    /*分享到QQ或QQ空间的结果回调*/
    SendQQorQzoneCompletelistener sendListener;
    /**
     * Must be set before a share or publish call for its result to be reported; while it is null
     * the listeners drop the result and only the error Toast is shown.
     */
    public void setSendListener(SendQQorQzoneCompletelistener listener){
        this.sendListener = listener;
    }

    public void setOpenId(String open){
        openId = open;
    }
    public interface SendQQorQzoneCompletelistener{
        /**
         * status is 1001 when the SDK reports ret 0 and a context exists, 1002 on cancel, and 1003
         * on error, a missing ret or any other ret.
         */
        void onResult(int status);
    }
    public interface SendQzoneListener {
    }

    public interface BindQzoneCallback
    {
        void onFailure();
        /**
         * onSuccess is only called when token, expiry, openid and user name are all non-empty.
         */
        void onSuccess(String accessToken, String expiresIn, String openId, String userName);
    }

    public class Album {
    }

    public boolean showProgress = true;
    //为false时绑定过程中不显示进度框
    public QzoneBlog2(Context context) {
        super(context);
        // Copied into the status of every UserInfo built by fetchUserInfo.
        type = 16;
        // The SDK instance is created once per object from appId; bindQzoneWithMessage fails with
        // state 16386 if it is null.
        this.tencent = Tencent.createInstance(appId, this.context);
    }

    public void bindQzone(BindQzoneCallback callback){
        // Same flow as bindQzoneWithMessage with the default progress message.
        bindQzoneWithMessage("绑定QQ空间中...", callback);
    }

    public void bindQzoneWithMessage(String msg, BindQzoneCallback callback)
    {
        // Kept in a field because the login listener and postBindFailure read it later, after this
        // method has returned.
        bindCallback = callback;

        // Without the QQ app installed the bind fails at once with state 20496 and no login is
        // attempted.
        if(!Tools.isPackageInstalled(context, "com.tencent.mobileqq"))
        {

            state = 20496;
            if(bindCallback != null)
            {
                bindCallback.onFailure();
            }
            return;
        }
        // 调用统一登录接口：login(activity,scope,listener)
        if(tencent != null)
        {
            if(showProgress){
                // Dismisses a dialog left from an earlier bind before showing a new one, so only
                // one dialog is tracked.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = ProgressDialog.show(context, "", msg);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            uiListener = null;
            // Every outcome of the login dismisses the dialog when showProgress is set and ends in
            // a single onSuccess or onFailure call.
            uiListener = new IUiListener(){

                @Override
                public void onCancel() {
                    if(showProgress){
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    state = 20497;
                    if(bindCallback != null)
                    {
                        bindCallback.onFailure();
                    }
                }

                @Override
                public void onComplete(final Object response) {
                    // The Handler binds to the Looper of the thread delivering onComplete, so the
                    // result runnable runs back on that thread while the network work below runs
                    // on the worker thread.
                    final Handler handler = new Handler();
                    Thread t = new Thread() {
                        public void run() {
                            try
                            {
                                // Prefers the values the SDK instance already holds. If any is
                                // empty or the expiry is not positive, access_token, expires_in
                                // and openid are read from the response JSON, and a missing key
                                // throws JSONException and fails the bind.
                                if(tencent.getAccessToken() != null && tencent.getAccessToken().length() > 0
                                        && tencent.getOpenId() != null && tencent.getOpenId().length() > 0
                                        && tencent.getExpiresIn() > 0)
                                {
                                    accessToken = tencent.getAccessToken();
                                    expiresIn = tencent.getExpiresIn() + "";
                                    openId = tencent.getOpenId();
                                }
                                else {
                                    JSONObject jo = (JSONObject)response;
                                    accessToken = jo.getString("access_token");
                                    expiresIn = jo.getString("expires_in");
                                    openId = jo.getString("openid");

                                }

                                // openId is already set at this point, so fetchOpenId inside
                                // fetchUserInfo returns it without a request; a null result still
                                // lets the bind succeed with the user name "qzone".
                                userInfo = fetchUserInfo();
                                if(userInfo != null){
                                    userName = userInfo.name;
                                }
                                else{
                                    userName = "qzone";
                                }
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // All four values must be non-empty and a callback
                                        // registered; for example, an empty expires_in string from
                                        // the response leads to state 16386 and onFailure.
                                        if(accessToken != null && accessToken.length() > 0
                                                && expiresIn != null && expiresIn.length() > 0
                                                && openId != null && openId.length() > 0
                                                && userName != null && userName.length() > 0
                                                && bindCallback != null)
                                        {
                                            // Writing the values back keeps the SDK instance in
                                            // step with what is reported, including values that
                                            // came from the response JSON.
                                            tencent.setOpenId(openId);
                                            tencent.setAccessToken(accessToken, expiresIn + "");
                                            bindCallback.onSuccess(accessToken, expiresIn, openId, userName);
                                        }
                                        else
                                        {
                                            state = 16386;
                                            if(bindCallback != null)
                                            {
                                                bindCallback.onFailure();
                                            }
                                        }
                                    }
                                });
                            }
                            catch(JSONException e){
                                e.printStackTrace();
                                postBindFailure(handler);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                postBindFailure(handler);
                            }
                            finally {
                                // Runs after the result runnable has been posted, whether the work
                                // finished or threw.
                                if(showProgress){
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                }
                            }
                        }
                    };
                    t.start();
                }

                @Override
                public void onError(UiError e) {
                    if(showProgress){
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    state = 16386;
                    if(bindCallback != null)
                    {
                        bindCallback.onFailure();
                    }
                }

            };
            // The login result comes back through onActivityResult into uiListener, and the
            // context must be an Activity or the cast throws ClassCastException.
            tencent.login((Activity)context, "get_simple_userinfo,get_user_info,list_album,add_album,upload_pic,add_topic", uiListener);
        }
        else
        {
            state = 16386;
            if(bindCallback != null)
            {
                bindCallback.onFailure();
            }
        }
    }

    /**
     * Returns the cached openId, or asks the /oauth2.0/me endpoint for it with the given token and
     * caches the answer. The body wraps JSON in parentheses: callback( {"openid":"X"} ); yields
     * {"openid":"X"}, taken between the first '(' and the last ')'. A ret key marks an error
     * mapped by mapErrorCode; an empty body, a missing bracket or a parse error give state 16386
     * and null.
     */
    protected String fetchOpenId(String accessToken)
    {
        if(openId == null)
        {
            // The host goes through APIConfig.host, and the token is URL-encoded as a query value.
            String url = cn.garmevio.apiManage.APIConfig.host("https://graph.qq.com") + "/oauth2.0/me?access_token=" + urlEncode(accessToken);

            String rsp = Tools.bodyToString(netCore.requestBytes(url));
            if(rsp != null && rsp.length() > 0)
            {
                int start = rsp.indexOf('(');
                int end = rsp.lastIndexOf(')');
                if(rsp.length() > 13 && start >= 0 && end > 0)
                {
                    //取括号之间的JSON
                    rsp = rsp.substring(start + 1, end);
                    try
                    {
                        JSONObject jsonObj = (JSONObject)new JSONTokener(rsp).nextValue();
                        if(jsonObj.has("ret"))//返回结果有错
                        {
                            int error = jsonObj.getInt("ret");
                            state = mapErrorCode(error);
                            return null;
                        }
                        else
                        {
                            this.openId = jsonObj.getString("openid");
                            return openId;
                        }
                    }
                    catch(Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else
        {
            return openId;
        }
        state = 16386;
        return null;
    }

    /**
     * Folds the service's ret codes into state values: -23, 100007 and 100013 to 100016 give
     * 20488, and every other code, unknown ones included, gives 16386.
     */
    protected int mapErrorCode(int error)
    {
        int newError;

        switch (error) {
            case -23:
            case 100007:
            case 100013:
            case 100014:
            case 100015:
            case 100016:
                newError = 20488;
                break;
            default:
                newError = 16386;
                break;
        }
        return newError;
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    /**
     * Used from the worker thread's catch blocks so that the state change and onFailure happen on
     * the handler thread, as on the success path.
     */
    private void postBindFailure(Handler handler)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = 16386;
                if(bindCallback != null)
                {
                    bindCallback.onFailure();
                }
            }
        });
    }

    /**
     * Blocking network call, which is why the bind flow runs it on a worker thread. The openid
     * parameter comes from fetchOpenId, which may make its own request first. ret 0 builds a
     * UserInfo from nickname and the two figure URL fields with an empty id; a non-zero ret maps
     * through mapErrorCode and returns null.
     */
    public UserInfo fetchUserInfo(){
        String url = cn.garmevio.apiManage.APIConfig.host("https://graph.qq.com") + "/user/get_user_info?access_token=" + urlEncode(getAccessToken())
                + "&oauth_consumer_key=" +  urlEncode(appId)
                + "&openid=" + urlEncode(fetchOpenId(getAccessToken()));

        String rsp = Tools.bodyToString(netCore.requestBytes(url));
        if(rsp != null && !rsp.equals("")){
            try {
                JSONTokener jsonParser = new JSONTokener(rsp);
                JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                // getInt throws when ret is absent, and the catch below turns that into state
                // 16386.
                if(jsonObj.getInt("ret") != 0){
                    int error = jsonObj.getInt("ret");
                    state = mapErrorCode(error);//各种错误信息的转换
                    return null;
                }
                else{
                    UserInfo info = new UserInfo();
                    info.id = "";
                    info.name = jsonObj.getString("nickname");
                    info.avatarUrl = jsonObj.getString("figureurl_2");
                    info.email = jsonObj.getString("figureurl_qq_2");
                    info.status = type;
                    return info;
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
        state = 16386;
        return null;
    }

    /**
     * Returns false with state 20496 when QQ is missing. true only means the request was handed to
     * the SDK; the outcome arrives later through sendListener.
     */
    public boolean shareToQzone(String text, String imgUrl, String sName, String surl){
        if(!Tools.isPackageInstalled(context, "com.tencent.mobileqq"))
        {
            state = 20496;
            return false;
        }

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // 标题：来自xx的分享
        if(sName!=null && sName.length()>0)
            params.putString("title", "来自" + sName + "的分享");
        else
            params.putString("title", " ");
        // Without a target URL the image URL doubles as the link; for example, an empty surl with
        // imgUrl X sends targetUrl X.
        params.putString("summary", text);
        if(surl!=null && surl.length()>0)
            params.putString("targetUrl", surl);
        else
            params.putString("targetUrl", imgUrl);
        // imageUrl is always a one-element list, holding imgUrl even when it is null or empty.
        ArrayList<String> images = new ArrayList<String>();
        images.add(imgUrl);
        params.putStringArrayList("imageUrl", images);

        uiListener = null;
        // ret stays -1 when the reply has no ret, so such a reply reports 1003; a null context
        // also turns a ret of 0 into 1003.
        uiListener = new IUiListener(){

            @Override
            public void onCancel() {
                if(sendListener!=null)
                sendListener.onResult(1002);
            }

            @Override
            public void onComplete(Object result) {
                JSONObject response = (JSONObject)result;
                int ret = -1;
                try {
                    ret = response.getInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(ret == 0 && context!=null)
                {
                    if(sendListener!=null)
                        sendListener.onResult(1001);
                }
                else{
                    if(sendListener!=null)
                        sendListener.onResult(1003);
                }
            }

            @Override
            public void onError(UiError error) {
                if(context!=null)
                {

                    // Shows the SDK's error message and detail in a long Toast when a context
                    // exists, then reports 1003.
                    String msg = "errorMsg:" + error.errorMessage + "errorDetail:" + error.errorDetail;

                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                if(sendListener!=null)
                    sendListener.onResult(1003);
            }
        };
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here.
        tencent.shareToQzone((Activity)context, params, uiListener);
        return true;
    }

    /**
     * Like shareToQzone, but a link is required: a null or empty surl returns false with state
     * 20501. sName is used as the title unchanged rather than wrapped in the share phrase.
     */
    public boolean shareLinkToQzone(String text, String imgUrl, String sName, String surl)
    {
        if(!Tools.isPackageInstalled(context, "com.tencent.mobileqq"))
        {
            state = 20496;
            return false;
        }
        if(surl == null || surl.length() <= 0)
        {
            state = 20501;
            return false;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        if(sName!=null && sName.length()>0)
            params.putString("title", sName);
        else
            params.putString("title", " ");
        params.putString("summary", text);
        params.putString("targetUrl", surl);
        ArrayList<String> images = new ArrayList<String>();
        images.add(imgUrl);
        params.putStringArrayList("imageUrl", images);


        uiListener = null;
        // Same result mapping as the listener in shareToQzone.
        uiListener = new IUiListener(){

            @Override
            public void onCancel() {
                if(sendListener!=null)
                    sendListener.onResult(1002);
            }

            @Override
            public void onComplete(Object result) {
                JSONObject response = (JSONObject)result;
                int ret = -1;
                try {
                    ret = response.getInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(ret == 0 && context!=null)
                {
                    if(sendListener!=null)
                        sendListener.onResult(1001);
                }
                else{
                    if(sendListener!=null)
                        sendListener.onResult(1003);
                }
            }

            @Override
            public void onError(UiError error) {
                if(context!=null)
                {

                    String msg = "errorMsg:" + error.errorMessage + "errorDetail:" + error.errorDetail;

                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                if(sendListener!=null)
                    sendListener.onResult(1003);
            }
        };
        tencent.shareToQzone((Activity)context, params, uiListener);
        return true;
    }

    /**
     * Publishes text, one local image or one local video to Qzone. path is the text itself for
     * type 0 and a file path for types 1 and 2. The parameter type hides the inherited field of
     * the same name.
     */
    public boolean publishToQzone(int type, String path)//传入参数是类型+地址
    {
        if(!Tools.isPackageInstalled(context, "com.tencent.mobileqq"))
        {
            state = 20496;
            return false;
        }
        if(path == null || path.length() <= 0)
        {
            state = 20483;
            return false;
        }
        final Bundle params = new Bundle();
        // Image and video paths must exist as files, otherwise state 20500 or 20502 is set and
        // false is returned; any other type value leaves the bundle empty and the SDK call still
        // goes ahead.
        switch(type)
        {
            case 0://文字
                params.putInt("req_type", 3);
                params.putString("summary", path);
                break;
            case 1://图片
                if(!(new File(path)).exists())
                {
                    state = 20500;
                    return false;
                }
                params.putInt("req_type", 3);
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(path);
                params.putStringArrayList("imageUrl", imageUrls);
                break;
            case 2://本地视频
                if(!(new File(path)).exists())
                {
                    state = 20502;
                    return false;
                }
                // Video uses req_type 4 with a videoPath string, whereas text and image use
                // req_type 3.
                params.putInt("req_type", 4);
                params.putString("videoPath", path);
                break;
        }
        uiListener = null;
        // Same result mapping as the listener in shareToQzone.
        uiListener = new IUiListener(){

            @Override
            public void onCancel() {
                if(sendListener!=null)
                    sendListener.onResult(1002);
            }

            @Override
            public void onComplete(Object result) {
                JSONObject response = (JSONObject)result;
                int ret = -1;
                try {
                    ret = response.getInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(ret == 0 && context!=null)
                {
                    if(sendListener!=null)
                        sendListener.onResult(1001);
                }
                else{
                    if(sendListener!=null)
                        sendListener.onResult(1003);
                }
            }

            @Override
            public void onError(UiError error) {
                if(context!=null)
                {

                    String msg = "errorMsg:" + error.errorMessage + "errorDetail:" + error.errorDetail;

                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                if(sendListener!=null)
                    sendListener.onResult(1003);
            }
        };
        tencent.publishToQzone((Activity)context, params, uiListener);
        return true;
    }

    /**
     * Shares a link card to a QQ chat. Unlike the Qzone calls, imageUrl is a single string and is
     * left out entirely when null or empty, while title, summary and targetUrl are passed as
     * given.
     */
    public boolean shareToQQ(String imageUrl, String title, String content, String targetUrl){
        if(!Tools.isPackageInstalled(context, "com.tencent.mobileqq"))
        {
            state = 20496;
            return false;
        }
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", targetUrl);
        if(imageUrl != null && imageUrl.length() > 0)
        {
            params.putString("imageUrl", imageUrl);
        }
        uiListener = null;
        uiListener = new IUiListener(){

            @Override
            public void onCancel() {
                if(sendListener!=null)
                    sendListener.onResult(1002);
            }

            @Override
            public void onComplete(Object result) {
                JSONObject response = (JSONObject)result;
                int ret = -1;
                try {
                    ret = response.getInt("ret");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(ret == 0 && context!=null)
                {
                    if(sendListener!=null)
                        sendListener.onResult(1001);
                }
                else{
                    if(sendListener!=null)
                        sendListener.onResult(1003);
                }
            }

            @Override
            public void onError(UiError error) {
                if(context!=null)
                {
                    String msg = "errorMsg:" + error.errorMessage + "errorDetail:" + error.errorDetail;
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                if(sendListener!=null)
                    sendListener.onResult(1003);
            }
        };
        tencent.shareToQQ((Activity)context, params, uiListener);
        return true;
    }


    /**
     * Must be called from the host activity's onActivityResult. Only request codes 10103, 10104
     * and 11101 are forwarded to the SDK together with the current uiListener; any other code is
     * ignored.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent intent)
    {
        // 把QQ返回的结果交给当前监听器
        switch(requestCode)
        {
            case 10103:
            case 10104:
            case 11101:
                Tencent.onActivityResultData(requestCode, resultCode, intent, uiListener);
                break;
            default:
                break;
        }
    }
}
