/*
 * Parses a JSON reply into code, message and notice. A top-level code of 200 means the real result
 * sits inside data.
 */
package cn.garmevio.apiManage;

import org.json.JSONObject;

/**
 * 返回最基本的类
 */
public class BaseResponseInfo 
{
	/**
	 * CODE_SUCCESS holds the same 200 that parse compares against.
	 */
	public static int CODE_DEFAULT = 0;
	public static int CODE_SUCCESS = 200;
	public static int CODE_205 = 205;
	public static int CODE_216 = 216;

	// 返回状态码
	public int mCode = -1;

	public String mMsg;
	public String mNotice;

	public static final class BaseResponseEntry
	{
		public static final String CODE = "code";
		public static final String DATA = "data";

		// 请求成功返回
		public static final String RET_CODE = "ret_code";
		public static final String RET_MSG = "ret_msg";
		public static final String RET_NOTICE = "ret_notice";
	}
	
	@Override
	public String toString() 
	{
		return "BaseResponseInfo{" +
				"mCode=" + mCode +
				", mMsg='" + mMsg + '\'' +
				", mNotice='" + mNotice + '\'' +
				'}';
	}
	
	// json转model
	public static BaseResponseInfo parse(String json)
	{
		// Example: {"code":200,"data":{"ret_code":0,"ret_msg":"ok","ret_notice":""}} gives mCode 0
		// and mMsg ok. {"code":500} gives mCode 500 with mMsg and mNotice left null.
		BaseResponseInfo info = null;
		try 
		{
			JSONObject jsonObject = new JSONObject(json);
			
			// 请求成功
			if(jsonObject.getInt(BaseResponseEntry.CODE) == 200)
			{
			
				JSONObject data = jsonObject.getJSONObject(BaseResponseEntry.DATA);
			
				info = new BaseResponseInfo();
				info.mCode = data.getInt(BaseResponseEntry.RET_CODE);
				info.mMsg = data.getString(BaseResponseEntry.RET_MSG);
				info.mNotice = data.getString(BaseResponseEntry.RET_NOTICE);
			}
			else // 请求失败
			{
				info = new BaseResponseInfo();
				info.mCode = jsonObject.getInt(BaseResponseEntry.CODE);
			}
		} 
		catch (Throwable t) 
		{
			// Null input, malformed JSON or any missing key, including a missing ret_notice, ends
			// here, so the method returns null.
			info = null;
			t.printStackTrace();
		}

		return info;
	}

}
