/*
 * Holds fixed lookup tables for choosing one of 34 solid colors and one of 26 texture slots, plus
 * a few public mutable static fields that any class can share. The color tables are parallel
 * arrays indexed by color position, so colorHexes[i], borderColorHexes[i], colorImageIds[i],
 * colorImageHoverIds[i] and row i of wenliColorLists, wenliWeightLists and wenliModes all describe
 * the same color. The texture tables are parallel by texture position, and slot 0 holds -1 in
 * wenliTextureIds instead of a drawable id. findWenliIndex and getWenliCode convert between a
 * texture code string and its position, falling back to position 0 and code "20000". parseWeights
 * and parseModes turn the comma-joined per-color rows into two-dimensional arrays indexed by color
 * row and then by column.
 */
package cn.garmevio.puzzle;

import cn.garmevio.janeplus.R;

import java.util.ArrayList;

/**
 * 纹理中的常量值
 */
public class ColorWenliConstant {

	/**
	 * Starts false. Because it is public, static and non-final, it is a single process-wide switch
	 * that any class can change, and no method in this class reads or writes it.
	 */
	public static boolean enabled = false;

	/**
	 * Same value as colorHexes[0] and the low six hex digits of colorValues[0], so it names the
	 * first color in the tables. Like every colorHexes entry, it has no leading '#' and no alpha
	 * digits.
	 */
	public static String defaultColor = "ffffff";// 默认颜色
	/**
	 * Same value as wenliCodes[0]. findWenliIndex returns 0 for this code, which is also what it
	 * returns for unknown or null codes, and wenliTextureIds[0] at that position is -1 rather than
	 * a drawable id.
	 */
	public static String defaultWenliCode = "20000";// 默认纹理代码

	/* 颜色扩展参数 */
	public static ArrayList<String> usedColorCodes = new ArrayList<String>();
	/**
	 * Like usedColorCodes above, this list starts empty and is shared across the whole process.
	 * ArrayList is not synchronized, so reads and writes from more than one thread need outside
	 * locking.
	 */
	public static ArrayList<String> usedWenliCodes = new ArrayList<String>();
	/**
	 * Holds boxed Boolean values, so an element can be null as well as true or false. Nothing in
	 * this class ties its size to the two code lists above.
	 */
	public static ArrayList<Boolean> usedFlags = new ArrayList<Boolean>();

	/* 颜色列表 */
	public static final int[] colorValues = new int[] {
			// 颜色值
			0xffffffff, 0xffeaede4, 0xfffff9ea, 0xfffeebe4, 0xffe5e6fa,
			0xffdceffe, 0xffb4dfe1, 0xffd6ebe4, 0xfff3e4c3, 0xfff7d5d3,
			0xfff9bac3, 0xffa0d0e6, 0xffd0c0d7, 0xffecb4a3, 0xffecb87f,
			0xffedadc8, 0xff000000, 0xffc8d5db, 0xffece3da, 0xffceb5aa,
			0xffecedcb, 0xffd5d2c1, 0xffa89c8d, 0xff7e7f93, 0xff947773,
			0xffd1c3bc, 0xffc2b46f, 0xffc3c5b4, 0xff3f5a6b, 0xff3a2f2b,
			0xff6f414b, 0xff98515a, 0xff89896f, 0xff5c6759, };
	/**
	 * Entry i is colorValues[i] written as six lowercase hex digits without the alpha byte; for
	 * example, index 1 is 0xffeaede4 in one array and "eaede4" in the other. Both arrays hold 34
	 * entries, and the shared index only holds if they stay in the same order.
	 */
	public static final String[] colorHexes = new String[] {
			// 十六进制颜色代码
			"ffffff", "eaede4", "fff9ea", "feebe4", "e5e6fa", "dceffe",
			"b4dfe1", "d6ebe4", "f3e4c3", "f7d5d3", "f9bac3", "a0d0e6",
			"d0c0d7", "ecb4a3", "ecb87f", "edadc8", "000000", "c8d5db",
			"ece3da", "ceb5aa", "ecedcb", "d5d2c1", "a89c8d", "7e7f93",
			"947773", "d1c3bc", "c2b46f", "c3c5b4", "3f5a6b", "3a2f2b",
			"6f414b", "98515a", "89896f", "5c6759" };

