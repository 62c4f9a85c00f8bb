/*
 * Builds the JSON parameters for two endpoints, sends them through ServerJsonUtil and hands the
 * reply string to a parser. The first endpoint gets a user id and access token and returns
 * upload-token data; the second also gets a prefix and key and returns a base response. Each
 * endpoint has a request method that takes URL, version and platform as arguments, and a fetch
 * wrapper that reads them from the APIConfig singleton. Both block until ServerJsonUtil returns
 * the reply string.
 */
package cn.garmevio.apiManage.common;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.common.entity.QiniuOssUploadTokenInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import org.json.JSONObject;

public class CommonRequest
{
	//七牛token获取
	public static QiniuOssUploadTokenInfo requestQiniuUploadToken(String url, String version, String platform, String userId, String accessToken)
	{
		JSONObject parameter = new JSONObject();
		// A failure while filling the parameters is only printed, so the request still goes out
		// with whichever keys were already set.
		try {
			parameter.put("user_id", userId);
			parameter.put("access_token", accessToken);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The token endpoint is queried with GET, and its reply is handed to parseTokenInfo, which
		// returns null for an unparseable reply.
		String str = ServerJsonUtil.httpGet(url, version, platform, parameter);
		return QiniuOssUploadTokenInfo.parseTokenInfo(str);
	}

	public static QiniuOssUploadTokenInfo fetchQiniuUploadToken(String userId, String accessToken)
	{
		APIConfig config = APIConfig.getInstance();
		return requestQiniuUploadToken(config.getQiniuOssUploadTokenUrl(), config.getVersion(), config.getPlatform(), userId, accessToken);
	}

	//七牛解压请求
	public static BaseResponseInfo requestOssUploadKey(String url, String version, String platform, String userId, String accessToken, String prefix, String key)
	{
		JSONObject parameter = new JSONObject();
		try {
			parameter.put("user_id", userId);
			parameter.put("access_token", accessToken);
			parameter.put("prefix", prefix);
			parameter.put("key", key);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Unlike the token call this one is a POST carrying all four parameters.
		String str = ServerJsonUtil.httpPost(url, version, platform, parameter);
		return BaseResponseInfo.parse(str);
	}

	public static BaseResponseInfo fetchOssUploadKey(String userId, String accessToken, String prefix, String key)
	{
		APIConfig config = APIConfig.getInstance();
		return requestOssUploadKey(config.getQiniuOssUnzipUrl(), config.getVersion(), config.getPlatform(), userId, accessToken, prefix, key);
	}
}
