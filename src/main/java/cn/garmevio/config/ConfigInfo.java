/*
 * Holds every setting as a public field with its default, plus a reflective copy constructor.
 * Because the copy walks all declared instance fields, a field added here is copied with no
 * further change. int arrays are cloned, and every other value is shared by reference, which is
 * enough for strings and primitives.
 */
package cn.garmevio.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The settings that Configure loads from and saves to config.xml (see Configure.loadConfig and
 * saveConfig for the tag of each field).
 */
public class ConfigInfo
{
	/** cloud_album_info/is_wifi_transport_imgs: cloud album transfers only over wifi. */
	public static boolean wifiTransportImgs = true;

	public boolean appIconSwitchOn;
	public boolean autoBeauty;
	/**
	 * Text settings start as empty strings, so code that reads them before any load sees "" rather
	 * than null.
	 */
	public String debugApiVersion = "";
	public boolean debugMode;
	public String dontUpdateVer = "";
	public boolean doubanSwitch;
	public int draftCount;
	public boolean easyOutMemory;
	public int enterSavePageTimes;
	public boolean facebookSwitch;
	/**
	 * Starts true, so a fresh object with nothing loaded counts as a first run.
	 */
	public boolean firstRun = true;
	public String helpFlags = "";
	public String jsUpdateTime = "";
	/**
	 * Each of these arrays has two slots. The copy constructor clones them, so changing a copy's
	 * slots leaves the source unchanged.
	 */
	public int[] modelGridCurOffset = new int[2];
	public int[] modelGridCurSelItem = new int[2];
	public boolean modelIsVertical;
	public int modelTheme;
	public boolean musicUpdate;
	public String newTipFlags = "";
	public String nickName = "";
	public boolean noModifyTip;
	public boolean personThemeSwitchOn;
	public boolean phoneUiFirst;
	/**
	 * Defaults to 640 when no value has been loaded.
	 */
	public int photoSize = 640;
	public String pocoAccessToken = "";
	public String pocoArea = "";
	public String pocoAreaName = "";
	public String pocoBirthday = "";
	public String pocoBuildType = "";
	public String pocoCoverIcon = "";
	public String pocoExpireTime = "";
	public String pocoExtra = "";
	public String pocoHeadIcon = "";
	public String pocoIntegral = "";
	public String pocoLocation = "";
	public String pocoNick = "";
	public String pocoPhone = "";
	public String pocoPsw = "";
	public String pocoRefreshToken = "";
	public String pocoRunNum = "";
	public String pocoScreen = "";
	public String pocoSex = "";
	public String pocoSignature = "";
	public boolean pocoSwitch;
	public String pocoUid = "";
	public String popAdDate = "";
	public int popAdId;
	public String popUp = "";
	public String qqExpiresIn = "";
	public String qqOpenId = "";
	public String qqSaveTime = "";
	public boolean qqSwitch;
	public String qqToken = "";
	public String qqTokenSecret = "";
	public String qqUserName = "";
	public String qqUserNick = "";
	public String qzoneAccessToken = "";
	public String qzoneExpiresIn = "";
	public String qzoneNickName = "";
	public String qzoneOpenId = "";
	public String qzoneSaveTime = "";
	public String regTime = "";
	public boolean qzoneSwitch;
	public boolean recommendSwitchOn;
	public boolean renrenSwitch;
	public boolean showApplyTip = true;
	public boolean showBeautifyHelp = true;
	public boolean showEffAllTip = true;
	public boolean showEffTip = true;
	public boolean showEffect2Tip = true;
	public boolean showFengMianTip = true;
	public boolean showHelp = true;
	public boolean showHotTip = true;
	public boolean showMusicListTip = true;
	public boolean showMusicTip = true;
	public boolean showNeiYeTip = true;
	public boolean showOrderTip = true;
	public boolean showPlayTip = true;
	public String sinaExpiresIn = "";
	public String sinaId = "";
	public String sinaProfileImageUrl = "";
	public String sinaRefreshToken = "";
	public String sinaSaveTime = "";
	public boolean sinaSwitch;
	public String sinaToken = "";
	public String sinaTokenSecret = "";
	public String sinaUserAccount = "";
	public String sinaUserName = "";
	public String sinaUserNick = "";
	public String sinaUserPassword = "";
	public boolean squareEntranceSwitchOn;
	public int storedInt;
	public String styleUpdateMark = "";
	public String templateVersion = "";
	public boolean toBeautyShowTip;
	public boolean tumblrSwitch;
	public boolean twitterSwitch;
	public long updateLoginUiTime;
	public boolean uploadJustWifi;
	public boolean weiXinSwitch;

	public ConfigInfo()
	{
	}

	/** A copy of every setting of src (arrays copied too). */
	public ConfigInfo(ConfigInfo src)
	{
		// Reflection reaches only this class's own fields. A field moved to a superclass would not
		// be copied.
		try
		{
			for(Field f : ConfigInfo.class.getDeclaredFields())
			{
				// Skipping static fields keeps the shared wifiTransportImgs untouched by a copy.
				if(Modifier.isStatic(f.getModifiers()))
					continue;
				// For a null src, f.get throws NullPointerException on the first instance field.
				Object v = f.get(src);
				// Primitive values come back boxed and are unboxed again by set. For example, a
				// draftCount of 3 is read as Integer 3 and written back as int 3.
				f.set(this, v instanceof int[] ? ((int[])v).clone() : v);
			}
		}
		catch(IllegalAccessException e)
		{
			// The fields are public, so this exception is only wrapped and rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
