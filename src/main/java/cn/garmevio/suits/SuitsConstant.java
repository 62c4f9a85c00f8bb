/*
 * File names and folders for suit data; the theme, package and suit folders all point to suits/.
 */
package cn.garmevio.suits;

import cn.garmevio.config.Constant;

public class SuitsConstant {
	
	public static String themeJsonName = "JPSTheme.json";
	public static String themeDir = "suits/";

	public static String packageJsonName = "JPSPackage.json";
	public static String packageDir = "suits/";
	public static String suitDir = "suits/";

	public static long version = Constant.maxFileSize;
}