	/**
	 * One border color for each entry of colorHexes, with 34 entries in the same order; for
	 * example, index 16 pairs "000000" with "dcdcdc". Row i of wenliColorLists repeats
	 * borderColorHexes[i] 25 times, so editing one table without the other puts them out of step.
	 */
	public static final String[] borderColorHexes = new String[] {
			// 十六进制颜色代码对应边框代码
			"717171", "a89965", "a89965", "82634f", "806c92", "0f2446",
			"0f2446", "44abb4", "c26400", "c45e6b", "6c3b4c", "3c6b8c",
			"806c92", "5f4239", "5f4239", "6c3b4c", "dcdcdc", "3d6b8c",
			"82634f", "5f423a", "353535", "5f423a", "ffffff", "dcdcdc",
			"e0d8c3", "6c3c4c", "353535", "353535", "bdd8cf", "b8a69a",
			"b8a69a", "e0d8c3", "dcdcdc", "bdd8cf" };

	/**
	 * Drawable ids for the 34 colors, where index i goes with colorHexes[i]. Adding a color means
	 * adding an entry at the same position here, in colorImageHoverIds and in every other
	 * per-color table.
	 */
	public static final int[] colorImageIds = new int[] { 
			R.drawable.choose_bg_color_image1, R.drawable.choose_bg_color_image2,
			R.drawable.choose_bg_color_image3, R.drawable.choose_bg_color_image4,
			R.drawable.choose_bg_color_image5, R.drawable.choose_bg_color_image6,
			R.drawable.choose_bg_color_image7, R.drawable.choose_bg_color_image8,
			R.drawable.choose_bg_color_image9, R.drawable.choose_bg_color_image10,
			R.drawable.choose_bg_color_image11, R.drawable.choose_bg_color_image12,
			R.drawable.choose_bg_color_image13, R.drawable.choose_bg_color_image14,
			R.drawable.choose_bg_color_image15, R.drawable.choose_bg_color_image16,
			R.drawable.choose_bg_color_image17, R.drawable.choose_bg_color_image18,
			R.drawable.choose_bg_color_image19, R.drawable.choose_bg_color_image20,
			R.drawable.choose_bg_color_image21, R.drawable.choose_bg_color_image22,
			R.drawable.choose_bg_color_image23, R.drawable.choose_bg_color_image24,
			R.drawable.choose_bg_color_image25, R.drawable.choose_bg_color_image26,
			R.drawable.choose_bg_color_image27, R.drawable.choose_bg_color_image28, 
			R.drawable.choose_bg_color_image29, R.drawable.choose_bg_color_image30, 
			R.drawable.choose_bg_color_image31, R.drawable.choose_bg_color_image32, 
			R.drawable.choose_bg_color_image33, R.drawable.choose_bg_color_image34, };

	/**
	 * Alternate images for the same 34 colors, in the same order as colorImageIds, so both arrays
	 * must be indexed by the same color position.
	 */
	public static final int[] colorImageHoverIds = new int[] { 
			R.drawable.choose_bg_color_image1_hover, R.drawable.choose_bg_color_image2_hover,
			R.drawable.choose_bg_color_image3_hover, R.drawable.choose_bg_color_image4_hover,
			R.drawable.choose_bg_color_image5_hover, R.drawable.choose_bg_color_image6_hover,
			R.drawable.choose_bg_color_image7_hover, R.drawable.choose_bg_color_image8_hover,
			R.drawable.choose_bg_color_image9_hover, R.drawable.choose_bg_color_image10_hover,
			R.drawable.choose_bg_color_image11_hover, R.drawable.choose_bg_color_image12_hover,
			R.drawable.choose_bg_color_image13_hover, R.drawable.choose_bg_color_image14_hover,
			R.drawable.choose_bg_color_image15_hover, R.drawable.choose_bg_color_image16_hover,
			R.drawable.choose_bg_color_image17_hover, R.drawable.choose_bg_color_image18_hover,
			R.drawable.choose_bg_color_image19_hover, R.drawable.choose_bg_color_image20_hover,
			R.drawable.choose_bg_color_image21_hover, R.drawable.choose_bg_color_image22_hover,
			R.drawable.choose_bg_color_image23_hover, R.drawable.choose_bg_color_image24_hover,
			R.drawable.choose_bg_color_image25_hover, R.drawable.choose_bg_color_image26_hover,
			R.drawable.choose_bg_color_image27_hover, R.drawable.choose_bg_color_image28_hover,
			R.drawable.choose_bg_color_image29_hover, R.drawable.choose_bg_color_image30_hover,
			R.drawable.choose_bg_color_image31_hover, R.drawable.choose_bg_color_image32_hover,
			R.drawable.choose_bg_color_image33_hover, R.drawable.choose_bg_color_image34_hover, };

