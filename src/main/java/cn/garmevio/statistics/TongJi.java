/*
 * Static entry point for the app's usage statistics. init stores the context and builds the
 * counting core, the URL pinger and the SQLite helper. trackEvent, logEvent and flush do nothing
 * until init has set a context and core. trackEvent turns a page event name into a code, hands it
 * to the core with a timestamp in seconds, and queues a database row on a background thread; one
 * save event also stores an offline save log. The public lock serializes the database writes made
 * here and in the statisticsII classes. The nested SensorsData class sends named events and a user
 * profile to the SensorsDataAPI SDK without needing init.
 */
package cn.garmevio.statistics;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.settingPage.PhoneTools;
import cn.garmevio.statisticsII.TJParams;
import cn.garmevio.statisticsII.TJRequest;
import cn.garmevio.statisticsII.TJSqlHelper;
import cn.garmevio.statisticsII.TongJiII;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TongJi
{
	/**
	 * Set by init and shared by all the static methods below; each stays null until init runs.
	 */
	private static Context context = null;
	private static CountCoreV2 countCore = null;
	private static TongJiHttp http = null;
	private static TongJiII tongJiII;
	private static TJSqlHelper sqlHelper;
	
	/**
	 * Every TJSqlHelper insert and delete in the shown code runs under this lock, so event rows
	 * and offline rows are written one at a time across threads.
	 */
	public static final Object lock = new Object();
	
	/** 初始参数*/
	public static void init(Context context)
	{
		TongJi.context = context;
		if(TongJi.context != null)
		{
			// The context is cast to Activity, so init expects an Activity. A null context skips
			// the core, PhoneTools and TongJiII setup, which leaves trackEvent, logEvent and flush
			// with no effect.
			countCore = new CountCoreV2((Activity)TongJi.context);
			PhoneTools.init(context);
			tongJiII = TongJiII.getInstance(context);
		}
		// The pinger and SQL helper are created even when the context is null.
		http = new TongJiHttp();
		sqlHelper = TJSqlHelper.getInstance(context);
		
		// Loads the name-to-code table that trackEvent looks names up in, so init must run before
		// any trackEvent call.
		TJCode.initPageCodes();
	}
	
	/**	记录事件*/
	public static void trackEvent(final String eventStr/*页面事件编码*/)
	{
		if(context != null && countCore != null && eventStr != null)
		{
			// A name with no entry in the table, or with an empty code, is dropped without any
			// output.
			final String code = TJCode.pageCodes.get(eventStr);
			if(code != null && !code.equals(""))
			{
				System.out.println("tongji:" + eventStr + "," + code);
				// The timestamp is whole seconds as text; at 5,432 ms since the epoch it is "5".
				countCore.addEvent(code, "" + System.currentTimeMillis() / 1000);
				// Only this one save event name also builds an offline save log; every other name
				// goes straight to the background insert.
				if(eventStr.equals("\u4fdd\u5b58\u81f3/\u4f5c\u54c1\u96c6")){
					List<String> names = AllPageBeans.pageNames;
					if(names.size() > 0){
						// The page names are joined with a bar after each one, then the path is
						// added; names a and b with path p give a|b|p.
						String allNames = ""; 
						for(int i = 0; i < names.size(); i++){
							allNames += names.get(i) + "|";
						}
						allNames += AllPageBeans.path;
						TJParams params = new TJParams(context);
						// getParams returns the TJParams map itself, so the puts below add to that
						// same map.
						Map<String, String> logParams = params.setType(32899).getParams();
						logParams.put("log_type", "on_save");
						if(AllPageBeans.basePath != null && !AllPageBeans.basePath.equals("")){
							logParams.put("product_id", AllPageBeans.basePath);
						}
						if(allNames != null){
							logParams.put("material_id", allNames);
						}
						if(code != null){
							logParams.put("event_id", code);
						}
						// Changes logParams in place, turning on_save into off_save and stamping the
						// time in seconds.
						Map<String,String> out = TJRequest.toOfflineLog(logParams);
						//离线日志
						synchronized (lock)
						{
							// Unlike the event row, the offline row is written on the caller's
							// thread.
							TJSqlHelper.getInstance(context).insertOffPackage(new JSONObject(out).toString());
						}
					}
				}
				// A new thread is started per event, so the caller returns before the row is
				// written; the lock keeps this insert from overlapping other writes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock)
						{
							sqlHelper.insertEvent(code);
						}	
					}
				}).start();
				
			}
		}
	}
	
	/**	直接记录事件编码*/
	public static void logEvent(String eventStr/*页面事件编码*/)
	{
		// Unlike trackEvent, the string is passed to the core as the code itself, with no table
		// lookup and no database row; an empty string is ignored.
		if(context != null && countCore != null && eventStr != null)
		{
			if(eventStr != null && !eventStr.equals(""))
				countCore.addEvent(eventStr,"" + System.currentTimeMillis() / 1000);
		}
	}
	
	/** 发送url访问统计*/
	public static void sendUrl(String url)
	{
		if(url != null)
		{
			// Relies on init having created http; the URL is formatted by PhoneTools and then
			// fetched on a background thread.
			http.sendAsync(PhoneTools.formatUrl(url));
		}
	}
	
	public static void flush()
	{
		if(context != null && countCore != null)
		{
			countCore.flush();
		}
	}
	public static class SensorsData {

		public static void trackScreenView(int resId, Context context) {
			// The screen name comes from a string resource; if none is found it is sent as an
			// empty string.
			String screenName = context != null ? context.getString(resId) : null;

			if (context != null) {
				try {
					if (screenName == null) screenName = "";

					JSONObject properties = new JSONObject();
					properties.put("$screen_name", screenName);

					SensorsDataAPI.sharedInstance(context).track("$AppViewScreen", properties);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public static void trackClick(int tagId, Context context) {
				// Clicks are sent only when the resource string is non-empty.
				String name = context != null ? context.getString(tagId) : null;
			if (name!= null
					&& !"".equals(name)
					&& context != null) {
				try {
					JSONObject properties = new JSONObject();
					properties.put("$element_id", name);
					SensorsDataAPI.sharedInstance(context).track("$AppClick", properties);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 分享页面的统计
		 * @param type template_type
		 * @param place share_channel
		 * @param channel share_entry
		 * @param context 上下文
		 */
		public static void trackShare(String type, String place, String channel, Context context) {
			if (context != null) {
				try {
					// Null arguments become empty strings, so all three keys are always present in
					// the event.
					if (place == null) { place = ""; }
					if (channel == null) { channel = ""; }
					if (type == null) { type = ""; }
					JSONObject properties = new JSONObject();
					properties.put("template_type", type);
					properties.put("share_channel", place);
					properties.put("share_entry", channel);

					SensorsDataAPI.sharedInstance(context).track("Share", properties);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}



		/**
		 * Needs no context: it uses the SDK's shared instance without arguments. Each field is
		 * added only when its value is non-empty, so an empty profile may still be sent.
		 */
		public static void trackUserProfile(String id, String gender, String birthDate, String city, String phone, String registerData, String lastLoginTime) {
			try {
				JSONObject profile = new JSONObject();

				if (id != null && id.length() > 0) {
					profile.put("userid", id);
				}

				if (gender != null && gender.length() > 0) {
					profile.put("sex", gender);
				}

				if (birthDate != null && birthDate.length() > 0) {
					profile.put("birth", birthDate);
				}

				if (city != null && city.length() > 0) {
					try {
						profile.put("provincecity", city);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				if (phone != null && phone.length() > 0) {
					profile.put("phone", phone);
				}

				if (registerData != null && registerData.length() > 0) {
					try {
						// registerData is read as seconds and scaled to milliseconds; "60" gives
						// 60,000 ms. A non-numeric value throws here and only this field is
						// skipped.
						long timeStamp = Long.parseLong(registerData) * 1000;
						//根据时间戳创建一个时间，并格式化
						Date date = new Date(timeStamp);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						profile.put("registertime", sdf.format(date));
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				if (lastLoginTime != null && lastLoginTime.length() > 0) {
					try {
						// lastLoginTime is read as milliseconds, with no scaling. SimpleDateFormat
						// formats it in the device's default time zone.
						long timeStamp = Long.parseLong(lastLoginTime);
						//根据时间戳创建一个时间，并格式化
						Date date = new Date(timeStamp);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						profile.put("lastactive", sdf.format(date));
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				// Any failure above that is not caught locally stops the whole profile from being
				// sent.
				SensorsDataAPI.sharedInstance().profileSet(profile);
			}catch (Throwable e) {
				e.printStackTrace();
			}


		}


		public static void trackTemplate(String type, String id, String behavior, Context context){
			if(context!=null) {
				try {
					if (type == null) {
						type = "";
					}
					if (id == null) {
						id = "";
					}
					if (behavior == null) {
						behavior = "";
					}
					JSONObject properties = new JSONObject();
					properties.put("template_type", type);
					// The id is appended to a fixed prefix; a null id becomes empty, so only the
					// prefix is sent.
					properties.put("template_id", "P220_B01_M04_P05_L1_" + id);
					properties.put("template_behavior", behavior);
					SensorsDataAPI.sharedInstance(context).track("Template", properties);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public static void trackTimeline(String type, String action, String from, Context context) {
			if (context != null) {
				try {
					if (action == null) {
						action = "";
					}
					if (type == null) {
						type = "";
					}
					if (from == null) {
						from = "";
					}
					JSONObject properties = new JSONObject();
					properties.put("template_type", type);
					// Here the action, not an id, fills template_id after the same prefix that
					// trackTemplate uses.
					properties.put("template_id", "P220_B01_M04_P05_L1_" + action);
					properties.put("work_type", from);
					SensorsDataAPI.sharedInstance(context).track("Timeline", properties);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public static void trackFilter(String id, String albumId, Context context) {
			if(context!=null) {
				if (id != null) {
					// The tag is the current milliseconds followed by PhoneTools.tagSuffix, joined
					// as text.
					long timeStamp = System.currentTimeMillis();
					try {
						JSONObject properties = new JSONObject();
						properties.put("filter_id", "P210_B01_M02_P04_L113_" + id);
						properties.put("save_template", albumId);
						properties.put("tag", timeStamp + PhoneTools.tagSuffix);
						SensorsDataAPI.sharedInstance(context).track("Filter", properties);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		public static void trackMusic(String id, Context context){
			if(context!=null) {
				if (id != null) {
					try {
						JSONObject properties = new JSONObject();
						properties.put("music_id", "P220_B01_M02_P03_L111_F01_" + id);
						SensorsDataAPI.sharedInstance(context).track("Music", properties);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}


		public static void trackText(String id, Context context) {
			if (context != null) {
				if (id != null) {
					try {
						JSONObject properties = new JSONObject();
						long timeStamp = System.currentTimeMillis();
						properties.put("text_id", "P220_B01_M02_P03_L1114_" + id);
						properties.put("tag", timeStamp + PhoneTools.tagSuffix);
						SensorsDataAPI.sharedInstance(context).track("Text", properties);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		public static void trackUse(String work_type, String use_entry, Context context) {
			if (context != null) {
				// Both values must be non-null, or no event is sent.
				if (work_type != null && use_entry != null) {
					try {
						JSONObject properties = new JSONObject();
						properties.put("work_type",work_type);
						properties.put("use_entry", use_entry);
						SensorsDataAPI.sharedInstance(context).track("Use", properties);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
