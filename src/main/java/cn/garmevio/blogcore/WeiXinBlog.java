/*
 * Wraps the WeChat SDK for sharing images and web pages and for the OAuth code login. The IWXAPI
 * instance is created in the constructor and registered with the app id before each send; failures
 * leave a numeric code in errorCode for the caller to read. Login runs in order: sendAuthRequest
 * opens the app, and setCode stores the returned code. fetchAccessToken trades that code for
 * access token, open id and refresh token, and fetchUserInfo uses them to read the union id. The
 * two fetch methods make blocking HTTP calls.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.utils.MakeBmp;
import cn.garmevio.ImageBrowserPage.MakeBmpV2;
import cn.garmevio.tianutils.NetCore2;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WeiXinBlog
{
	/**
	 * Holds only the most recent failure; successful calls do not reset it.
	 */
	public int errorCode;
	
	private String appId;
	private String appSecret;
	private String accessToken;
	private String openId;
	private String unionId;
	private String refreshToken;
	private String expiresIn;
	private Context context;
	private IWXAPI api;
	
	private String code;
	
	/**
	 * Public and non-final, so other code can change the value sent with the next auth request.
	 */
	public static String state = "pcamera";
	
	public WeiXinBlog(Context context)
	{
		this.appId = BlogConfig.wechatAppId;
		this.appSecret = BlogConfig.wechatAppKey;
		
		this.context = context;
		// Not registered here; registration happens in recreateApi, in isAppAvailable and before
		// each send.
		this.api = WXAPIFactory.createWXAPI(this.context, this.appId);
	}
	
	/**
	 * 重新创建和注册IWXAPI实例
	 */
	public void recreateApi()
	{
		this.api = WXAPIFactory.createWXAPI(this.context, this.appId);
		this.api.registerApp(this.appId);
	}
	
	public boolean isAppAvailable()
	{
		boolean result = false;
		
		// Both the package lookup and the SDK's own check must pass, and registration happens only
		// on success.
		if(Tools.isPackageInstalled(this.context, "com.tencent.mm") && this.api.isWXAppInstalled())
		{
			this.api.registerApp(this.appId);
			
			result = true;
		}
		else
		{
			this.errorCode = 20496;
		}
		
		return result;
	}
	
	public boolean shareImage(String path, Bitmap bitmap, boolean isSession)
	{
		boolean result = false;
		
		if(path != null && path.length() > 0)
		{
			File file = new File(path);
			
			if(file.exists())
			{
				if(this.api.isWXAppInstalled())
				{
					// Chat sessions are always allowed; the timeline needs the app's reported
					// supported-API value to reach the fixed threshold, else errorCode 20498.
					if(isSession || this.api.getWXAppSupportAPI() >= 553779201)
					{
						WXImageObject imageObj = new WXImageObject();
						imageObj.setImagePath(path);
						
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imageObj;
						// The thumbnail is decoded as a sampled bitmap near 250x250, cropped to
						// exactly 250x250, then JPEG-encoded at quality 90.
						byte[] thumbData = ImageUtils.JpgEncode(MakeBmp.cropAndRotateBitmap(MakeBmpV2.decodeSampledBitmap(this.context, path, 0, -1.0f, 250, 250, Bitmap.Config.ARGB_8888), 250, 250, -1.0f, 0, Bitmap.Config.ARGB_8888), 90);
						msg.thumbData = thumbData;
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
						// Each request gets a distinct transaction id from the current millis.
						req.transaction = Tools.appendTimestamp("img");
						req.message = msg;
						
						this.api.registerApp(this.appId);
						this.api.sendReq(req);
						
						System.gc();
						
						// True means the request was handed to the SDK, not that the user finished
						// sharing.
						result = true;
					}
					else
					{
						this.errorCode = 20498;
					}
				}
				else
				{
					this.errorCode = 20496;
				}
			}
			else
			{
				// A missing file and an empty path share errorCode 20500.
				this.errorCode = 20500;
			}
		}
		else
		{
			this.errorCode = 20500;
		}
		
		return result;
	}
	
	public boolean shareWebpage(String url, String title, String description, Bitmap thumb, boolean isSession)
	{
		boolean result = false;
		
		if(thumb != null && !thumb.isRecycled())
		{
			// Thumbnails over 250 pixels on either side are rejected with 20499 rather than
			// scaled.
			if(thumb.getWidth() <= 250 && thumb.getHeight() <= 250)
			{
				if(this.api.isWXAppInstalled())
				{
					if(url != null && url.length() > 0)
					{
						if(isSession || this.api.getWXAppSupportAPI() >= 553779201)
						{
							WXWebpageObject obj = new WXWebpageObject();
							obj.webpageUrl = url;
							
							WXMediaMessage msg = new WXMediaMessage(obj);
							msg.mediaObject = obj;
							msg.title = title == null ? "" : title;
							msg.description = description == null ? "" : description;
							
							// The first encode uses full quality and is kept if it is 32768 bytes
							// or less.
							byte[] thumbData = ImageUtils.JpgEncode(thumb, 100);
							
							//缩略图超过32KB时逐步降低质量重新压缩
							if(thumbData != null && thumbData.length > 32768)
							{
								boolean finished = false;
								// Example: a 40000-byte first encode retries at quality 90, 85, 80
								// and so on, stopping at the first result under 32768 bytes.
								int qulity = 90;
								
								do
								{
									thumbData = ImageUtils.JpgEncode(thumb, qulity);
									
									// Only a failed encode ends the loop without success, which
									// gives errorCode 20499.
									if(thumbData == null)
									{
										break;
									}
									else if(thumbData.length < 32768)
									{
										finished = true;
										
										break;
									}
									
									qulity -= 5;
								}
								while(true);
								
								if(!finished)
								{
									this.errorCode = 20499;
									
									return result;
								}
							}
							else if(thumbData == null)
							{
								this.errorCode = 20499;
								
								return result;
							}
							
							msg.thumbData = thumbData;
							
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = Tools.appendTimestamp("webpage");
							req.message = msg;
							req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
							
							this.api.registerApp(this.appId);
							this.api.sendReq(req);
							
							result = true;
						}
						else
						{
							this.errorCode = 20498;
						}
					}
					else
					{
						this.errorCode = 20501;
					}
				}
				else
				{
					this.errorCode = 20496;
				}
			}
			else
			{
				this.errorCode = 20499;
			}
		}
		else
		{
			this.errorCode = 20499;
		}
		
		return result;
	}
	
	/**
	 * 第一步：请求CODE
	 * 第三方向微信终端发送一个SendAuth.Req消息结构
	 */
	public void sendAuthRequest()
	{
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		
		req.state = state;
		
		// The resulting code is not returned here; it has to be passed to setCode before
		// fetchAccessToken.
		this.api.sendReq(req);
	}
	/**
	 * 第二步：设置code，用于获取access_token
	 */
	public void setCode(String code)
	{
		this.code = code;
	}
	
	public boolean fetchAccessToken()
	{
		// appId, secret and code are URL-encoded, and code must already have been set with
		// setCode.
		String url = cn.garmevio.apiManage.APIConfig.host("https://api.weixin.qq.com") + "/sns/oauth2/access_token?" + "appid=" + BaseBlog.urlEncode(this.appId) + "&secret=" + BaseBlog.urlEncode(this.appSecret) + "&code=" + BaseBlog.urlEncode(this.code) +"&grant_type=authorization_code";
		
		NetCore2 netCore = new NetCore2();
		NetCore2.NetMsg msg = netCore.requestBytes(url);
		String res = Tools.bodyToString(msg);
		if(res != null && !res.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject)new JSONTokener(res).nextValue();
				
				// Any reply carrying errcode counts as failure and leaves the stored tokens
				// unchanged.
				if(json.has("errcode"))
					return false;
				else
				{
					// A missing key throws from getString, which is caught and gives false, though
					// fields assigned before it keep their new values.
					this.accessToken = json.getString("access_token");
					this.openId = json.getString("openid");
					this.refreshToken = json.getString("refresh_token");
					// expires_in is kept as text, not converted to a number.
					this.expiresIn = json.getString("expires_in");
					
					return true;
				}
			}
			catch(Throwable r)
			{
				r.printStackTrace();
			}
		}
		
		return false;
	}
	/**
	  * 第三步（可选）：获取微信用户信息获取微信用户唯一UNIONID
	  */
	public boolean fetchUserInfo()
	{
		// Needs the access token and open id stored by a successful fetchAccessToken.
		String url = cn.garmevio.apiManage.APIConfig.host("https://api.weixin.qq.com") + "/sns/userinfo?access_token=" + BaseBlog.urlEncode(this.accessToken) + "&openid=" + BaseBlog.urlEncode(this.openId);
		
		NetCore2 netCore = new NetCore2();
		NetCore2.NetMsg msg = netCore.requestBytes(url);
		String res = Tools.bodyToString(msg);
	
		if(res != null && !res.equals(""))
		{
			try
			{
				JSONObject json = (JSONObject)new JSONTokener(res).nextValue();
				
				if(json.has("errcode"))
					return false;
	
				// A reply without unionid throws here, and the method returns false.
				this.unionId = json.getString("unionid");
			
				return true;
			}
			catch(Throwable r)
			{
				r.printStackTrace();
			}
		}
		
		return false;
	}
	
	public String getAccessToken()
	{
		return this.accessToken;
	}
	public String getOpenId()
	{
		return this.openId;
	}
	public String getRefreshToken()
	{
		return this.refreshToken;
	}
	public String getUnionId()
	{
		return this.unionId;
	}
	public String getExpiresIn()
	{
		return this.expiresIn;
	}
}
