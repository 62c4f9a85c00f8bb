/*
 * Posts a photo and caption to the Poco blog service and reads the XML-style reply. `getImgHost`
 * picks a host prefix depending on whether the request is an upload and whether the active network
 * is Wi-Fi. `sendBlog` uses the upload prefix to build the endpoint and assembles the form fields,
 * an MD5 check code and a timestamp, attaching the file as `pic`. The reply is split into result,
 * message and blog id by `extractXmlValue`. A result of "0000" sets state 12289. The static
 * `imgHost` is shared by all instances and rewritten on each `getImgHost` call.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.garmevio.tianutils.NetCore2;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * poco
 */
public class PocoBlog extends BaseBlog
{
	private static String imgHost = "http://img-m";
	private static String bindPocoUrl = "http://img-m.garmevio.cn/mypoco/mtmpfile/API/poco_camera/sns/bind_poco.php";
	/**
	 * Sent as the `ctype` form field of every post.
	 */
	private String blogType = BlogConfig.BO_KE_ID;
	protected String blogId = null;
	protected String userId;
	protected String password;
	/**
	 * -1 means unset. The effect pair is sent only when both values are zero or more.
	 */
	private int effect = -1;
	private int effectValue = -1;
	private static String createBindAccountUrl = "http://img-m.garmevio.cn/mypoco/mtmpfile/API/partner_login/create_bind_account.php";
	public class BindPocoItem
	{
	}

	public interface OnLoginListener
	{
	}

	public interface OnRegisterPocoIdListener
	{
	}

	/**
	 * 设置用于创建绑定账户的地址
	 */
	public static void setCreateBindAccountUrl(String url)
	{
		// Replaces the static URL for every instance, not just one.
		createBindAccountUrl = url;
	}

	public PocoBlog(Context context)
	{
		super(context);
		// Identifies this blog type as 4 in the inherited `type` field.
		type = 4;
	}

	public String getUserId()
	{
		return userId;
	}

	/**
	 * 获取图片地址前缀
	 *
	 * @param isUpload
	 *            是否为上传图片
	 */
	public static String getImgHost(Context context, boolean isUpload)
	{
		// A null context returns null and leaves `imgHost` untouched.
		if(context == null)
		{
			return null;
		}
		else
		{
			imgHost = "http://img-m";
			if(isUpload)
			{
				imgHost = "http://img-mup";
			}

			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				if(!isUpload)
				{
					imgHost = "http://img-wifi2";
				}
				else
				{
					imgHost = "http://img-wifiup";
				}
			}
			return imgHost;
		}
	}

	/**
	 * Returns "0000" on success, the server's message on rejection, and null on an empty reply or
	 * parse error. A null path or missing file sets state 20500 and sends nothing.
	 */
	public String sendBlog(String tagline, String path, Float longitude, Float latitude)
	{
		String response = null;
		if(tagline == null)
		{
			// The placeholder caption also feeds into the check code below.
			tagline = "test";
		}
		File f = null;
		if(path != null && (f = new File(path)).exists())
		{
			String actionUrl = getImgHost(context, true) + ".garmevio.cn/mypoco/mtmpfile/MobileAPI/TinyBlog/send_blog.php";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ctype", urlEncode(blogType));
			params.put("uid", urlEncode(getUserId()));
			params.put("content", tagline);
			if(longitude != null && latitude != null)
			{
				StringBuffer str = new StringBuffer();
				// GPS is sent as latitude first, then longitude, separated by a comma.
				str.append(latitude).append(",").append(longitude);
				params.put("gps", str.toString());
			}
			if(password != null && password.length() > 0)
			{
				params.put("pass", urlEncode(password));
			}
			if(effect >= 0 && effectValue >= 0)
			{
				params.put("effect", String.valueOf(effect));
				params.put("effectValue", String.valueOf(effectValue));
			}
			MessageDigest digest = null;
			try
			{
				digest = MessageDigest.getInstance("MD5");
			}
			catch(NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			// The check code is the MD5 of user id, caption and path concatenated. It is rendered
			// by `toHexString` as 32 lowercase hex characters.
			digest.update((userId + tagline + path).getBytes());
			String checkCode = toHexString(digest.digest());
			params.put("cid", urlEncode(checkCode));
			// The start time is milliseconds since the epoch, formatted as a plain decimal string.
			String startTime = String.format("%d", new Date().getTime());
			params.put("stime", urlEncode(startTime));
			params.put("ttime", "");
			ArrayList<NetCore2.FormData> files = null;
			if(path != null)
			{
				files = new ArrayList<>();
				NetCore2.FormData b = new NetCore2.FormData();
				b.name = "pic";
				b.fileName = NetCore2.getFileName(path);
				b.value = path;
				files.add(b);
			}
			response = Tools.bodyToString(netCore.postForm(actionUrl, params, files));
			if(response == null || response.equals(""))
			{
				state = 16386;
				return null;
			}
			String id = null;
			String code = null;
			try
			{
				HashMap<String, String> ret = parseResponse(response);
				if(ret != null)
				{
					code = ret.get("code");
					id = ret.get("id");
					// `blogId` is overwritten even on failure. It becomes "" when the reply has no
					// `blog-id` tag.
					this.blogId = id;
					if(code.equals("0000"))
					{
						state = 12289;
						return code;
					}
					else
					{
						state = 16386;
						return ret.get("msg");
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			state = 16386;
			return null;
		}
		else
		{
			state = 20500;
			return null;
		}

	}

	/**
	 * Each byte becomes two lowercase hex digits, high nibble first. Masking before the unsigned
	 * shift keeps negative bytes in range: for example, -1 (0xff) gives "ff" and 0x3a gives "3a".
	 */
	public String toHexString(byte[] b)
	{
		char hexDigit[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		StringBuilder sb = new StringBuilder(b.length * 2);
		for(int i = 0; i < b.length; i++)
		{
			sb.append(hexDigit[(b[i] & 0xf0) >>> 4]);
			sb.append(hexDigit[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	// 从xml响应中取出 result、message、blog-id
	private HashMap<String, String> parseResponse(String xmlStr) throws Exception
	{
		// Missing tags come back as "" rather than null, so `code` in `sendBlog` is never null.
		HashMap<String, String> params = new HashMap<>();
		params.put("code", extractXmlValue(xmlStr, "result"));
		params.put("msg", extractXmlValue(xmlStr, "message"));
		params.put("id", extractXmlValue(xmlStr, "blog-id"));
		return params;
	}

	/**
	 * 获取xml中的值
	 */
	public static String extractXmlValue(String text, String key)
	{
		// Finds the first start tag and the first end tag, and returns the text between them. For
		// example, with key `result` and text "<result>0000</result>": i=0, leng=8, j=12, so it
		// returns substring(8,12), which is "0000". If either tag is absent, it returns "".
		if(text == null)
			return "";
		int i, j;
		String startkey = "<" + key + ">";
		String endkey = "</" + key + ">";
		i = text.indexOf(startkey);
		int leng = startkey.length();
		j = text.indexOf(endkey);
		if(i != -1 && j != -1)
		{
			return text.substring(i + leng, j);
		}
		else
		{
			return "";
		}
	}

}
