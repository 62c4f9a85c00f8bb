/*
 * Holds the context, access token and expiry shared by each platform binding, plus one NetCore2
 * per instance. The two static helpers apply UTF-8 URL coding and return the input unchanged if
 * that fails.
 */
package cn.garmevio.blogcore;

import android.content.Context;

import cn.garmevio.tianutils.NetCore2;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Common state of the blog bindings: the platform type, the last state code and the access token.
 */
public class BaseBlog
{
	protected Context context;
	public int type;
	public int state;
	protected String accessToken;
	protected String expiresIn;
	protected NetCore2 netCore = new NetCore2();

	public BaseBlog(Context context)
	{
		this.context = context;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public void setExpiresIn(String expiresIn)
	{
		this.expiresIn = expiresIn;
	}

	public static String urlDecode(String value)
	{
		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch(Throwable t)
		{
			return value;
		}
	}

	public static String urlEncode(String value)
	{
		if(value == null)
		{
			// null encodes to "". urlDecode instead returns null for null, because the exception
			// from decoding null is caught and the input is returned.
			return "";
		}
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(Throwable t)
		{
			return value;
		}
	}
}
