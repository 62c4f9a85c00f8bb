/*
 * Keeps the suit module's shared state in static fields, so every caller reads and writes a single
 * copy of the selection markers, catalogue lists and index counters. The lists start empty,
 * selectedIndex and lastIndex start at -1, and the other indices start at 0 until code elsewhere
 * sets them.
 */
package cn.garmevio.suits;

import cn.garmevio.pageH5.MusicInfo;

import java.util.ArrayList;

public class AllSuits {

	public static boolean initialized = false;

	//当前选中的样式,-1代表未选中
	public static String suitId;
	public static String suitName;
	public static int selectedIndex = -1;

	public static ArrayList<OneSuitsPackage> packages = new ArrayList<>();//从json中解析来的全部包的信息
	public static ArrayList<OneSuitsTheme> themes = new ArrayList<>();//从包和独立主题中解析取得的所有主题
	public static ArrayList<OneSuitsTheme> packageThemes = new ArrayList<>();//从包中取得的所有主题
	public static ArrayList<MusicInfo> musics = new ArrayList<>();

	public static int pageIndex = 0; //0为初始值
	public static int themeIndex = 0;
	public static int unitIndex = 0;


	public static int packageIndex = 0;

	public static int lastIndex = -1;
	public static int mode = 0;

	public static SuitsThemeUnit themeUnit;
	public static Suit suit;
	public static Suit defaultSuit;
	public static boolean specialPoleShown = false;

}