	/**
	 * Preview images for the 26 texture slots, in the order of wenliCodes. Slot 0 uses
	 * choose_bg_wen1 and slots 1 to 25 use the numbered wenli images, so wenliImageIds[k] belongs
	 * to wenliCodes[k].
	 */
	public static final int[] wenliImageIds = new int[] { 
			R.drawable.choose_bg_wen1, R.drawable.choose_bg_wenli1_b,
			R.drawable.choose_bg_wenli2_b, R.drawable.choose_bg_wenli3_b,
			R.drawable.choose_bg_wenli4_b, R.drawable.choose_bg_wenli5_b,
			R.drawable.choose_bg_wenli6_b, R.drawable.choose_bg_wenli7_b,
			R.drawable.choose_bg_wenli8_b, R.drawable.choose_bg_wenli9_b,
			R.drawable.choose_bg_wenli10_b, R.drawable.choose_bg_wenli11_b,
			R.drawable.choose_bg_wenli12_b, R.drawable.choose_bg_wenli13_b,
			R.drawable.choose_bg_wenli14_b, R.drawable.choose_bg_wenli15_b,
			R.drawable.choose_bg_wenli16_b, R.drawable.choose_bg_wenli17_b,
			R.drawable.choose_bg_wenli18_b, R.drawable.choose_bg_wenli19_b,
			R.drawable.choose_bg_wenli20_b, R.drawable.choose_bg_wenli21_b,
			R.drawable.choose_bg_wenli22_b, R.drawable.choose_bg_wenli23_b,
			R.drawable.choose_bg_wenli24_b, R.drawable.choose_bg_wenli25_b, };

	/**
	 * Alternate images for the same 26 texture slots, in the same order as wenliImageIds.
	 */
	public static final int[] wenliHoverImageIds = new int[] { 
			R.drawable.choose_bg_wen1_hover, R.drawable.choose_bg_wenli1_hover_b,
			R.drawable.choose_bg_wenli2_hover_b, R.drawable.choose_bg_wenli3_hover_b,
			R.drawable.choose_bg_wenli4_hover_b, R.drawable.choose_bg_wenli5_hover_b,
			R.drawable.choose_bg_wenli6_hover_b, R.drawable.choose_bg_wenli7_hover_b,
			R.drawable.choose_bg_wenli8_hover_b, R.drawable.choose_bg_wenli9_hover_b,
			R.drawable.choose_bg_wenli10_hover_b, R.drawable.choose_bg_wenli11_hover_b,
			R.drawable.choose_bg_wenli12_hover_b, R.drawable.choose_bg_wenli13_hover_b,
			R.drawable.choose_bg_wenli14_hover_b, R.drawable.choose_bg_wenli15_hover_b,
			R.drawable.choose_bg_wenli16_hover_b, R.drawable.choose_bg_wenli17_hover_b,
			R.drawable.choose_bg_wenli18_hover_b, R.drawable.choose_bg_wenli19_hover_b,
			R.drawable.choose_bg_wenli20_hover_b, R.drawable.choose_bg_wenli21_hover_b,
			R.drawable.choose_bg_wenli22_hover_b, R.drawable.choose_bg_wenli23_hover_b,
			R.drawable.choose_bg_wenli24_hover_b, R.drawable.choose_bg_wenli25_hover_b, };

