/*
 * Exchanges a Douban authorization code for an access token, then loads that user's profile,
 * recording any failure in the inherited `state` field. `fetchAccessToken` posts the app
 * credentials and code to the token endpoint only when no token is held, and stores the returned
 * user id, token and expiry. `getUserInfo` calls it first and then requests the profile by user
 * id. Both map a JSON `code` field through `mapErrorCode`. `BindResultTask` runs these steps off
 * the main thread, then posts back through a handler to dismiss the dialog and report success or
 * failure to the callback.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;
import android.os.Handler;

/**
 * 豆瓣
 */

public class DouBanBlog extends BaseBlog
{
	
	private String clientId;// app key
	private String clientSecret;// app secret
	private String redirectUri;// 回调页地址
	/**
	 * Read by `BindResultTask` as one of four values that must all be non-empty for a bind to
	 * succeed.
	 */
	protected String expiresIn;
	protected String userId;
	protected String userName;
	/**
	 * Sent as the `code` parameter of the token exchange.
	 */
	protected String authCode;
	
	public interface BindDoubanCallback
	{
		public void onBindSuccess(String accessToken, String expiresIn, String uid, String name);

		public void onBindFailed();
	}

	BindDoubanCallback callback;
	ProgressDialog dialog;

	public void setUserId(String id){
		userId = id;
	}

	/**
	 * Returns null on failure. When the reply carries a `code`, state is that code mapped through
	 * `mapErrorCode`. When the user id is empty or an exception is thrown, state is 16386.
	 */
	public UserInfo getUserInfo()
	{
		String getUserInfoUrl = "https://api.douban.com/v2/user/";
		try {
			fetchAccessToken();
			// The user id normally comes from `douban_user_id` in the token reply. Without it no
			// request is made and the method falls through to the generic failure state.
			if(userId!= null && !userId.equals("")){
				getUserInfoUrl = getUserInfoUrl + userId;

				String jsonInfo = Tools.bodyToString(netCore.requestBytes(getUserInfoUrl));
				JSONObject data = (JSONObject) new JSONTokener(jsonInfo).nextValue();
				// Douban reports errors as a JSON object with a numeric `code`, so its presence
				// means the request failed.
				if (!data.has("code")){
					UserInfo info = new UserInfo();
					info.id = data.getString("uid");
					info.name = data.getString("name");
					info.avatarUrl = data.getString("avatar");
					info.status = type;
					return info;
				}
				state = mapErrorCode(data.getInt("code"));
				return null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		state = 16386;
		return null;
	}

	/**
	 * Makes no request when a token is already held, so the second call that `getUserInfo` makes
	 * after `BindResultTask` is then free. On an error reply state is mapped; on an empty reply or
	 * exception state is left unchanged.
	 */
	protected void fetchAccessToken()
	{
		if(accessToken == null || accessToken.equals("")){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("client_id", urlEncode(clientId));
			params.put("client_secret", urlEncode(clientSecret));
			// Unlike the client id and secret, the redirect URI and code are put in without URL
			// encoding.
			params.put("redirect_uri", redirectUri);
			params.put("grant_type", "authorization_code");
			params.put("code", authCode);

			String jsonInfo = Tools.bodyToString(netCore.postForm("https://www.douban.com/service/auth2/token", params, null));
			try {
				if(jsonInfo != null && !jsonInfo.equals("")){
					JSONObject data = (JSONObject) new JSONTokener(jsonInfo).nextValue();
					if(data.has("code")){
						state = mapErrorCode(data.getInt("code"));
					}else{
						setUserId(data.getString("douban_user_id"));
						setAccessToken(data.getString("access_token"));
						setExpiresIn(data.getString("expires_in"));
						expiresIn = data.getString("expires_in");
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Translates Douban error codes into this library's state values. For example, 1012 gives
	 * 20483, 1009 gives 20481, and any unlisted code gives 16386.
	 */
	protected int mapErrorCode(int code){
		int state;
		switch (code){
			case 1003:
				state = 20482;
				break;
			case 1004:
				state = 20485;
				break;
			case 1005:
			case 1012:
			case 1013:
				state = 20483;
				break;
			case 1008:
			case 1009:
			case 1010:
			case 1011:
				state = 20481;
				break;
			default:
				state = 16386;
		}
		return state;
	}

	protected DouBanBlog()
	{
		super(null);
	}
	

	/**
	 * Both `blog` and `handler` must be set before `run` is called. The network work happens in
	 * `run`, and only the result handling is posted to the handler.
	 */
	static class BindResultTask implements Runnable {
		DouBanBlog blog;
		Handler handler;


		@Override
		public void run() {
			//耗时操作，获取access_token
			blog.fetchAccessToken();
			//获取最新的用户信息
			UserInfo info = blog.getUserInfo();
			// `userName` is updated only on success, so a failed profile fetch leaves the earlier
			// value, which may be null and then fails the check below.
			if(info != null){
				blog.userName = info.name;
			}
			//切换到主线程
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (blog.dialog != null) {
						blog.dialog.dismiss();
						blog.dialog = null;
					}
					// Success needs a callback plus a non-empty token, expiry, user id and name.
					// Anything missing sets state 16386 and calls `onBindFailed` if a callback
					// exists.
					if (blog.accessToken != null && blog.accessToken.length() > 0
							&& blog.expiresIn != null && blog.expiresIn.length() > 0
							&& blog.userId != null && blog.userId.length() > 0
							&& blog.userName != null && blog.userName.length() > 0
							&& blog.callback != null) {
						blog.callback.onBindSuccess(blog.accessToken, blog.expiresIn, blog.userId, blog.userName);
					}
					else {
						blog.state = 16386;
						if(blog.callback != null) {
							blog.callback.onBindFailed();
						}
					}
				}
			});
		}
	}
}
