/*
 * Runs the three-step OAuth 1.0 login against Tumblr, then reads the signed-in user's name and
 * avatar. requestToken stores a temporary token in oauthToken. After the user authorizes,
 * fetchAccessToken trades that token plus verifier for the access token and secret. fetchUserInfo
 * calls fetchAccessToken itself, signs a GET with the access pair and sets blogUrl from the
 * returned name. Every step blocks on the network, so the Runnable helpers run them off the main
 * thread, and unexpected API status codes are kept in the inherited state field.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

import cn.garmevio.tianutils.NetCore2;

public class TumblrBlog extends BaseBlog
{
	protected String blogUrl;
	protected BaseBlog.OAuthToken oauthToken;
	protected String tokenSecret;
	protected String verifier;
	protected String userName;
	private String consumerKey;
	private String consumerSecret;
	private String callbackUrl;
	
	/**
	 * Set by the caller and dismissed by the user-info task once the login finishes.
	 */
	ProgressDialog progressDialog;
	BindTumblrCallback callback;
	
	public void setBlogUrl(String url){this.blogUrl = url;}
	
	public interface BindTumblrCallback
	{
		public void onSuccess(String accessToken, String accessSecret, String blogUrl, String userName);
		public void onFailure();
	}
	
	/**
	 * Unlike TwitterBlog, this asks for a new request token on every call; after an empty or
	 * incomplete reply the previous oauthToken is kept.
	 */
	public void requestToken()
	{
		//创建OAuth1.0的参数
		ArrayList<BaseBlog.BlogNameValuePair> oauthParams = new ArrayList<BaseBlog.BlogNameValuePair>();
		// No token is passed to the signer because none exists yet; the consumer pair alone signs
		// this step.
		oauthParams.add(new BaseBlog.BlogNameValuePair("oauth_callback", this.callbackUrl));
		
		//进行签名
		oauthParams = BaseBlog.signOAuthParams("POST", "https://www.tumblr.com/oauth/request_token", this.consumerKey, this.consumerSecret, null, oauthParams);
		
		// Values go into a HashMap, so each parameter name appears once and the field order is not
		// kept.
		HashMap<String, String> encodedParams = new HashMap<String, String>();
		for(int i = 0; i < oauthParams.size(); i++)
		{
			encodedParams.put(oauthParams.get(i).getName(), BaseBlog.percentEncode(oauthParams.get(i).getValue()));
		}
		
		//请求request token
		NetCore2.NetMsg response = this.netCore.postForm("https://www.tumblr.com/oauth/request_token", encodedParams, null);
		String result = Tools.bodyToString(response);
		
		if(result != null && !result.equals(""))
		{
			//解析返回值
			Bundle params = this.parseQuery(result);
			
			String requestToken = params.getString("oauth_token");
			String requestSecret = params.getString("oauth_token_secret");
			// Both token and secret must be non-empty before oauthToken is replaced.
			if(requestToken != null && !requestToken.equals("") && requestSecret != null && !requestSecret.equals(""))
			{
				this.oauthToken = new BaseBlog.OAuthToken();
				this.oauthToken.token = requestToken;
				this.oauthToken.tokenSecret = requestSecret;
			}
		}
	}
	
	public void setTokenSecret(String tokenSecret){this.tokenSecret = tokenSecret;}
	
	public void fetchAccessToken()
	{
		// Skipped when both access token and secret are present, so repeated fetchUserInfo calls
		// make no extra exchange. Otherwise it needs oauthToken and verifier from the authorize
		// step.
		if(this.accessToken == null || this.accessToken.equals("") || this.tokenSecret == null || this.tokenSecret.equals(""))
		{
			//创建OAuth1.0的参数
			ArrayList<BaseBlog.BlogNameValuePair> oauthParams = new ArrayList<BaseBlog.BlogNameValuePair>();
			oauthParams.add(new BaseBlog.BlogNameValuePair("oauth_verifier", this.verifier));
			
			//进行签名
			oauthParams = BaseBlog.signOAuthParams("POST", "https://www.tumblr.com/oauth/access_token", this.consumerKey, this.consumerSecret, this.oauthToken, oauthParams);
			
			HashMap<String, String> encodedParams = new HashMap<String, String>();
			for(int i = 0; i < oauthParams.size(); i++)
			{
				encodedParams.put(oauthParams.get(i).getName(), BaseBlog.percentEncode(oauthParams.get(i).getValue()));
			}
			
			//请求access token
			NetCore2.NetMsg response = this.netCore.postForm("https://www.tumblr.com/oauth/access_token", encodedParams, null);
			String result = Tools.bodyToString(response);
			
			if(result != null && !result.equals(""))
			{
				//解析返回值
				Bundle params = this.parseQuery(result);
				
				// Missing keys store null, which makes the user-info task report failure.
				this.setAccessToken(params.getString("oauth_token"));
				this.setTokenSecret(params.getString("oauth_token_secret"));
				// Long.MAX_VALUE gives the access token no finite expiry.
				this.setExpireTime(Long.MAX_VALUE);
			}
		}
	}
	
	public UserInfo fetchUserInfo()
	{
		UserInfo info = null;
		
		this.fetchAccessToken();
		
		// The access pair, not the request token, signs this GET, and no extra parameters are
		// added.
		ArrayList<BaseBlog.BlogNameValuePair> oauthParams = BaseBlog.signOAuthParams("GET", "https://api.tumblr.com/v2/user/info", this.consumerKey, this.consumerSecret, new BaseBlog.OAuthToken(this.accessToken, this.tokenSecret), null);
	
		// Each value returned by signOAuthParams is percent-encoded before it goes into the
		// query.
		String url = "https://api.tumblr.com/v2/user/info" + "?";
		for(int i = 0; i < oauthParams.size(); i++)
		{
			if(i > 0)
				url += "&";
			
			url += oauthParams.get(i).getName() + "=" + BaseBlog.percentEncode(oauthParams.get(i).getValue());
		}
		
		NetCore2.NetMsg response = this.netCore.requestBytes(url);
		String result = Tools.bodyToString(response);
		if(result != null && !result.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject)new JSONTokener(result).nextValue();
			
				// A meta status other than 200, including 0 from a missing meta block, is stored
				// in state and null is returned.
				if(getStatus(json) != 200)
					state = getStatus(json);
				else
				{
					JSONObject jsonUser = json.getJSONObject("response").getJSONObject("user");
					
					UserInfo userInfo = new UserInfo();
					userInfo.name = jsonUser.getString("name");
					// The blog host comes from the user name, e.g. "abc" gives "abc.tumblr.com",
					// and is then used for the avatar lookup.
					this.setBlogUrl(jsonUser.getString("name") + ".tumblr.com");
					userInfo.avatarUrl = this.fetchAvatarUrl(jsonUser.getString("name") + ".tumblr.com");
					userInfo.status = this.status;
					info = userInfo;
				}
			}
			catch(Throwable r)
			{
				// Any parse error or missing key is only logged; info stays null.
				r.printStackTrace();
			}
		}
		
		return info;
	}
	
	public String fetchAvatarUrl(String blogOrgin)
	{
		if(blogOrgin != null && !blogOrgin.equals(""))
		{
			String url = "https://api.tumblr.com/v2/blog/" + blogOrgin + "/avatar?callback=avatar_url";
			NetCore2.NetMsg response = this.netCore.requestBytes(url);
			String result = Tools.bodyToString(response);
			if(result != null && result.trim() != null)
			{
				//返回格式为 avatar_url(json)
				if(result.startsWith("avatar_url"))
				{
					// Takes the text between the first "(" and the next ")", e.g.
					// "avatar_url({...})" gives "{...}".
					String[] values = result.split("\\(");
					values = values[1].split("\\)");
					try
					{
						JSONObject json = (JSONObject)new JSONTokener(values[0]).nextValue();
						
						// This endpoint reports success as meta status 301; any other value goes
						// to state and null is returned.
						if(getStatus(json) != 301)
						{
							this.state = getStatus(json);
							return null;
						}
						
						return json.getJSONObject("response").getString("avatar_url");
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return null;
	}
	
	protected TumblrBlog()
	{
		super(null);
	}
	
	public int getStatus(JSONObject json)
	{
		int result = 0;
		
		try
		{
			// Returns 0 when meta or status is missing or not an int.
			result = json.getJSONObject("meta").getInt("status");
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
