/*
 * Collects app-wide constants: per-category bundle and resource paths filled in by the static
 * block, pixel sizes scaled from the screen, and a few mutable shared settings and flags.
 */
package cn.garmevio.config;

import cn.garmevio.utils.Utils;

import java.io.File;

import cn.garmevio.tianutils.ShareData;
public class Constant
{
	/**
	 * Each path array below is indexed in the same order as categoryKeys, with categoryCount (8)
	 * entries.
	 */
	public static final String[] categoryKeys = new String[] { "Emotion", "Wedding", "Baby", "Person", "Cover", "Travel", "Party", "Other" };
	public static final String[] categoryNames = new String[] { "情感", "婚礼", "亲子", "个人", "旅行", "聚会", "其他", "封面" };
	public static final int categoryCount = categoryKeys.length;

	public static final String[] bundlePaths = new String[categoryCount];
	public static final String[] appDataPaths = new String[categoryCount];
	public static final String[] resourcePaths = new String[categoryCount];

	// 按屏幕尺寸比例计算的尺寸
	public static final int smallIconSize = (int)(ShareData.screenWidth * 0.054);
	/**
	 * These sizes are computed once, when the class initializes, from ShareData's screen size at
	 * that moment; e.g. a 1080-pixel width gives mediumIconSize (int)95.04 = 95.
	 */
	public static final int mediumIconSize = (int)(ShareData.screenWidth * 0.088);
	public static final int thumbnailSize = (int)(ShareData.screenWidth * 0.088);
	public static final int previewSize = (int)(ShareData.screenWidth * 0.146);
	public static final int listItemSize = (int)(ShareData.screenWidth * 0.083);
	public static int coverWidth = (int)(ShareData.screenWidth * 0.363);
	public static final int coverHeight = (int)(ShareData.screenWidth * 0.363);
	/**
	 * Both of these are derived from screen height, e.g. 1920 gives 1656 and 1384.
	 */
	public static final int screenWidthRatio = (int)(ShareData.screenHeight * 0.863);
	public static final int screenHeightRatio = (int)(ShareData.screenHeight * 0.721);
	// The bars of the puzzle editor: title bar, bottom bar and the text input bar.
	public static final int titleBarHeight = Utils.getRealPixel(74);
	public static final int bottomBarHeight = Utils.getRealPixel(83);
	public static final int inputBarHeight = Utils.getRealPixel(96);

	public static final String placeholder = null;
	public static int mode = 0;
	public static int columnCount = 4;
	public static boolean enabledFlag = true;

	public static boolean debugEnabled = true;
	public static long maxFileSize = 1000000;
	public static long maxCacheSize = 2000000;

	public static int limit = 100;

	// Cleared by PortfolioPage once its list is rebuilt.
	public static boolean needRefresh = false;
	public static boolean needReload = false;

	static
	{
		// Builds three paths per category, e.g. index 0 gives "Bundle/Emotion.json",
		// "Resource/Emotion/" and "PocoJanePlus/appdata/Resource/Emotion/" where File.separator is
		// '/', as on Android.
		for(int i = 0; i < categoryCount; i++)
		{
			bundlePaths[i] = "Bundle/" + categoryKeys[i] + ".json";
			resourcePaths[i] = "Resource/" + categoryKeys[i] + File.separator;
			appDataPaths[i] = "PocoJanePlus/appdata/" + resourcePaths[i];
		}
	}
}
