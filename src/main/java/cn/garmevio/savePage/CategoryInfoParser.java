/*
 * Loads and saves the square category map, a map from string keys to lists of category entries, as
 * JSON. Loading prefers a cached file on the SD card or in internal storage, falls back to a
 * bundled asset, and returns null when nothing parses. Saving writes the map back to that same
 * cached file path, so the next load picks it up ahead of the asset.
 */
package cn.garmevio.savePage;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.apiManage.Portfolio.entity.GetSquareCategoryInfo;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CategoryInfoParser
{
	public static final String TAG = CategoryInfoParser.class.getSimpleName();

	public static HashMap<String, List<cn.garmevio.apiManage.Portfolio.entity.CategoryInfo>> loadCategoryMap(Context context)
	{
		// This path expression must stay identical to the one in saveCategoryMap, or saved data
		// will never be read back.
		String path = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/SuitBundle/plazzacategory.json", File.separator + "SuitBundle/plazzacategory.json").getAbsolutePath();
		if(FileUtils.existsOnSdCard(path))
		{
			String content = FileUtils.readTextFile(path);
			if(!TextUtils.isEmpty(content))
			{
				// A parse failure of the cached file is only logged, and the method then returns
				// null without trying the asset.
				try
				{
					return GetSquareCategoryInfo.parseCategoryMap(content);
				}
				catch(Exception e)
				{
					PLog.logVerbose(TAG, "解析sd卡路径出错！");
				}
			}
			else
			{
				// The cached file exists but is empty, so the bundled asset copy is used instead.
				String path1 = "SuitBundle/plazzacategory.json";
				String content1 = AssertManagerUtils.readAssetAsString(context, path1);
				if(!TextUtils.isEmpty(content1))
				{
					try
					{
						return GetSquareCategoryInfo.parseCategoryMap(content1);
					}
					catch(Exception e)
					{
						PLog.logVerbose(TAG, "解析Asset下路径出错！");
					}
				}
			}
		}
		else
		{
			String path1 = "SuitBundle/plazzacategory.json";
			String content1 = AssertManagerUtils.readAssetAsString(context, path1);
			if(!TextUtils.isEmpty(content1))
			{
				try
				{
					return GetSquareCategoryInfo.parseCategoryMap(content1);
				}
				catch(Exception e)
				{
					PLog.logVerbose(TAG, "解析Asset下路径出错！");
				}
			}
		}
		return null;
	}

	/**
	 * Synchronized on the class, so two saves cannot interleave their writes to the same file.
	 */
	synchronized public static void saveCategoryMap(Context context, HashMap<String, List<cn.garmevio.apiManage.Portfolio.entity.CategoryInfo>> map)
	{
		String path = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/SuitBundle/plazzacategory.json", File.separator + "SuitBundle/plazzacategory.json").getAbsolutePath();
		if(map != null && !TextUtils.isEmpty(path))
		{
			String json = GetSquareCategoryInfo.categoryMapToJson(map);
			File file = new File(path);
			if(file.getParentFile().exists() || file.getParentFile().mkdirs())
			{
				try
				{
					// getBytes uses the platform default charset, so the file's encoding follows
					// the device.
					byte[] bytes = json.getBytes();
					FileOutputStream outputStream = new FileOutputStream(file);
					outputStream.write(bytes);
					outputStream.flush();
					outputStream.close();
				}
				catch(FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					PLog.logVerbose(TAG, "保存分类数据出错！");
					// Removing a partly written file after an I/O error makes the next load fall
					// back to the asset instead of parsing a broken file.
					file.delete();
				}

			}
		}
	}
}
