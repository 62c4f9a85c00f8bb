/*
 * Binds a Weibo account and shares text or images to it through the Weibo SDK, keeping the token,
 * uid and names in fields shared with BaseBlog. authorize starts client SSO and, on success,
 * fetches the uid and profile on a worker thread before reporting to BindSinaCallback on the
 * thread that created the Handler. A second bind path enters through onActivityResult, which
 * restores a code or token from the result extras and exchanges a code for a token before loading
 * the profile. Failures set the inherited state to a numeric code and call onBindFailed. context
 * must be an Activity, since SSO and sending cast it, and results arrive only if the host forwards
 * onActivityResult here.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.utils.MakeBmp;
import cn.garmevio.utils.NetWorkUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SinaBlog extends BaseBlog {
	public interface BindSinaCallback
	{
		public void onBindSuccess(String accessToken, String expiresIn, String uid, String name, String screen_name);

		public void onBindFailed();
	}
	public interface SendSinaResponse
	{
		public void onSendResult(boolean is_success, int error_code);
	}

	protected String uid;
	protected String screenName;
	protected String expiresIn;
	/**
	 * Authorization code taken from activity-result extras; when non-empty, the bind path in
	 * onActivityResult exchanges it for a token.
	 */
	protected String code;
	protected String userName;

	/**
	 * Credentials read from BlogConfig when the object is built; appKey is also passed to the
	 * share SDK and the profile request.
	 */
	private String appKey = BlogConfig.SINA_APP_KEY;
    private String appSecret = BlogConfig.SINA_APP_SECRET;
    private String redirectUri = BlogConfig.SINA_REDIRECT_URI;
    
    /**
     * Set by authorize and read later by the asynchronous SSO and activity-result paths, so it
     * must be set before those results arrive.
     */
    BindSinaCallback bindCallback;
    /**
     * Shown during the background profile fetch and dismissed on the posting thread when it ends;
     * any earlier dialog is dismissed first so only one is held.
     */
    ProgressDialog progressDialog;
    /**
     * Non-null only while an SSO authorization is pending; onActivityResult passes unmatched
     * results to it, and every listener outcome clears it.
     */
    private SsoHandler ssoHandler;
    /**
     * Created on the first share and reused by later shares.
     */
    private IWeiboShareAPI weiboApi = null;
    /**
     * Receives share results that onActivityResult gets with request code 0x7e0.
     */
    private SendSinaResponse responseListener;
    /**
     * When false, binding runs without a progress dialog.
     */
    public boolean showProgress = true;

    public void setUid(String uid)
    {
		this.uid = uid;
	}
    public String getUid()
    {
		return uid;
	}
    public void setCode(String code)
    {
        this.code = code;
    }
    public void setResponseListener(SendSinaResponse listener)
    {
    	responseListener = null;
    	responseListener = listener;
    }
    
    /**
     * Returns true only when context is set and the com.sina.weibo package is installed with
     * version code 498 or higher; a missing package is logged and gives false.
     */
    public boolean isSsoSupported()
    {
    	boolean is_ok = false;
        if(context != null)
		{
			try 
			{
				PackageInfo pi = context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
				if(pi.versionCode >= 498)
				{
					is_ok = true;
				}
			}catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
        
        return is_ok;
    }
    
    /**
     * Fails at once through onBindFailed, with state set, when the network is down, appKey is
     * empty or SSO is unsupported. The callback is stored before any check so results that arrive
     * later through onActivityResult can reach it.
     */
    public void authorize(BindSinaCallback callback)
    {
        bindCallback = callback;

        if(NetWorkUtils.isNetworkAvailable(context) && appKey != null && appKey.length() > 0)
        {
        	if(isSsoSupported() == false)
        	{
        		state = 20496;
        		if(bindCallback != null)
        		{
        			bindCallback.onBindFailed();
        		}
        	}
        	else
        	{
	        	AuthInfo authInfo = new AuthInfo(context, appKey, redirectUri, null);
	        	// The SSO result returns through onActivityResult, whose last branch passes it to
	        	// this handler.
	        	ssoHandler = new SsoHandler((Activity) context, authInfo);
	        	ssoHandler.authorizeClientSso(new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException e)
					{
						state = 16386;
			        	ssoHandler = null;
			        	if(bindCallback != null)
			        	{
			                bindCallback.onBindFailed();
			            }
					}

					@Override
					public void onComplete(Bundle bundle)
					{
						// Cleared first so later activity results are not passed to a finished SSO
						// flow.
						ssoHandler = null;
						// A null bundle, or no stored callback, ends here with no callback and no
						// state change.
						if(bundle != null)
						{
							if(bindCallback != null)
							{
					        	if(showProgress)
					        	{
					    	        if(progressDialog != null)
					    	        {
					    	        	progressDialog.dismiss();
					    	        	progressDialog = null;
					    	        }
					    	        
					    	        progressDialog = new ProgressDialog(context);
					    	        progressDialog.setCancelable(false);
					    	        progressDialog.setMessage("绑定中...");
					    	        progressDialog.show();
					        	}
								accessToken = bundle.getString("access_token");
								expiresIn = bundle.getString("expires_in");
								// Created on the calling thread so the result posts back to it;
								// the fetch runs on a new thread because the network calls block.
								final Handler handler = new Handler();
					            new Thread() {

					                @Override
					                public void run() {
					                    // Fills uid, userName and screenName; any value that
					                    // cannot be loaded keeps whatever it held before.
					                    fetchUserInfo(accessToken, expiresIn);
					                    handler.post(new Runnable() {
					                        @Override
					                        public void run() {
					                        	if(showProgress && progressDialog != null)
					                        	{
					            	                progressDialog.dismiss();
					            	                progressDialog = null;
					                        	}
					                        	
					                            // Success needs all five values non-empty; for
					                            // example, a profile lookup that fails leaves
					                            // userName at its earlier value, null on a first
					                            // bind, so failure is reported.
					                            if (accessToken != null && accessToken.length() > 0
					                            		&& expiresIn != null && expiresIn.length() > 0
					                                    && uid != null && uid.length() > 0
					                                    && userName != null && userName.length() > 0
					                                    && screenName != null && screenName.length() > 0
					                                    && bindCallback != null)
					                            	{
					                            	bindCallback.onBindSuccess(accessToken, expiresIn,
					                            			uid, userName, screenName);
					                            } else {
					                                state = 16386;
										        	if(bindCallback != null)
										        	{
										                bindCallback.onBindFailed();
										            }
					                            }
					                        }
					                    });
					                }
					            }.start();
							}
						}
					}

					@Override
					public void onCancel()
					{
						state = 20497;
			        	ssoHandler = null;
			        	if(bindCallback != null)
			        	{
			                bindCallback.onBindFailed();
			            }
					}
				});
        	}
        }
        else
        {
        	state = 16386;
        	if(bindCallback != null)
        	{
                bindCallback.onBindFailed();
            }
        }
    }
    
    /**
     * type 1 is copied into UserInfo.status by getUserInfo and compared with the _BLOG_TYPE_ extra
     * in onActivityResult.
     */
    public SinaBlog(Context context)
    {
        super(context);
        type = 1;
    }

    /**
     * Does nothing when either argument is null; JSON errors are logged and swallowed, so callers
     * see only the fields that were set.
     */
    public void fetchUserInfo(String accessToken, String expiresIn)
    {
        if(accessToken != null && expiresIn != null)
        {
            try
            {
                loadUidAndUserInfo(accessToken, expiresIn);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Gets the uid for the token, then loads the profile with it. A uid response that fails to
     * parse is logged; if uid is still empty afterwards the profile is not requested. The
     * parameter token is used only for the uid request, while getUserInfo reads the token field.
     */
    public void loadUidAndUserInfo(String accessToken, String expiresIn)
            throws JSONException
    {
        String response = requestUid(accessToken);
        if(response != null)
        {
            if(!TextUtils.isEmpty(response))
            {
                try
                {
                    JSONObject json = new JSONObject(response);
                    if(!json.isNull("uid"))
                    {
                        uid = json.getString("uid");
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        if(uid != null && uid.trim().length() > 0)
        {
            UserInfo userinfo = getUserInfo();
            if(userinfo != null)
            {
            	// The names cross over: userName takes UserInfo.nickname, which holds the JSON
            	// name, and screenName takes UserInfo.name, which holds screen_name.
            	userName = userinfo.nickname;
            	screenName = userinfo.name;
            }
        }
    }

    /**
     * Builds a GET on the host that APIConfig.host returns for the Weibo API address, with the
     * token URL-encoded, and returns the body converted by Tools.bodyToString.
     */
    public String requestUid(String accessToken)
    {
        String url;
        url = cn.garmevio.apiManage.APIConfig.host("https://api.weibo.com") + "/2/account/get_uid.json?access_token=" + urlEncode(accessToken);

        return Tools.bodyToString(netCore.requestBytes(url));
    }
    
    /**
     * A non-empty code wins and returns true, leaving the token for exchangeCodeForToken.
     * Otherwise access_token, expires_in and uid are taken directly, and a missing or empty token
     * is cleared and returns false. Null extras return false.
     */
    public boolean restoreAuth(Bundle values)
    {
        if(values != null)
        {
            setCode(values.getString("code"));
            if (code != null && code.length() > 0) {
                return true;
            }else
            {
                setAccessToken(values.getString("access_token"));
                setExpiresIn(values.getString("expires_in"));
                setUid(values.getString("uid"));
                if(accessToken == null || accessToken.equals(""))
                {
                    accessToken = null;
                    return false;
                }
                expiresIn = values.getString("expires_in");
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the users/show profile for the stored token and uid. An error_code in the reply is
     * mapped into state and gives null; an empty body or any parse failure sets state to 16386 and
     * gives null.
     */
    public UserInfo getUserInfo() {
        String url = cn.garmevio.apiManage.APIConfig.host("https://api.weibo.com") + "/2/users/show.json?" + "source=" + urlEncode(appKey) + "&access_token=" + urlEncode(getAccessToken()) + "&uid=" + urlEncode(getUid());
        String res = Tools.bodyToString(netCore.requestBytes(url));
        if(res != null && !res.equals(""))
        {
            try
            {
                JSONObject object = (JSONObject)(new JSONTokener(res)).nextValue();
                if(object.has("error_code"))
                {
                    state = mapErrorCode(object.getInt("error_code"));
                    return null;
                } 
                else
                {
                    UserInfo userinfo = new UserInfo();
                    userinfo.id = object.getString("id");
                    userinfo.name = object.getString("screen_name");
                    userinfo.nickname = object.getString("name");
                    userinfo.avatarUrl = object.getString("profile_image_url");
                    userinfo.status = type;
                    return userinfo;
                }
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
        state = 16386;
        return null;
    }

    /**
     * Several API error codes can share one result, and any code not listed maps to 16386.
     */
    protected int mapErrorCode(int error_code)
    {
        int code = 16386;
        switch(error_code)
        {
        case 20032:
            code = 12289;
            break;

        case 20012:
        case 20013:
            code = 20484;
            break;

        case 20019:
            code = 20489;
            break;

        case 20016:
            code = 20487;
            break;

        case 20021:
        case 20015:
            code = 20485;
            break;

        case 20008:
            code = 20483;
            break;

        case 20005:
            code = 20481;
            break;

        case 20006:
            code = 20482;
            break;

        case 20020:
            code = 20486;
            break;

        case 21315:
        case 21316:
        case 21317:
        case 21332:
        case 21314:
            code = 20488;
            break;
        }
        return code;
    }

    /**
     * Posts the code and app credentials to the OAuth2 token endpoint. On success state becomes
     * 12289 and the token, expiry and uid are stored; an error_code sets state through
     * mapErrorCode; an empty reply or parse error sets 16386. A null or empty code returns false
     * without touching state.
     */
    public boolean exchangeCodeForToken(String code)
    {
        if(code != null && code.length() > 0)
        {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("client_id", urlEncode(appKey));
            params.put("client_secret", urlEncode(appSecret));
            params.put("grant_type", urlEncode("authorization_code"));
            params.put("code", urlEncode(code));
            params.put("redirect_uri", urlEncode(redirectUri));
            String res = Tools.bodyToString(netCore.postForm(cn.garmevio.apiManage.APIConfig.host("https://api.weibo.com") + "/oauth2/access_token", params, null));
            if(res != null && res.length() > 0){
                try
                {
                    JSONObject object = (JSONObject)(new JSONTokener(res)).nextValue();
                    if(object.has("error_code"))
                    {
                        state = mapErrorCode(object.getInt("error_code"));
                        return false;
                    }
                    else
                    {
                    	state = 12289;
                    	setAccessToken(object.getString("access_token"));
                        setExpiresIn(object.getString("expires_in"));
                        setUid(object.getString("uid"));
                        if(accessToken != null && !accessToken.equals(""))
                            expiresIn = object.getString("expires_in");
                        return true;
                    }
                }
                catch(Throwable t)
                {
                    t.printStackTrace();
                }
            }
            state = 16386;
        }
        return false;
    }
	
    /**
     * GIFs are read unchanged; other images are decoded to ARGB_8888 and JPEG-encoded at quality
     * 90. Returns null with state 20500 when the path is empty or the file cannot be decoded, and
     * null with state 20482 when the JPEG cannot be brought under the size limit.
     */
    private byte[] compressImage(String path)
    {
    	byte[] data = null;
    	if(path != null && path.length() > 0)
    	{
    		BitmapFactory.Options opts = new BitmapFactory.Options();
    		// The bounds-only pass reads the MIME type without allocating pixels; a null type
    		// means the file did not decode as an image.
    		opts.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(path, opts);
    		if(opts.outMimeType != null && opts.outMimeType.length() > 0)
    		{
	    		int img_w;
	    		int img_h;
	    		if(opts.outMimeType.equals("image/gif"))
	    		{
	    			data = CommonUtils.readFile(path);
	    		}
	    		else
	    		{
		    		opts.inJustDecodeBounds = false;
		    		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    			Bitmap src = BitmapFactory.decodeFile(path, opts);
	    			if(src != null && !src.isRecycled())
	    			{
			    		// Converted so the encoder and later crops always get ARGB_8888 input.
			    		if(src.getConfig() != Bitmap.Config.ARGB_8888)
			    		{
			    			src = src.copy(Bitmap.Config.ARGB_8888, true);
			    		}
			    		if(src != null && !src.isRecycled())
			    		{
			    			data = ImageUtils.JpgEncode(src, 90);
			    			// The limit is 490 * 1024 = 501760 bytes; a first encode below it is
			    			// returned as is.
			    			if(data == null || data.length >= 490 * 1024)
			    			{
			    				if(data != null)
			    				{
			    					// shrink to 80% per step until the JPEG fits the size limit
			    					boolean is_great = false;
				    				do
				    				{
				    					// Each pass takes 80% of the current size, for example
				    					// 2000x1500 becomes 1600x1200 and then 1280x960, with a
				    					// fresh encode after each.
				    					img_w = (int)((float)src.getWidth() * 0.8f);
				    					img_h = (int)((float)src.getHeight() * 0.8f);
				    					src = MakeBmp.cropAndRotateBitmap(src, img_w, img_h, -1, 0, Bitmap.Config.ARGB_8888);
				    					data = ImageUtils.JpgEncode(src, 90);
				    					if(data != null && data.length < 490 * 1024)
				    					{
				    						is_great = true;
				    						break;
				    					}
				    				}while(data != null);
			    					if(is_great == false)
			    					{
						    			state = 20482;
						    			data = null;
			    					}
			    				}
			    				else
			    				{
					    			state = 20482;
					    			data = null;
			    				}
			    			}
			    		}
			    		else
			    		{
			    			state = 20500;
			    		}
	    			}
	    			else
	    			{
		    			state = 20500;
	    			}
	    		}
    		}
    		else
    		{
    			state = 20500;
    		}
    	}
    	else
    	{
			state = 20500;
    	}
    	return data;
    }
    
	/**
	 * Sends an image-only message; returns true once the request is handed to the client, which
	 * does not mean the share itself succeeded.
	 */
	public boolean shareImage(String path)
	{
		boolean is_continue = true;
		if(isSsoSupported() == false)
    	{
    		state = 20496;
    		is_continue = false;
    	}
		else if(path == null || path.length() <= 0 || !new File(path).exists())
		{
			state = 20500;
			is_continue = false;
		}
		boolean is_ok = false;
		if(is_continue)
		{
			WeiboMessage weiboMessage = new WeiboMessage();
			ImageObject imageObject = new ImageObject();
			imageObject.imagePath = path;
			// GIF paths are sent by path only; other images also carry compressed bytes, and a
			// failed compression stops the share with state already set by compressImage.
			if(Tools.isGifFile(path) == false)
			{
				byte[] data = compressImage(path);
				if(data == null)
				{
					is_continue = false;
				}
				else
				{
					imageObject.imageData = data;
				}
			}
			if(is_continue)
			{
				weiboMessage.mediaObject = imageObject;
				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		    	// The current time in milliseconds serves as the request's transaction id.
		    	request.transaction = String.valueOf(System.currentTimeMillis());
		    	request.message = weiboMessage;
		    	if(weiboApi == null)
		    	{
		    		weiboApi = WeiboShareSDK.createWeiboAPI(context, appKey);
		    	}
		    	// registerApp runs before every send, including on a reused API object.
		    	weiboApi.registerApp();
		    	weiboApi.sendRequest((Activity) context, request);
		    	is_ok = true;
			}
		}
		return is_ok;
	}
	/**
	 * Text is share_text followed directly by topic, for example "Hello" and "#tag#" give
	 * "Hello#tag#". An existing image file is required: a missing or absent path sets state 20500
	 * and nothing is sent.
	 */
	public boolean shareText(String share_text, String topic, String path)
	{
		boolean is_continue = true;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    	String text = "";
    	if(share_text != null && share_text.length() > 0)
    	{
    		text = text + share_text;
    	}
    	if(topic != null && topic.length() > 0)
    	{
    		text = text + topic;
    	}
    	
    	TextObject textObject = new TextObject();
    	textObject.text = text;
    	
    	weiboMessage.textObject = textObject;
    	
    	if(path != null && path.length() > 0 && new File(path).exists())
    	{
			ImageObject imageObject = new ImageObject();
			imageObject.imagePath = path;
			if(Tools.isGifFile(path) == false)
			{
				byte[] data = compressImage(path);
				if(data == null)
				{
					is_continue = false;
				}
				else
				{
					imageObject.imageData = data;
				}
			}
			if(is_continue)
			{
				weiboMessage.mediaObject = imageObject;
			}
    	}
    	else
    	{
			state = 20500;
			is_continue = false;
    	}
    	
		boolean is_ok = false;
    	if(is_continue)
    	{
	    	SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	    	request.transaction = String.valueOf(System.currentTimeMillis());
	    	request.multiMessage = weiboMessage;
	    	if(weiboApi == null)
	    	{
	    		weiboApi = WeiboShareSDK.createWeiboAPI(context, appKey);
	    	}
	    	weiboApi.registerApp();
	    	weiboApi.sendRequest((Activity) context, request);
	    	is_ok = true;
    	}
    	return is_ok;
	}
	
	/**
	 * Dispatches results three ways: a bind result matching bindRequestCode, resultCode 12289 and
	 * a _BLOG_TYPE_ of 1 runs the restore-and-fetch flow; request code 0x7e0 gives a share result
	 * to responseListener; anything else goes to a pending SSO handler.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, int bindRequestCode)
	{
		if(requestCode == bindRequestCode && resultCode == 12289 && data.getIntExtra("_BLOG_TYPE_", 0) == 1)
		{
			if(restoreAuth(data.getExtras()))
			{
	        	if(showProgress)
	        	{
	    	        if(progressDialog != null)
	    	        {
	    	        	progressDialog.dismiss();
	    	        	progressDialog = null;
	    	        }
	    	        
	    	        progressDialog = new ProgressDialog(context);
	    	        progressDialog.setCancelable(false);
	    	        progressDialog.setMessage("绑定中...");
	    	        progressDialog.show();
	        	}
				final Handler handler = new Handler();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                    	// Only the code path needs an exchange, since the token path from
                    	// restoreAuth already has a token; the profile request then uses the uid
                    	// from the exchange or the extras.
                    	if(code != null && code.length() > 0)
                    	{
                    		exchangeCodeForToken(code);
                    	}
                        UserInfo userinfo = getUserInfo();
                        if(userinfo != null)
                        {
                        	userName = userinfo.nickname;
                        	screenName = userinfo.name;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            	if(showProgress && progressDialog != null)
                            	{
                	                progressDialog.dismiss();
                	                progressDialog = null;
                            	}
                            	
                                if (accessToken != null && accessToken.length() > 0
                                		&& expiresIn != null && expiresIn.length() > 0
                                        && uid != null && uid.length() > 0
                                        && userName != null && userName.length() > 0
                                        && screenName != null && screenName.length() > 0
                                        && bindCallback != null)
                                	{
                                	bindCallback.onBindSuccess(accessToken, expiresIn,
                                			uid, userName, screenName);
                                } else {
                                    state = 16386;
						        	if(bindCallback != null)
						        	{
						                bindCallback.onBindFailed();
						            }
                                }
                            }
                        });
                    }
                }).start();
			}
			else
			{
				state = 16386;
	        	if(bindCallback != null)
	        	{
	                bindCallback.onBindFailed();
	            }
			}
		}
		else if(requestCode == 0x7e0)
		{
			if(responseListener != null)
			{
				if(data != null)
				{
					// Missing extras default to success with a response of -10086; with no intent
					// at all the listener gets success with code 1.
					boolean is_ok = data.getBooleanExtra("send_success", true);
					int share_code = data.getIntExtra("response", -10086);
					responseListener.onSendResult(is_ok, share_code);
				}
				else
				{
					responseListener.onSendResult(true, 1);
				}
			}
		}
		else
		{
			//sso 授权回调
			if(ssoHandler != null)
			{
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
}
