/*
 * Keeps shared state as static fields, so the whole process sees one set: current, which starts as
 * a new default AllPageBean, the allPages list with pageNames beside it, cache and template flags,
 * base paths and ids. Both index fields start at -1, outside any list position.
 */
package cn.garmevio.h5Data;

import java.util.ArrayList;

public class AllPageBeans {
	public static AllPageBean current = new AllPageBean();
	public static boolean loaded = false;
	public static int currentIndex = -1;
	/** The page being made uses the same template (and image count) as the work's last one. */
	public static boolean sameTemplate = false;
	public static int imageCount = 0;
	public static String fileTrackingId;
	public static boolean fromCache = false;
	public static int cacheIndex = -1;
	public static String cacheKey = null;

	public static ArrayList<AllPageBean> allPages = new ArrayList<>();
	public static ArrayList<String> pageNames = new ArrayList<>();

	public static String path;

	public static String basePath = "";
	public static String baseNetPath = "";
	public static String authorId;
	public static ArrayList<String> templateIds = new ArrayList<>();
	public static String portfolioUrl;
	public static String portfolioId;
}