	/* 纹理列表 */
	public static final int[] wenliTextureIds = new int[] { 
		-1, R.drawable.wenli01_b, R.drawable.wenli02_b, R.drawable.wenli03_b,
				R.drawable.wenli04_b, R.drawable.wenli05_b, R.drawable.wenli06_b,
				R.drawable.wenli07_b, R.drawable.wenli08_b, R.drawable.wenli09_b,
				R.drawable.wenli10_b, R.drawable.wenli11_b, R.drawable.wenli12_b,
				R.drawable.wenli13_b, R.drawable.wenli14_b, R.drawable.wenli15_b, 
				R.drawable.wenli16_b, R.drawable.wenli17_b, R.drawable.wenli18_b, 
				R.drawable.wenli19_b, R.drawable.wenli20_b, R.drawable.wenli21_b, 
				R.drawable.wenli22_b, R.drawable.wenli23_b, R.drawable.wenli24_b, 
				R.drawable.wenli25_b, };

	/**
	 * Codes for the 26 texture slots. Position k here is the index shared with wenliImageIds,
	 * wenliHoverImageIds and wenliTextureIds, and slot 0 of wenliTextureIds is -1 instead of a
	 * drawable id. Lookups compare whole strings exactly, so a code has to match its entry
	 * character for character to be found.
	 */
	public static final String[] wenliCodes = new String[] { 
			"20000", "20001", "20002", "20003", "20004", "20005", "20006",
			"20007", "20008", "20009", "200010", "20011", "20012", "20013",
			"20014", "20015", "20016", "20017", "20018", "20019", "20020",
			"20021", "20022", "20023", "20024", "20025", };

	/* 纹理对应的内置色彩面板列表 */
	public static String[] wenliColorLists = new String[] { 
			"717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171,717171",
			"a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965",
			"a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965,a89965",
			"82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f",
			"806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92",
			"0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446",
			"0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446,0f2446",
			"44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4,44abb4",
			"c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400,c26400",
			"c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b,c45e6b",
			"6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c",
			"3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c,3c6b8c",
			"806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92,806c92",
			"5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239",
			"5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239,5f4239",
			"6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c,6c3b4c",
			"dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc",
			"3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c,3d6b8c",
			"82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f,82634f",
			"5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a",
			"353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535",
			"5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a,5f423a",
			"ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff",
			"dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc",
			"e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3",
			"6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c,6c3c4c",
			"353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535",
			"353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535,353535",
			"bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf",
			"b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a",
			"b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a,b8a69a",
			"e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3,e0d8c3",
			"dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc,dcdcdc",
			"bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf,bdd8cf", };

