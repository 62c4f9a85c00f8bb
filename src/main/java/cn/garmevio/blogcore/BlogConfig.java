package cn.garmevio.blogcore;

/**
 * Keys of the share and sign-in platforms. ShareManager.configurePlatformKeys fills them at start.
 */
public class BlogConfig
{
	public static String BO_KE_ID = "";
	public static String SINA_APP_KEY = "";
	public static String SINA_APP_SECRET = "";
	public static String SINA_REDIRECT_URI = "";
	public static String qqAppId = "";
	public static String qqAppKey_1 = "";
	public static String qqAuthUrl = "";
	public static String wechatAppId = "";
	public static String wechatAppKey = "";
	public static String facebookAppId = "";
	public static String facebookAppSecret = "";
	public static String facebookRedirectUrl = "";
}
