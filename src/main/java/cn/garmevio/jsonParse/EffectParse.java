/*
 * Loads puzzle effect definitions from two bundled JSON assets. loadEffectItems reads a top-level
 * array into EffectItem objects, and loadEffectInfoMap reads a top-level object whose keys each
 * map to an array of effect and opacity entries. Both read the whole asset as text, joining lines
 * without separators, then parse it with org.json; neither keeps state between calls. Failures are
 * caught inside, so callers receive null or partial results instead of exceptions.
 */
package cn.garmevio.jsonParse;

import android.content.Context;
import android.content.res.AssetManager;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jsonBean.EffectInfo;
import cn.garmevio.jsonBean.EffectItem;
import cn.garmevio.utils.MyStringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectParse
{
	public static List<EffectItem> loadEffectItems(Context context)
	{
		// Stays null when the asset cannot be opened or read, or is empty.
		List<EffectItem> result = null;
		AssetManager am = context.getAssets();

		try
		{
			InputStream inStrem = am.open("Effect/PuzzleEffect.json");
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStrem));
			String line;
			// Lines are appended without newlines, which JSON parsing tolerates since line breaks
			// between tokens are only whitespace.
			while((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			if(reader != null)
			{
				reader.close();
			}
			String jsonBundle = sb.toString();
			if(jsonBundle != null && jsonBundle.length() > 0)
			{
				// The list exists before parsing starts, so a malformed array yields an empty or
				// partly filled list rather than null.
				result = new ArrayList<EffectItem>();
				JSONArray main = new JSONArray(jsonBundle);
				for(int i = 0; i < main.length(); i++)
				{
					JSONObject itemJson = main.getJSONObject(i);
					if(itemJson != null)
					{
						EffectItem item = new EffectItem();
						// Each key is copied only when present, so a missing key leaves its field
						// null.
						if(itemJson.has("color_pushid"))
						{
							item.colorPushID = itemJson.getString("color_pushid");
						}
						if(itemJson.has("coloc_pic"))
						{
							item.colocPic = itemJson.getString("coloc_pic");
						}
						if(itemJson.has("color_pos"))
						{
							item.colorPos = itemJson.getString("color_pos");
						}
						if(itemJson.has("color_alpha"))
						{
							item.colorAlpha = itemJson.getString("color_alpha");
						}
						if(itemJson.has("color_name"))
						{
							item.colorName = itemJson.getString("color_name");
						}
						if(itemJson.has("color_type"))
						{
							item.colorType = itemJson.getString("color_type");
						}
						if(itemJson.has("color_id"))
						{
							item.colorID = itemJson.getString("color_id");
						}
						result.add(item);
					}
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	public static HashMap<String, List<EffectInfo>> loadEffectInfoMap(Context context)
	{
		// Null when the asset is missing or empty; entries parsed before a JSON error remain in
		// the returned map.
		HashMap<String, List<EffectInfo>> ret = null;
		AssetManager am = context.getAssets();

		try
		{
			InputStream inStrem = am.open("Effect/PuzzleAddInfo.json");
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStrem));
			String line;
			while((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			if(reader != null)
			{
				reader.close();
			}
			String jsonBundle = sb.toString();
			if(jsonBundle != null && jsonBundle.length() > 0)
			{
				ret = new HashMap<String, List<EffectInfo>>();
				JSONObject main = new JSONObject(jsonBundle);
				Iterator<String> it = main.keys();
				while(it.hasNext())
				{
					String key = it.next();
					// getJSONArray throws JSONException for a value that is not an array, which
					// ends the whole load at that key.
					JSONArray arrary = main.getJSONArray(key);
					if(arrary !=  null)
					{
						List<EffectInfo> list = new ArrayList<EffectInfo>();
						for(int i = 0; i < arrary.length(); i++)
						{
							JSONObject itemJson = arrary.getJSONObject(i);
							if(itemJson != null)
							{
								EffectInfo item = new EffectInfo();
								if(itemJson.has("effect"))
								{
									item.effect = itemJson.getString("effect");
								}
								if(itemJson.has("opacity"))
								{
									// The opacity text goes through MyStringUtils.cleanNumber and
									// is parsed only when something remains; otherwise opacity
									// stays 0.
									String str = MyStringUtils.cleanNumber(itemJson.getString("opacity"));
									if(!str.isEmpty())
									{
										item.opacity = Integer.parseInt(str);
									}
								}
								list.add(item);
							}
						}
						ret.put(key, list);
					}
				}
			}
		}
		catch(IOException e)
		{
			// Errors are logged through PLog here instead of printed.
			PLog.logThrowable(e, "IOException");
		}
		catch(JSONException e)
		{
			PLog.logThrowable(e, "JSONException");
		}

		return ret;
	}
}
