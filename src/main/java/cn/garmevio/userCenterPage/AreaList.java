/*
 * Loads a region tree from a JSON asset and looks regions up by id. loadAreas reads the top-level
 * array and hands it to parseAreaInfos, which recurses into each "child" array and links every
 * node to its parent. findArea searches the tree depth-first, and getAreaPath climbs the parent
 * links to build a joined name.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;

import cn.garmevio.tianutils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaList
{
	public static String LOCATION_FILE = "cities/location.json"; // 地区数据源JSON

	public static class AreaInfo
	{
		public long id;
		public String name;
	}

	public static class AreaInfo2 extends AreaInfo
	{
		public AreaInfo2 parent;
		public AreaInfo2[] children;
	}

	/**
	 * An entry that fails to parse is logged and left null in the array; a null or empty array
	 * yields null rather than an empty array.
	 */
	private static AreaInfo2[] parseAreaInfos(AreaInfo2 parent, JSONArray jsonArray)
	{
		AreaInfo2[] results = null;
		if (jsonArray != null && jsonArray.length() > 0)
		{
			int len = jsonArray.length();
			results = new AreaInfo2[len];
			for (int i = 0; i < len; i++)
			{
				try
				{
					AreaInfo2 info = new AreaInfo2();
					JSONObject areaJson = jsonArray.getJSONObject(i);
					info.parent = parent;
					info.id = areaJson.getLong("location_id");
					info.name = areaJson.getString("location_name");
					if (areaJson.has("child"))
					{
						info.children = parseAreaInfos(info, areaJson.getJSONArray("child"));
					}
					results[i] = info;
				} catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}

		return results;
	}

	public static AreaInfo2[] loadAreas(Context context)
	{
		AreaInfo2[] results = null;

		try
		{
			byte[] jsonBuff = CommonUtils.readStream(context.getAssets().open(LOCATION_FILE));
			String jsonStr = new String(jsonBuff);
			JSONArray jsonArray = new JSONArray(jsonStr);
			results = parseAreaInfos(null, jsonArray);
		} catch (Throwable t)
		{
			t.printStackTrace();
		}
		return results;
	}

	public static AreaInfo2 findArea(AreaInfo2[] areas, long id)
	{
		AreaInfo2 result = null;
		if (areas != null && areas.length > 0)
		{
			for (int i = 0; i < areas.length; i++)
			{
				if (areas[i].id == id)
				{
					result = areas[i];
					break;
				}
				else
				{
					// Depth-first: an item's descendants are searched before its later siblings.
					if ((result = findArea(areas[i].children, id)) != null)
					{
						break;
					}
				}
			}
		}
		return result;
	}

	public static String getAreaPath(AreaInfo2[] areas, long id, String split)
	{
		String result = "";
		AreaInfo2 info = findArea(areas, id);
		if (info != null)
		{
			result = info.name;
			// Builds the path from the leaf upward. For example, a city under a province with
			// split "/" gives "Province/City"; an unknown id gives the empty string.
			for (AreaInfo2 parent = info.parent; parent != null; parent = parent.parent)
			{
				result = parent.name + split + result;
			}
		}
		return result;
	}
}
