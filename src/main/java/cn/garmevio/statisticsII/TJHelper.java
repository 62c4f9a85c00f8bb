/*
 * Holds a shared initialized flag and a list of pending strings.
 */
package cn.garmevio.statisticsII;

import java.util.ArrayList;
import java.util.List;

public class TJHelper {

	public static boolean initialized = false;
	
	public static List<String> pendingItems = new ArrayList<String>();
}
