/*
 * Static settings shared across the suit module; none of them are final, so any of them can change
 * at run time.
 */
package cn.garmevio.suits;

public class ApplyConstant {

	public static String version = "1.1";

	public static boolean enabled = false;

	public static String savePath;
	public static String tempPath;

	public static String originalLabel = "原作品";
	public static String sourceMusicIcon = "asset:///suits/source_music_icon.png";

	public static int widthIndex = 0;
	public static int heightIndex = 0;
	public static int sizeIndex = 0;
	public static String themeName;
	public static String defaultAuthorId = "0";
	/**
	 * Copied once when the class loads, so later changes to defaultAuthorId don't reach authorId.
	 */
	public static String authorId = defaultAuthorId;
	public static boolean exclusiveSuit = false;
	public static boolean allowCustomStyle = false;


}
