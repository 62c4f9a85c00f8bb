/*
 * Routes statistics logs. sendOnline posts a live log or, when there is no network, stores it
 * offline at once. sendOffline resends stored rows and does nothing when there is no network.
 * toOfflineLog rewrites a live log map into its offline form and is also used by TongJi and
 * TJHttp. Debug mode selects the beta endpoints.
 */
package cn.garmevio.statisticsII;

import android.content.Context;
import android.util.Log;

import cn.garmevio.config.Configure;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.utils.NetWorkUtils;

import java.util.Map;

import org.json.JSONObject;

public class TJRequest {

	/** 发送访问请求 */
	public static void sendOnline(final Context context ,Map<String,String> params){

		// A null context skips the network check and goes straight to posting.
		if(context != null && !NetWorkUtils.isNetworkAvailable(context)){
			Log.d("TongJiII", "\u5728\u7ebf\u53d1\u9001\u5931\u8d25! \u65e0\u7f51\u7edc\u8fde\u63a5");
			Log.d("TongJiII", "\u5148\u5b58\u8fdb\u5931\u8d25\u961f\u5217");
			// The map is converted in place, and the same map is stored.
			Map<String, String> offlineLog = toOfflineLog(params);
			//离线日志
			synchronized (TongJi.lock)
			{
				TJSqlHelper.getInstance(context).insertOffPackage(new JSONObject(offlineLog).toString());
			}
		}
		else{
			if(Configure.isDebugMode())
				TJHttp.postJson(context, cn.garmevio.apiManage.APIConfig.host("http://stats.example") + "/collect-beta", params);
			else 
				TJHttp.postJson(context, cn.garmevio.apiManage.APIConfig.host("http://stats.example") + "/collect", params);
		}
	}
	
	
	/**
	 * 把在线log类型转换为对应的离线类型
	 * @param params
	 * @return
	 */
	public static Map<String, String> toOfflineLog(Map<String, String> params){
		// Changes and returns the same map. A missing or unlisted log_type leaves it as is. The
		// live, dead and save types get their off_ names and a time in seconds. The click type
		// drops os and os_ver and renames event_id to event.
		if(params.containsKey("log_type")){
			if(params.get("log_type").equals("on_live")){
				params.put("log_type", "off_live");
				params.put("time", String.valueOf(System.currentTimeMillis()/1000));
			}
			else if(params.get("log_type").equals("on_dead")){
				params.put("log_type", "off_dead");
				params.put("time", String.valueOf(System.currentTimeMillis()/1000));
			}
			else if(params.get("log_type").equals("on_click")){
				params.put("log_type", "off_click");
				if(params.containsKey("os")) params.remove("os");
				if(params.containsKey("os_ver")) params.remove("os_ver");
				if(params.containsKey("event_id")){
					String event = params.get("event_id");
					params.remove("event_id");
					// Codes of seven characters or fewer get a suffix of a dash and the time in
					// seconds: at 5,432 ms, 1234567 becomes 1234567-5, while 12345678 is kept
					// unchanged.
					if(event.length() <= 7)
						params.put("event", event+"-"+System.currentTimeMillis()/1000);//加个时间戳
					else
						params.put("event", event);
				}
			}
			else if(params.get("log_type").equals("on_save")){
				params.put("log_type", "off_save");
				params.put("time", String.valueOf(System.currentTimeMillis()/1000));
			}
		}
		return params;
	}
	
	/** 发送离线日志*/
	public static void sendOffline(final Context context, Map<String,String> params){

		// With no network nothing is sent or deleted, so the row stays stored for a later call.
		// Null params are ignored.
		if(context != null && !NetWorkUtils.isNetworkAvailable(context)){
			Log.d("TongJiII", "\u79bb\u7ebf\u53d1\u9001\u5931\u8d25! \u65e0\u7f51\u7edc\u8fde\u63a5");
			Log.d("TongJiII", "\u65e0\u9700\u5220\u9664\u6570\u636e\u5e93");
		}
		else if(params != null){
			if(Configure.isDebugMode())
				TJHttp.postOffline(context, cn.garmevio.apiManage.APIConfig.host("http://stats.example") + "/collect-multi-beta", params);
			else 
				TJHttp.postOffline(context, cn.garmevio.apiManage.APIConfig.host("http://stats.example") + "/collect-multi", params);
		}
	}
	
}