	/* 纹理权重列表 */
	public static String[] wenliWeightLists = new String[] { 
			"0.1,0.1,0.05,0.18,0.13,0.14,0.1,0.08,0.1,0.14,0.18,0.18,0.15,0.12,0.08,0.14,0.07,0.05,0.09,0.10,0.10,0.08,0.16,0.09,0.20",
			"0.6,0.6,0.25,0.98,0.7,0.8,0.7,0.35,0.5,0.8,0.99,0.95,0.9,0.9,0.5,0.8,0.4,0.25,0.47,0.55,0.68,0.44,0.73,0.36,0.70",
			"0.1,0.1,0.05,0.18,0.12,0.13,0.1,0.07,0.09,0.14,0.18,0.18,0.15,0.12,0.08,0.14,0.07,0.05,0.08,0.09,0.10,0.06,0.11,0.10,0.10",
			"0.65,0.65,0.27,0.99,0.74,0.85,0.7,0.4,0.6,0.99,0.99,0.99,0.99,0.9,0.6,0.99,0.45,0.3,0.47,0.53,0.70,0.55,0.85,0.45,0.72",
			"0.43,0.5,0.22,0.88,0.65,0.8,0.45,0.4,0.6,0.99,0.99,0.95,0.99,0.8,0.45,0.85,0.4,0.3,0.47,0.42,0.51,0.37,0.64,0.35,0.61",
			"0.6,0.7,0.26,0.99,0.76,0.89,0.65,0.5,0.7,0.99,0.99,0.99,0.99,0.95,0.55,0.9,0.45,0.4,0.55,0.50,0.56,0.46,0.63,0.40,0.56",
			"0.28,0.35,0.13,0.53,0.42,0.48,0.3,0.25,0.3,0.5,0.6,0.4,0.5,0.4,0.25,0.45,0.2,0.2,0.3,0.29,0.40,0.20,0.40,0.26,0.44",
			"0.46,0.45,0.23,0.8,0.6,0.7,0.4,0.3,0.45,0.8,0.9,0.65,0.8,0.6,0.4,0.7,0.32,0.2,0.35,0.42,0.55,0.38,0.58,0.31,0.58",
			"0.4,0.47,0.2,0.7,0.6,0.68,0.4,0.3,0.44,0.75,0.9,0.65,0.8,0.65,0.32,0.6,0.3,0.2,0.35,0.40,0.51,0.38,0.55,0.33,0.56",
			"0.32,0.38,0.15,0.65,0.43,0.5,0.3,0.3,0.4,0.6,0.7,0.5,0.65,0.55,0.3,0.5,0.23,0.2,0.35,0.32,0.42,0.29,0.52,0.25,0.44",
			"0.23,0.29,0.1,0.5,0.32,0.36,0.2,0.16,0.23,0.4,0.5,0.4,0.45,0.3,0.2,0.3,0.15,0.12,0.2,0.30,0.30,0.28,0.40,0.25,0.36",
			"0.22,0.3,0.09,0.5,0.32,0.36,0.2,0.2,0.23,0.4,0.5,0.4,0.4,0.3,0.2,0.3,0.15,0.12,0.23,0.27,0.30,0.20,0.38,0.23,0.30",
			"0.22,0.25,0.09,0.47,0.3,0.36,0.2,0.2,0.23,0.4,0.5,0.4,0.4,0.3,0.15,0.3,0.15,0.12,0.23,0.25,0.33,0.20,0.36,0.23,0.29",
			"0.18,0.25,0.08,0.42,0.27,0.3,0.2,0.16,0.2,0.3,0.4,0.25,0.35,0.25,0.15,0.3,0.12,0.1,0.18,0.24,0.28,0.19,0.34,0.24,0.28",
			"0.18,0.25,0.08,0.42,0.27,0.3,0.15,0.16,0.2,0.3,0.4,0.25,0.35,0.25,0.15,0.3,0.12,0.1,0.18,0.20,0.28,0.20,0.33,0.23,0.27",
			"0.18,0.25,0.08,0.42,0.27,0.3,0.15,0.16,0.2,0.3,0.4,0.25,0.35,0.2,0.13,0.25,0.12,0.1,0.18,0.20,0.28,0.18,0.33,0.20,0.24",
			"0.16,0.21,0.11,0.25,0.2,0.23,0.18,0.15,0.17,0.23,0.25,0.25,0.26,0.2,0.18,0.2,0.22,0.13,0.15,0.26,0.23,0.18,0.25,0.18,0.20",
			"0.24,0.45,0.16,0.49,0.31,0.33,0.32,0.29,0.37,0.40,0.60,0.27,0.42,0.47,0.29,0.66,0.33,0.29,0.36,0.42,0.51,0.23,0.40,0.18,0.30",
			"0.39,0.61,0.21,0.70,0.54,0.52,0.51,0.39,0.59,0.87,0.87,0.51,0.63,0.70,0.57,0.90,0.49,0.54,0.50,0.68,0.77,0.32,0.65,0.31,0.61",
			"0.12,0.26,0.09,0.50,0.30,0.28,0.28,0.20,0.28,0.42,0.51,0.25,0.35,0.34,0.27,0.51,0.22,0.25,0.20,0.29,0.23,0.16,0.29,0.15,0.19",
			"0.52,0.76,0.30,1.00,0.85,0.76,0.81,0.50,0.65,0.90,0.95,0.48,0.77,0.81,0.64,0.92,0.52,0.49,0.47,0.66,0.72,0.42,0.68,0.38,0.55",
			"0.24,0.40,0.16,0.57,0.42,0.38,0.34,0.37,0.35,0.49,0.67,0.26,0.40,0.44,0.34,0.60,0.35,0.34,0.27,0.38,0.47,0.21,0.48,0.16,0.30",
			"0.10,0.20,0.08,0.30,0.23,0.17,0.20,0.20,0.15,0.22,0.33,0.13,0.22,0.29,0.18,0.39,0.20,0.19,0.16,0.20,0.22,0.11,0.23,0.08,0.18",
			"0.09,0.10,0.06,0.19,0.13,0.10,0.09,0.10,0.10,0.17,0.22,0.09,0.13,0.15,0.10,0.23,0.09,0.10,0.13,0.13,0.18,0.08,0.14,0.07,0.13",
			"0.09,0.11,0.06,0.19,0.14,0.11,0.12,0.10,0.11,0.17,0.22,0.11,0.15,0.18,0.12,0.28,0.11,0.10,0.12,0.13,0.18,0.09,0.23,0.07,0.13",
			"0.20,0.30,0.10,0.38,0.29,0.24,0.23,0.19,0.21,0.31,0.49,0.27,0.45,0.43,0.26,0.46,0.29,0.24,0.24,0.30,0.38,0.20,0.34,0.16,0.30",
			"0.15,0.28,0.10,0.28,0.22,0.18,0.16,0.15,0.18,0.31,0.47,0.25,0.30,0.32,0.17,0.41,0.17,0.18,0.18,0.17,0.20,0.14,0.30,0.11,0.25",
			"0.22,0.34,0.13,0.44,0.30,0.27,0.23,0.21,0.23,0.33,0.54,0.19,0.30,0.35,0.28,0.48,0.21,0.22,0.23,0.27,0.30,0.15,0.32,0.12,0.30",
			"0.11,0.20,0.09,0.22,0.16,0.12,0.10,0.10,0.12,0.22,0.33,0.11,0.21,0.19,0.14,0.45,0.10,0.10,0.13,0.13,0.17,0.10,0.22,0.07,0.12",
			"0.25,0.30,0.14,0.41,0.28,0.18,0.18,0.14,0.20,0.36,0.45,0.21,0.36,0.29,0.21,0.52,0.22,0.17,0.22,0.26,0.25,0.14,0.27,0.13,0.19",
			"0.11,0.18,0.06,0.25,0.17,0.11,0.09,0.09,0.12,0.17,0.30,0.12,0.17,0.26,0.12,0.44,0.13,0.11,0.11,0.14,0.15,0.09,0.16,0.07,0.16",
			"0.11,0.14,0.06,0.20,0.13,0.10,0.09,0.09,0.10,0.22,0.23,0.12,0.16,0.19,0.10,0.30,0.10,0.09,0.10,0.12,0.15,0.12,0.13,0.07,0.15",
			"0.10,0.13,0.06,0.15,0.13,0.11,0.09,0.09,0.10,0.16,0.23,0.12,0.16,0.14,0.09,0.28,0.09,0.08,0.11,0.11,0.15,0.10,0.23,0.07,0.15",
			"0.10,0.13,0.06,0.20,0.13,0.11,0.09,0.09,0.10,0.17,0.23,0.12,0.16,0.14,0.10,0.28,0.09,0.08,0.11,0.11,0.15,0.10,0.20,0.07,0.13", };

