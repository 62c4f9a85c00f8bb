/*
 * Packs the user id and access token into a JSON parameter object. ServerJsonUtil then turns it,
 * with the API config's URL, version and platform, into the request string that is returned.
 */
package cn.garmevio.apiManage.wapDuty;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import org.json.JSONObject;

/**
 * Builds the address of the integral task page (WapDuty/List) for the signed-in user.
 */
public class WapDutyRequest
{
	public static String requestUserInfo(String userId, String accessToken)
	{
		JSONObject parameter = new JSONObject();
		try {
			parameter.put("user_id", userId);
			parameter.put("access_token", accessToken);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		APIConfig config = APIConfig.getInstance();
		return ServerJsonUtil.buildRequest(ServerJsonUtil.HttpMethod.GET, config.getWapDutyListUrl(), config.getVersion(), config.getPlatform(), parameter);
	}
}
