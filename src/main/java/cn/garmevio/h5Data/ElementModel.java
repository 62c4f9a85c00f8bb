package cn.garmevio.h5Data;

import java.util.ArrayList;

/**
 * The element groups of a page (imgsA to imgsH) and the elements h5Utils collects from one page
 * to order and assign their animations.
 */
public class ElementModel {
	public static final int typeA = 0;
	public static final int typeB = 1;
	public static final int typeC = 2;
	public static final int typeD = 3;
	public static final int typeE = 4;
	public static final int typeF = 5;
	public static final int typeG = 6;
	public static final int typeH = 7;

	public static ArrayList<OneImgBean> elements = new ArrayList<>();
}
