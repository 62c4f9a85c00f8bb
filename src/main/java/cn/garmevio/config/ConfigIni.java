/*
 * Reads the raw config resource as INI-style text and copies recognized keys from its [appconfig]
 * section into the static flags below, which start with the defaults shown. loadConfig must run
 * before other code reads these fields, or the defaults stay in effect; a key missing from the
 * file also keeps its default.
 */
package cn.garmevio.config;

import android.content.res.Resources;

import cn.garmevio.janeplus.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ConfigIni
{
	public static String miniVersion = "";
	public static boolean showMarket = true;
	public static boolean showOtherAppList = true;
	//是否显示欢迎界面
	public static boolean showWelcome = false;
	//是否启用自动检查更新
	public static boolean autoCheckUpdate = true;
	//是否开启手动更新
	public static boolean manualUpdate = true;
	public static boolean aboutAppClickable = true;
	public static boolean shareToForeign = true;
	public static boolean hideBusiness = false;
	public static boolean showAdvBar = false;
	public static String environment = "prod";

	//读取 raw/config，解析 [appconfig] 组中的 key=value 配置项
	public static void loadConfig(Resources res)
	{
		// Any exception, including a missing resource, ends parsing silently, so fields set before
		// the failure keep their new values and the rest keep their earlier ones.
		try
		{
			InputStream in = res.openRawResource(R.raw.config);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024 * 10];
			int len = 0;
			int count = 0;
			while((len = in.read(b, 0, b.length)) != -1)
			{
				bos.write(b, 0, len);
				count += len;
			}
			b = bos.toByteArray();
			in.close();

			// Decoded with the platform default charset.
			String s = new String(b);
			b = null;

			String[] sitems = s.split("\n");
			if(sitems != null)
			{
				String groupName = "";
				String keyName = "";
				String keyVal = "";
				for(String sitem : sitems)
				{
					// Stripping '\r' lets files with Windows line endings parse the same as
					// '\n'-only files.
					sitem = sitem.replace("\r", "");
					sitem = sitem.replace("\n", "");

					//group
					if(sitem.indexOf('[') != -1)
					{
						int groupFlag1 = sitem.indexOf('[');
						int groupFlag2 = sitem.indexOf(']');
						if(groupFlag1 != -1 && groupFlag2 != -1)
						{
							groupName = sitem.substring(groupFlag1 + 1, groupFlag2);
						}
					}
					else
					{
						int sepAt = sitem.indexOf('=');
						if(sepAt != -1)
						{
							// Key and value are taken verbatim with no trimming, so "show_market =
							// 1" yields key "show_market " and matches nothing below.
							keyName = sitem.substring(0, sepAt);
							keyVal = sitem.substring(sepAt + 1);
						}
						if(groupName.equals("appconfig"))
						{
							if(keyName.equals("miniver"))
							{
								miniVersion = keyVal;
							}
							else if(keyName.equals("show_market"))
							{
								// Only the exact value "1" turns a flag on; "0", "true" or an
								// empty value all turn it off.
								showMarket = keyVal.equals("1");
							}
							else if(keyName.equals("show_otherapplist"))
							{
								showOtherAppList = keyVal.equals("1");
							}
							else if(keyName.equals("show_welcome"))
							{
								showWelcome = keyVal.equals("1");
							}
							else if(keyName.equals("auto_check_update"))
							{
								autoCheckUpdate = keyVal.equals("1");
							}
							else if(keyName.equals("manual_update"))
							{
								manualUpdate = keyVal.equals("1");
							}
							else if(keyName.equals("about_app_clickable"))
							{
								aboutAppClickable = keyVal.equals("1");
							}
							else if(keyName.equals("share_to_foreign"))
							{
								shareToForeign = keyVal.equals("1");
							}
							else if(keyName.equals("hide_business"))
							{
								hideBusiness = keyVal.equals("1");
							}
							else if (keyName.equals("show_advbar"))
							{
								showAdvBar = keyVal.equals("1");
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{

		}
	}
}
