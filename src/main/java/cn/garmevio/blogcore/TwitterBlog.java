/*
 * Carries out the OAuth 1.0 login against Twitter. requestToken obtains a temporary token for the
 * authorize page. fetchAccessToken exchanges it with the verifier for the access token, secret,
 * user id and screen name, all parsed from one form-encoded reply. Both methods block on the
 * network and are run by the Runnable helpers, and the callback and progress dialog are used by
 * the access-token task.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import cn.garmevio.tianutils.NetCore2;

public class TwitterBlog extends BaseBlog
{
	protected BaseBlog.OAuthToken oauthToken;
	protected String tokenSecret;
	protected String verifier;
	protected String screenName;
	public void setScreenName(String screenName){this.screenName = screenName;}
	protected String userId;
	public void setUserId(String userId){this.userId = userId;}
	private String consumerKey;
	private String consumerSecret;
	private String callbackUrl;
	
	public interface BindTwitterCallback
	{
		public void onSuccess(String accessToken, String accessSecret, String userId, String screenName);
		public void onFailure();
	}
	
	ProgressDialog progressDialog;
	BindTwitterCallback callback;
	
	public void requestToken()
	{
		// A request token already held is reused; only a null oauthToken triggers a new request.
		if(this.oauthToken == null)
		{
			//创建OAuth1.0的参数
			ArrayList<BaseBlog.BlogNameValuePair> oauthParams = new ArrayList<BaseBlog.BlogNameValuePair>();
			oauthParams.add(new BaseBlog.BlogNameValuePair("oauth_callback", this.callbackUrl));
			
			//进行签名
			oauthParams = BaseBlog.signOAuthParams("POST", "https://api.twitter.com/oauth/request_token", this.consumerKey, this.consumerSecret, null, oauthParams);
			
			HashMap<String, String> encodedParams = new HashMap<String, String>();
			for(int i = 0; i < oauthParams.size(); i++)
			{
				encodedParams.put(oauthParams.get(i).getName(), BaseBlog.percentEncode(oauthParams.get(i).getValue()));
			}
			
			//请求request token
			NetCore2.NetMsg response = this.netCore.postForm("https://api.twitter.com/oauth/request_token", encodedParams, null);
			String result = Tools.bodyToString(response);
			
			if(result != null && !result.equals(""))
			{
				//解析返回值
				Bundle params = BaseBlog.parseQuery(result);
				
				String requestToken = params.getString("oauth_token");
				String requestSecret = params.getString("oauth_token_secret");
				// Both token and secret must be non-empty; otherwise oauthToken stays null.
				if(requestToken != null && !requestToken.equals("") && requestSecret != null && !requestSecret.equals(""))
				{
					this.oauthToken = new BaseBlog.OAuthToken();
					this.oauthToken.token = requestToken;
					this.oauthToken.tokenSecret = requestSecret;
				}
			}
		}
	}
	
	public void setTokenSecret(String tokenSecret){this.tokenSecret = tokenSecret;}
	
	public void fetchAccessToken()
	{
		// Runs only when the access token or secret is missing, and needs oauthToken and verifier
		// from the authorize step.
		if(this.accessToken == null || this.accessToken.equals("") || this.tokenSecret == null || this.tokenSecret.equals(""))
		{
			//创建OAuth1.0的参数
			ArrayList<BaseBlog.BlogNameValuePair> oauthParams = new ArrayList<BaseBlog.BlogNameValuePair>();
			oauthParams.add(new BaseBlog.BlogNameValuePair("oauth_verifier", this.verifier));
			
			//进行签名
			oauthParams = BaseBlog.signOAuthParams("POST", "https://api.twitter.com/oauth/access_token", this.consumerKey, this.consumerSecret, this.oauthToken, oauthParams);
			
			HashMap<String, String> encodedParams = new HashMap<String, String>();
			for(int i = 0; i < oauthParams.size(); i++)
			{
				encodedParams.put(oauthParams.get(i).name, BaseBlog.percentEncode(oauthParams.get(i).value));
			}
			
			//请求access token
			NetCore2.NetMsg response = this.netCore.postForm("https://api.twitter.com/oauth/access_token", encodedParams, null);
			String result = Tools.bodyToString(response);
			
			// An empty body is still parsed; absent keys then store null, and the bind task
			// reports failure.
			if(result != null)
			{
				//解析返回值
				Bundle params = BaseBlog.parseQuery(result);
				
				// This reply also carries the account identity, so no separate user-info request
				// is made.
				this.setUserId(params.getString("user_id"));
				this.setScreenName(params.getString("screen_name"));
				this.setAccessToken(params.getString("oauth_token"));
				this.setTokenSecret(params.getString("oauth_token_secret"));
				// Long.MAX_VALUE gives the access token no finite expiry.
				this.setExpireTime(Long.MAX_VALUE);
			}
		}
	}
	
	protected TwitterBlog()
	{
		super(null);
	}
}
