/*
 * Keeps a class-wide String-to-String map and two flags for load progress, all protected static so
 * subclasses share them.
 */
package cn.garmevio.system;

import java.util.HashMap;

public class TagMgr
{
	protected static final HashMap<String, String> tagMap = new HashMap<String, String>();

	protected static boolean tagsLoaded = false;
	protected static boolean tagsLoading = false;
}
