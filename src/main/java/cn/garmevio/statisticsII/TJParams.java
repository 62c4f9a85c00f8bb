/*
 * Builds the common field map sent with each statistics log and trims it for a chosen log type.
 * The constructor fills app, device and user fields once. setType picks the type, and getParams
 * removes the fields that type leaves out. getParams changes the stored map in place and returns
 * that same map.
 */
package cn.garmevio.statisticsII;

import android.content.Context;

import cn.garmevio.config.Configure;
import cn.garmevio.settingPage.PhoneTools;
import cn.garmevio.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class TJParams {

	public Map<String, String> params;
	public int type = -1;
	
	public TJParams(Context context){
		fillParams(context);
	}
	
	/**
	 * Replaces any earlier map with a new one, so calling this again restores fields that
	 * getParams removed. screen and run_num are added only when Configure returns non-null values,
	 * and _tj_bid only when its value is also non-empty.
	 */
	public void fillParams(Context context){
		if(params != null){
			params.clear();
			params = null;
		}
		params = new HashMap<String, String>();
		params.put("tj_ver", "3");
		params.put("client_ver", Utils.getAppVersion(context));
		params.put("sub_type", Configure.isDebugMode() ? "evn" : "use");
		// client_id is 120_4 when PhoneTools.isPocoSelf is true, otherwise 120_3.
		params.put("client_id", "120_" + (PhoneTools.isPocoSelf(context) ? "4" : "3"));
		params.put("uid", PhoneTools.getUid(context));
		params.put("iid", PhoneTools.getIid(context));
		params.put("os", "android");
		params.put("os_ver", PhoneTools.getOsVersion());
		if(Configure.getPocoScreen() != null) params.put("screen", Configure.getPocoScreen());
		if(Configure.getPocoRunNum() != null) params.put("run_num", Configure.getPocoRunNum());
		params.put("run_interval", "0");
		params.put("phone_type", PhoneTools.getPhoneType());
		params.put("memory", String.valueOf(PhoneTools.getMemory(context)));
		if(Configure.getPocoUid() != null && !Configure.getPocoUid().equals("")) params.put("_tj_bid", Configure.getPocoUid());
	}
	
	/**
	 * Types -1, 32896, 32897 and 32898, and any type not listed, leave the map unchanged. 32899
	 * removes five fields; 32900 removes those five plus os and os_ver. Removals persist, so
	 * choosing another type later cannot bring the fields back without calling fillParams.
	 */
	public Map<String,String> getParams(){
		//按日志类型去掉不需要的参数
		if(type == -1 || type == 32896){
			
		}
		else if(type == 32899){
			if(params.containsKey("sub_type")) params.remove("sub_type");
			if(params.containsKey("screen")) params.remove("screen");
			if(params.containsKey("run_num")) params.remove("run_num");
			if(params.containsKey("run_interval")) params.remove("run_interval");
			if(params.containsKey("phone_type")) params.remove("phone_type");
		}
		else if(type == 32900){
			if(params.containsKey("sub_type")) params.remove("sub_type");
			if(params.containsKey("screen")) params.remove("screen");
			if(params.containsKey("run_num")) params.remove("run_num");
			if(params.containsKey("run_interval")) params.remove("run_interval");
			if(params.containsKey("phone_type")) params.remove("phone_type");
			if(params.containsKey("os")) params.remove("os");
			if(params.containsKey("os_ver")) params.remove("os_ver");
		}
		else if(type == 32897){
			
		}
		else if(type == 32898){
			
		}
		
		return params;
	}

	
	/**
	 * 设置日志类型
	 * */
	public TJParams setType(int type){
		// Returns this so calls can chain, as in setType(32899).getParams().
		this.type = type;
		return this;
	}
}