	/* 叠加方式列表 */
	public static String[] wenliModes = new String[] { 
			"正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常,正常",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加",
			"叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加,叠加", };

	/**
	 * Searches linearly from the front, so if a code appeared twice the first position would win.
	 * For example, "20003" returns 3, whose texture is wenli03_b. Null and unmatched codes both
	 * fall back to 0, the position of "20000", so a caller cannot tell an unknown code from the
	 * first one.
	 */
	public static int findWenliIndex(String code) {
		// The loop bound comes from wenliCodes, so any result stays inside the 26-slot texture
		// tables as long as those tables keep the same length.
		for (int i = 0; i < wenliCodes.length; i++) {
			// The null check sits inside the loop, so a null code fails every comparison and the
			// loop runs to the end before falling back, instead of throwing from equals.
			if (code != null && code.equals(wenliCodes[i])) {
				return i;
			}
		}
		// 0 is a valid index into every texture table, so callers can use the result directly
		// without a range check.
		return 0;
	}

	/**
	 * Reverses findWenliIndex for in-range positions: getWenliCode(3) gives "20003", and
	 * findWenliIndex of that gives 3 again.
	 */
	public static String getWenliCode(int index) {
		// Negative or too-large positions, such as -1 or 26, return the literal "20000". This
		// equals defaultWenliCode but is not read from it, so changing that field does not change
		// this fallback.
		if (index >= 0 && index < wenliCodes.length)
			return wenliCodes[index];
		else
			return "20000";
	}

