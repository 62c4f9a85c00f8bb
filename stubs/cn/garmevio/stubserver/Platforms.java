/*
 * Part of the backend stand-in (see StubServer): a plain stand-in for the sign-in platforms (QQ, Weibo, WeChat,
 * Facebook), which are not rebuilt. It answers the profile calls that the app's blogcore makes after a platform SDK
 * stand-in (stubs/com/tencent, com/sina, com/facebook) has signed a user in: graph.qq.com /oauth2.0/me and
 * /user/get_user_info, api.weibo.com /2/account/get_uid.json, /2/users/show.json and /oauth2/access_token,
 * api.weixin.qq.com /sns/oauth2/access_token and /sns/userinfo, graph.facebook.com /me. The SDK stand-ins hand out
 * tokens that name their user ("<platform>.<user id>.<random>"); the user id and the nickname are read from the
 * token, nothing is kept. A code (WeChat's from the served opensdk, Weibo's web code) is traded for such a token of
 * a user id derived from the code. TPOAuth/Auth (Api) takes the new account's nickname from here.
 */
package cn.garmevio.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

class Platforms
{
	/** Answers a sign-in platform call; false when the path is none of theirs. */
	static boolean serve(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws IOException
	{
		String token = q.get("access_token"), qq = userId("qq", token), weibo = userId("weibo", token), weixin = userId("weixin", token);
		JsonObject reply;
		switch(path)
		{
			case "/oauth2.0/me":
				reply = qq != null ? Api.obj("openid", qq) : Api.obj("ret", 100016, "msg", "access token check failed");
				StubServer.send(ex, 200, "text/plain", ("callback( " + reply + " );").getBytes(StandardCharsets.UTF_8));
				return true;
			case "/user/get_user_info":
				reply = qq != null && qq.equals(q.get("openid")) ? Api.obj("ret", 0, "msg", "", "nickname", nickname("qq", qq), "figureurl_2", "", "figureurl_qq_2", "")
						: Api.obj("ret", 100016, "msg", "access token check failed");
				break;
			case "/2/account/get_uid.json":
				reply = weibo != null ? Api.obj("uid", weibo) : Api.obj("error_code", 21332, "error", "invalid_access_token");
				break;
			case "/2/users/show.json":
				reply = weibo != null && weibo.equals(q.get("uid")) ? Api.obj("id", weibo, "screen_name", nickname("weibo", weibo), "name", nickname("weibo", weibo), "profile_image_url", "")
						: Api.obj("error_code", 21332, "error", "invalid_access_token");
				break;
			case "/oauth2/access_token":
				reply = trade("weibo", StubServer.form(body).get("code"), "error_code", 21325);
				break;
			case "/sns/oauth2/access_token":
				reply = trade("weixin", q.get("code"), "errcode", 40029);
				break;
			case "/sns/userinfo":
				reply = weixin != null && weixin.equals(q.get("openid")) ? Api.obj("openid", weixin, "nickname", nickname("weixin", weixin), "unionid", "u" + weixin, "headimgurl", "")
						: Api.obj("errcode", 40001, "errmsg", "invalid credential");
				break;
			case "/me":
				String facebook = userId("facebook", token);
				reply = facebook != null ? Api.obj("id", facebook, "name", nickname("facebook", facebook), "link", "")
						: Api.obj("error", Api.obj("code", 190, "message", "Invalid OAuth access token."));
				break;
			default:
				return false;
		}
		StubServer.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
		return true;
	}

	/** The user id that a token of the platform names, or null for a token that no sign-in stand-in handed out. */
	static String userId(String platform, String token)
	{
		String[] part = token == null ? new String[0] : token.split("\\.");
		return part.length == 3 && part[0].equals(platform) && !part[1].isEmpty() ? part[1] : null;
	}

	/** The platform's nickname of a user, as the Facebook stand-in's profile names it too. */
	static String nickname(String platform, String id)
	{
		String name = platform.equals("qq") ? "QQ" : platform.equals("weibo") ? "Weibo" : platform.equals("weixin") ? "WeChat" : "Facebook";
		return name + " " + id.substring(0, Math.min(6, id.length()));
	}

	/** The nickname of the user that a token of any platform names, when that user is the given id; else null. */
	static String nicknameOf(String token, String id)
	{
		for(String platform : new String[]{"qq", "weibo", "weixin", "facebook"})
		{
			if(id != null && id.equals(userId(platform, token))) return nickname(platform, id);
		}
		return null;
	}

	/** Trades an authorization code for a token of the user the code names (derived from the code). */
	private static JsonObject trade(String platform, String code, String errorKey, int error)
	{
		if(code == null || code.isEmpty()) return Api.obj(errorKey, error, "error", "invalid code");
		String id = StubServer.md5(platform + code).substring(0, 16);
		String token = platform + "." + id + "." + UUID.randomUUID().toString().replace("-", "");
		return platform.equals("weibo") ? Api.obj("access_token", token, "expires_in", "157679999", "uid", id)
				: Api.obj("access_token", token, "expires_in", "7200", "refresh_token", UUID.randomUUID().toString().replace("-", ""), "openid", id,
						"scope", "snsapi_userinfo", "unionid", "u" + id);
	}
}
