package cn.garmevio.settingPage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts sent with feedback and statistics: model, brand, system version, memory, the
 * device id and this install's id.
 */
public class PhoneTools
{
	/** Appended to the timestamp of a statistics "tag" (set by init: "_" + install id). */
	public static String tagSuffix = "";
	private static Context appContext;

	public static class DeviceInfo
	{
		public String brand = Build.BRAND;
		public String manufacturer = Build.MANUFACTURER;
		public String model = Build.MODEL;
		public String device = Build.DEVICE;
	}

	public static void init(Context context)
	{
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		tagSuffix = "_" + getIid(appContext);
	}

	public DeviceInfo getDeviceInfo()
	{
		return new DeviceInfo();
	}

	/** "brand manufacturer device", e.g. "google Google generic"; "" for null. */
	public static String getDeviceDesc(DeviceInfo info)
	{
		if(info == null)
		{
			return "";
		}
		return (info.brand + " " + info.manufacturer + " " + info.device).trim();
	}

	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getPhoneType()
	{
		return Build.MODEL;
	}

	/** Total memory in MB. */
	public static long getMemory(Context context)
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.totalMem / (1024 * 1024);
	}

	public static String getUid(Context context)
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(id) ? getIid(context) : id;
	}

	/** Id of this install, made once and kept in the preferences. */
	public static synchronized String getIid(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("phone_tools", Context.MODE_PRIVATE);
		String iid = prefs.getString("iid", null);
		if(iid == null)
		{
			iid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("iid", iid).apply();
		}
		return iid;
	}

	/** True when this is the maker's own build (package cn.garmevio.*). */
	public static boolean isPocoSelf(Context context)
	{
		return context.getPackageName().startsWith("cn.garmevio");
	}

	/** The url with surrounding blanks removed; null stays null. */
	public static String formatUrl(String url)
	{
		return url == null ? null : url.trim();
	}
}
