/*
 * Tracks cache file paths by session, temp use and page, moving released paths into a
 * de-duplicated pending-delete list instead of deleting them at once.
 */
package cn.garmevio.framework;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;

public class FileCacheMgr 
{
	protected static String cacheDir = null;
	protected static final ArrayList<String> pendingDeletes = new ArrayList<String>();
	protected static final ArrayList<String> tempFiles = new ArrayList<String>();
	/**
	 * Keyed by the page's hashCode, as clearPageFiles shows.
	 */
	protected static final SparseArray<ArrayList<String>> pageFiles = new SparseArray<ArrayList<String>>();
	protected static int sessionId = (int)(Math.random() * 1000000);
	
	/**
	 * Linear scan, so each add costs O(n); a path already present is ignored.
	 */
	protected static void addUnique(ArrayList<String> destList, String value)
	{
		int size = destList.size();
		for(int i = 0; i < size; i++)
		{
			if(destList.get(i).equals(value))
			{
				return;
			}
		}
		destList.add(value);
	}
	
	/**
	 * Either branch empties the given list, so the caller's list never keeps released paths;
	 * immediate mode deletes from disk and logs any failure without rethrowing.
	 */
	protected static void removeFiles(final ArrayList<String> files, final boolean isImmediate)
	{
		if(isImmediate)
		{
			try
			{
				int size = files.size();
				for(int i = 0 ; i < size ; ++i)
				{
					(new File(files.get(i))).delete();
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			files.clear();
		}
		else
		{
			int size = files.size();
			for(int i = 0 ; i < size ; ++i)
			{
				addUnique(pendingDeletes, files.get(i));
			}
			files.clear();
		}
	}

	/**
	 * 释放未绑定到页面的暂存缓存
	 */
	public static synchronized void clearTempFiles()
	{
		removeFiles(tempFiles, false);
	}
	
	/**
	 * 清除与指定页面绑定的缓存文件，移入待删除列表
	 * @param page	页
	 */
	public static synchronized void clearPageFiles(IPage page)
	{
		if(page != null)
		{
			// Removed from the map before release so a repeated call finds nothing and returns
			// quietly.
			ArrayList<String> files = pageFiles.get(page.hashCode(), null);
			if(files != null)
			{
				pageFiles.remove(page.hashCode());
				removeFiles(files, false);
			}
		}
	}
}