	/**
	 * Builds a fresh float table on every call, with one row for each wenliWeightLists entry (34
	 * in the current data), so callers that need it repeatedly may keep the result rather than
	 * parse again.
	 */
	public static float[][] parseWeights() {
		// The regex splits on either an ASCII comma or a full-width comma, so both separators are
		// accepted. The column count is taken from the first row only, and an empty
		// wenliWeightLists throws ArrayIndexOutOfBoundsException here on index 0.
		float[][] weights = new float[wenliWeightLists.length][wenliWeightLists[0].split("(,)|(，)").length];
		// Rows are parsed in order, so row i of the result always comes from wenliWeightLists[i]
		// and therefore belongs to color position i.
		for (int i = 0; i < wenliWeightLists.length; i++) {
			// String.split drops trailing empty strings, so a row ending in a separator yields one
			// fewer value rather than an empty one.
			String[] weighs = wenliWeightLists[i].split("(,)|(，)");
			// Loops to this row's own length rather than the allocated width: a shorter row leaves
			// zeros at the end of its result row, and a longer one throws
			// ArrayIndexOutOfBoundsException.
			for (int j = 0; j < weighs.length; j++) {
				// For example, row 0 "0.1,0.1,0.05,..." gives weights[0][2] = 0.05f. A blank or
				// malformed entry, such as the empty text between two adjacent commas, throws
				// NumberFormatException, and no partial table is returned.
				weights[i][j] = Float.parseFloat(weighs[j]);
			}
		}
		// wenliWeightLists is public and non-final, so each call reflects any edits made to it
		// since the last parse.
		return weights;
	}

	/**
	 * Uses the same shape and splitting rules as parseWeights but keeps each entry as text. In the
	 * current table, rows such as 0 and 2 hold "正常" (normal) in every column, and most rows hold
	 * "叠加" (overlay).
	 */
	public static String[][] parseModes() {
		// The column count again comes from row 0 only, and an empty wenliModes throws
		// ArrayIndexOutOfBoundsException at this point.
		String[][] modes = new String[wenliModes.length][wenliModes[0].split("(,)|(，)").length];
		// Row i of the result comes from wenliModes[i], keeping the same color position as the
		// weights table.
		for (int i = 0; i < wenliModes.length; i++) {
			// Accepts ASCII or full-width commas, and trailing empty entries are dropped as in
			// parseWeights.
			String[] ms = wenliModes[i].split("(,)|(，)");
			// Bounded by this row's own length, so a shorter row leaves null entries at the end of
			// its result row, and a longer one throws ArrayIndexOutOfBoundsException.
			for (int j = 0; j < ms.length; j++) {
				// Each entry is stored exactly as split, with no trimming and no check against a
				// known set of mode names, so a misspelt mode passes through unchanged.
				modes[i][j] = ms[j];
			}
		}
		// Each call returns new arrays, so a caller that edits the result does not change
		// wenliModes.
		return modes;
	}
}
