/*
 * Loads the theme and package catalogs from JSON into the shared static lists of AllSuits, trying
 * a copy on external storage first and falling back to the bundled assets, then parses each theme
 * unit's suit JSON into a Suit that holds per-page foreground, frame and element animation lists,
 * delays and music paths. loadSuits is the entry point: it loads themes, then packages in the mode
 * the theme load reports, then every suit, then links each package to its theme. The apply methods
 * copy AllSuits.suit onto the pages of AllPageBeans.current, indexing the suit's per-page lists by
 * page position or by template slot, so those lists must stay index-aligned. Separate readers pull
 * template names, applied theme ids, colour and texture codes and a music name out of a saved
 * JSON, and the two load*Themes methods build AllSuits.packageThemes from AllSuits.themes.
 */
package cn.garmevio.suits;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.Configure;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.h5Data.OnePageBean;
import cn.garmevio.h5Data.fgBean;
import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.pageH5.MusicInfo;
import cn.garmevio.puzzle.ColorWenliConstant;
import cn.garmevio.utils.ArrayListToDeepClone;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static; results land in static fields of AllSuits, AllPageBeans.current,
 * ApplyConstant and ColorWenliConstant, so callers see the effects through those shared objects
 * rather than through return values.
 */
public class h5SuitsUtils
{
	/**
	 * Tag passed to PLog for the parse-failure messages below; it is the simple class name.
	 */
	public static final String logTag = h5SuitsUtils.class.getSimpleName();

	/**
	 * Fills AllSuits.themes and AllSuits.packages, parses every theme unit's suit, then gives each
	 * package its theme. The theme result code (1 storage copy, 0 asset copy, -1 nothing parsed)
	 * is passed as the package mode, so packages are read storage-first only when themes were.
	 */
	public static void loadSuits(Context context)
	{
		// The returned File is used only for its absolute path, handed to loadThemeJson as the
		// storage copy to try before the asset.
		File sdFile1 = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.themeDir + SuitsConstant.themeJsonName, SuitsConstant.themeDir + SuitsConstant.themeJsonName);
		// Mode 1 is storage-first: the result is 1 when the storage copy parsed, 0 when the asset
		// copy was used instead, and -1 when neither produced a list.
		int jsonResult1 = h5SuitsUtils.loadThemeJson(context, SuitsConstant.themeDir + SuitsConstant.themeJsonName, sdFile1.getAbsolutePath(), 1);

		File sdFile2 = FileUtils.getDirOnSdOrInternal(context, "PocoJanePlus/appdata/" + SuitsConstant.packageDir + SuitsConstant.packageJsonName, SuitsConstant.packageDir + SuitsConstant.packageJsonName);
		// Example of the mode hand-off: theme result 1 gives mode 1 (storage first), 0 gives mode
		// 0 (asset only), and -1 matches no branch in loadPackageJson, which then returns -1 and
		// leaves AllSuits.packages untouched.
		int jsonResult2 = h5SuitsUtils.loadPackageJson(context, SuitsConstant.packageDir + SuitsConstant.packageJsonName, sdFile2.getAbsolutePath(), jsonResult1);
		// The pair (1, 0) means themes came from storage while packages fell back to the assets;
		// the second branch reloads themes asset-only so both catalogs come from the bundled
		// source.
		if(jsonResult1 == -1 || jsonResult2 == -1)
		{
			Exception e = new Exception("ThemeJson or PackageJson Erro！");
		}
		else if(jsonResult1 == 1 && jsonResult2 == 0)
		{
			//查找的sd卡的主题和assets里的包对不上————暂时未处理
			jsonResult1 = h5SuitsUtils.loadThemeJson(context, SuitsConstant.themeDir + SuitsConstant.themeJsonName, sdFile1.getAbsolutePath(), 0);
			if(jsonResult1 == -1 || jsonResult2 == -1)
			{
				Exception e = new Exception("ThemeJson or PackageJson Erro！");
			}
		}

		// Must run after the themes are loaded because it walks AllSuits.themes; a theme appended
		// to that list further down is not visited here, and its units keep no suit until
		// loadThemeUnit parses one on demand.
		h5SuitsUtils.loadThemeSuits(context);

		ArrayList<OneSuitsTheme> packageThemes = new ArrayList<OneSuitsTheme>();
		// A separate copy of the bundled theme list, read asset-only (sdPath is unused in mode 0),
		// searched when a package names a theme missing from AllSuits.themes.
		packageThemes = h5SuitsUtils.readThemeList(context, SuitsConstant.themeDir + SuitsConstant.themeJsonName, null, 0);

		//最后找到对应的主题、package
		if(AllSuits.packages != null)
		{
			boolean isHave;
			ArrayList<OneSuitsPackage> removeList = new ArrayList<OneSuitsPackage>();
			// For each package, the theme whose id equals the package's packageThemeId (stored
			// through setPackageName) is searched first in AllSuits.themes and then in the asset
			// list, where a hit is also appended to AllSuits.themes. Packages found in neither
			// list are collected for removal.
			for(int i = 0; i < AllSuits.packages.size(); i++)
			{
				isHave = false;
				OneSuitsPackage pack = AllSuits.packages.get(i);
				if(pack != null)
				{
					String packageThemeId = pack.getPackageName();
					// A package with a null theme id, or every package when AllSuits.themes is
					// null, skips matching and is kept with themeRef left as it was.
					if(packageThemeId != null && AllSuits.themes != null)
					{
						for(int j = 0; j < AllSuits.themes.size(); j++)
						{
							OneSuitsTheme theme = AllSuits.themes.get(j);
							if(theme != null)
							{
								if(theme.getThemeId().equals(packageThemeId))
								{
									pack.themeRef = theme;
									isHave = true;
									break;
								}
							}
						}

						if(!isHave)
						{
							for(int j = 0; j < packageThemes.size(); j++)
							{
								OneSuitsTheme theme = packageThemes.get(j);
								if(theme != null)
								{
									if(theme.getThemeId().equals(packageThemeId))
									{
										pack.themeRef = theme;
										isHave = true;
										AllSuits.themes.add(theme);
										break;
									}
								}
							}
						}

						if(!isHave)
						{
							removeList.add(pack);
						}
					}
				}
			}
			// Removal waits until the scan ends so the index loop above never sees the list shift;
			// remove(Object) drops the first element equal to each collected package.
			for(int i = 0; i < removeList.size(); i++)
			{
				OneSuitsPackage remove = removeList.get(i);
				AllSuits.packages.remove(remove);
			}
		}
	}

	/**
	 * Parses the suit JSON of every unit of every theme in AllSuits.themes and stores it in
	 * unit.suit, replacing any earlier value; a unit whose JSON cannot be read gets null.
	 */
	public static void loadThemeSuits(Context context)
	{
		if(AllSuits.themes != null)
		{
			for(int i = 0; i < AllSuits.themes.size(); i++)
			{
				OneSuitsTheme theme = AllSuits.themes.get(i);
				if(theme != null)
				{
					for(int j = 0; j < theme.SuitsThemeUnitArray.size(); j++)
					{
						SuitsThemeUnit unit = theme.SuitsThemeUnitArray.get(j);
						if(unit != null)
						{
							String jsonPath = unit.getThemeUnitJsonName();

							String path = null;

							// Downloadable themes live under the storage root at
							// PocoJanePlus/appdata/suits/<themeId>/<json name>, bundled ones are
							// asset paths under SuitsConstant.themeDir; isNeedDownLoad is also
							// passed as isSD so parseSuit reads from the matching place.
							if(theme.isNeedDownLoad())
							{
								path = theme.getThemeId() + "/" + jsonPath;
								path = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + path;
							}
							else
							{
								path = SuitsConstant.themeDir + theme.getThemeId() + "/" + jsonPath;
							}

							String fileName = theme.getThemeDownPath();
							// Drops the extension and appends a slash: themeDownPath
							// "x/y/spring.zip" becomes "x/y/spring/", of which parseSuit keeps
							// only "spring/" for the remote URLs. themeDownPath must be non-null
							// and contain a dot, otherwise this line throws and loadSuits stops.
							String pathName = fileName.substring(0, fileName.lastIndexOf(".")) + "/";
							unit.suit = h5SuitsUtils.parseSuit(false, path, context, theme.isNeedDownLoad(), theme.getThemeId(), pathName);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the music catalog from music.json; the list is empty when the file is not on
	 * external storage, has no text or fails to parse, because musicList is replaced only by a
	 * successful parse.
	 */
	public static List<MusicInfo> loadMusicList(Context context)
	{
		List<MusicInfo> musicList = new ArrayList<>();

		File file = FileUtils.getDirOnSdOrInternal(context, "/PocoJanePlus/appdata/music" + File.separator + "music.json", "music/music.json");
		if(FileUtils.isFileOnSdCard(file.getAbsolutePath()))
		{
			String content = FileUtils.readTextFile(file.getAbsolutePath());
			if(!TextUtils.isEmpty(content))
			{
				try
				{
					musicList = parseMusicJson(content);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return musicList;
	}

	/**
	 * Builds one MusicInfo per element of a top-level JSON array; a missing key leaves that
	 * MusicInfo field at its default. Malformed JSON or a name without a dot throws, which
	 * loadMusicList catches.
	 */
	public static ArrayList<MusicInfo> parseMusicJson(String jsonStr) throws Exception
	{
		ArrayList<MusicInfo> list = new ArrayList<>();

		JSONArray jsonArray = new JSONArray(jsonStr);
		for(int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject object = jsonArray.getJSONObject(i);
			if(object != null)
			{
				MusicInfo info = new MusicInfo();
				String name = null;

				if(object.has("tracking_code"))
				{
					info.trackingCode = object.getString("tracking_code");
				}
				if(object.has("id"))
				{
					object.getString("id");
				}
				if(object.has("name"))
				{
					name = object.getString("name");
					// Drops the extension for the display name: "rain.mp3" gives "rain"; with no
					// dot lastIndexOf returns -1 and substring throws.
					info.name = name.substring(0, name.lastIndexOf("."));
				}
				if(object.has("title"))
				{
					info.title = object.getString("title");
				}
				// The local file keeps the full name with its extension; downloading is true
				// exactly when that file is not present yet.
				File f = new File(Utils.getStoragePath() + "/PocoJanePlus/appdata/music/" + name);
				if(f.exists())
				{
					info.downloading = false;
				}
				else
				{
					info.downloading = true;
				}
				if(object.has("restype"))
				{
					info.resType = object.getString("restype");
				}
				if(object.has("music_url"))
				{
					// The remote address from music_url is kept in lyricsUrl, while url gets the
					// path where the downloaded file would sit.
					info.lyricsUrl = object.getString("music_url");
					// url (the local file) is set only when a download URL exists.
					info.url = Utils.getStoragePath() + "/PocoJanePlus/appdata/music/" + name;
				}
				list.add(info);
			}
		}

		return list;
	}

	/**
	 * Reads the whole stream as text in the platform default charset, appending lines with no
	 * separators, so a three-line "{", "\"a\":1", "}" comes back as "{\"a\":1}". An IOException
	 * mid-read returns what was read so far, and the reader, and with it the stream, is closed on
	 * every path.
	 */
	public static String readStream(InputStream inputStream)
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		StringBuffer sb = new StringBuffer();
		try
		{
			while((line = br.readLine()) != null)
			{
				sb.append(line);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				br.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 读取主题
	 *
	 * @param context
	 * @param assetPath Asset路径
	 * @param sdPath    本地保存路径
	 * @param mode      :0为只从Asset读取，1为sd优先
	 */
	public static int loadThemeJson(Context context, String assetPath, String sdPath, int mode)
	{
		// Result codes: 1 storage copy parsed, 0 asset copy parsed, -1 nothing parsed.
		// AllSuits.themes is assigned only after a successful parse, so on -1 it keeps whatever
		// list it held; a mode other than 0 or 1 returns -1 without reading anything.
		int result = -1;
		String jsonStr = null;
		if(mode == 0)
		{
			//从Asset中读取
			jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
			if(!TextUtils.isEmpty(jsonStr))
			{
				try
				{
					AllSuits.themes = h5SuitsUtils.parseThemeJson(jsonStr);
					result = 0;
				}
				catch(Exception e)
				{
					PLog.logVerbose(logTag, "解析Asset下路径出错！");
					result = -1;
				}
			}
		}
		else if(mode == 1)
		{
			//sd优先
			boolean isResultError = false;
			// Three storage-first outcomes: the file exists and parses, giving 1; the file exists
			// but is empty or does not parse, falling back to the asset; the file is absent,
			// falling back to the asset. Each asset fallback gives 0 on success and leaves -1
			// otherwise.
			if(FileUtils.existsOnSdCard(sdPath))
			{
				jsonStr = FileUtils.readTextFile(sdPath);
				if(!TextUtils.isEmpty(jsonStr))
				{
					try
					{
						AllSuits.themes = h5SuitsUtils.parseThemeJson(jsonStr);
						isResultError = false;
						result = 1;
					}
					catch(Exception e)
					{
						PLog.logVerbose(logTag, "解析sd卡路径出错！");

						isResultError = true;
					}
					if(isResultError)
					{
						//sd的json文件解析出错时，再次解析从assets下读取的文件 确保文件可以读取
						jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
						if(!TextUtils.isEmpty(jsonStr))
						{
							try
							{
								AllSuits.themes = h5SuitsUtils.parseThemeJson(jsonStr);
								result = 0;
							}
							catch(Exception e)
							{
								PLog.logVerbose(logTag, "解析Asset下路径出错！");
							}
						}
					}
				}
				else
				{
					//不存在或者读取不到 读asset下文件
					jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
					if(!TextUtils.isEmpty(jsonStr))
					{
						try
						{
							AllSuits.themes = h5SuitsUtils.parseThemeJson(jsonStr);
							result = 0;
						}
						catch(Exception e)
						{
							PLog.logVerbose(logTag, "解析Asset下路径出错！");
						}
					}
				}
			}
			else
			{
				//不存在或者读取不到 读asset下文件
				jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
				if(!TextUtils.isEmpty(jsonStr))
				{
					try
					{
						AllSuits.themes = h5SuitsUtils.parseThemeJson(jsonStr);
						result = 0;
					}
					catch(Exception e)
					{
						PLog.logVerbose(logTag, "解析Asset下路径出错！");
					}
				}
			}
		}

		return result;
	}

	/**
	 * 解析主题list列表
	 */
	public static ArrayList<OneSuitsTheme> readThemeList(Context context, String assetPath, String sdPath, int mode)
	{
		// Same source selection as loadThemeJson, but the parsed list is returned instead of
		// written to AllSuits.themes; an empty list stands both for an empty catalog and for a
		// read or parse failure.
		ArrayList<OneSuitsTheme> themes = new ArrayList<OneSuitsTheme>();
		String jsonStr = null;
		if(mode == 0)
		{
			//从Asset中读取
			jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
			if(!TextUtils.isEmpty(jsonStr))
			{
				try
				{
					themes = h5SuitsUtils.parseThemeJson(jsonStr);
				}
				catch(Exception e)
				{
					PLog.logVerbose(logTag, "解析Asset下路径出错！");
				}
			}
		}
		else if(mode == 1)
		{
			//sd优先
			boolean isResultError = false;
			if(FileUtils.existsOnSdCard(sdPath))
			{
				jsonStr = FileUtils.readTextFile(sdPath);
				if(!TextUtils.isEmpty(jsonStr))
				{
					try
					{
						themes = h5SuitsUtils.parseThemeJson(jsonStr);
						isResultError = false;
					}
					catch(Exception e)
					{
						PLog.logVerbose(logTag, "解析sd卡路径出错！");
						isResultError = true;
					}
					if(isResultError)
					{
						//sd的json文件解析出错时，再次解析从assets下读取的文件 确保文件可以读取
						jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
						if(!TextUtils.isEmpty(jsonStr))
						{
							try
							{
								themes = h5SuitsUtils.parseThemeJson(jsonStr);
							}
							catch(Exception e)
							{
								PLog.logVerbose(logTag, "解析Asset下路径出错！");
							}
						}
					}
				}
				else
				{
					//不存在或者读取不到 读asset下文件
					jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
					if(!TextUtils.isEmpty(jsonStr))
					{
						try
						{
							themes = h5SuitsUtils.parseThemeJson(jsonStr);
						}
						catch(Exception e)
						{
							PLog.logVerbose(logTag, "解析Asset下路径出错！");
						}
					}
				}
			}
			else
			{
				//不存在或者读取不到 读asset下文件
				jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
				if(!TextUtils.isEmpty(jsonStr))
				{
					try
					{
						themes = h5SuitsUtils.parseThemeJson(jsonStr);
					}
					catch(Exception e)
					{
						PLog.logVerbose(logTag, "解析Asset下路径出错！");
					}
				}
			}
		}

		return themes;
	}

	/**
	 * 解析json文件
	 */
	public static ArrayList<OneSuitsTheme> parseThemeJson(String themeJson) throws Exception
	{
		// Builds one OneSuitsTheme per array element, leaving defaults for missing keys. One
		// malformed element throws and discards the whole list, which the loaders catch and log.
		ArrayList<OneSuitsTheme> themes = new ArrayList<OneSuitsTheme>();

		JSONArray jsnArray = new JSONArray(themeJson);

		for(int i = 0; i < jsnArray.length(); i++)
		{
			JSONObject object = jsnArray.getJSONObject(i);
			OneSuitsTheme tempTheme = new OneSuitsTheme();
			if(object.has("TJcode"))
			{
				tempTheme.setStatisticsTag(object.getString("TJcode"));
			}
			if(object.has("themeId"))
			{
				tempTheme.setThemeId(object.getString("themeId"));
			}
			if(object.has("themeStoreType"))
			{
				// Only the exact string "0" marks a bundled theme; any other value, such as "1" or
				// "2", marks it downloadable, and without the key the OneSuitsTheme default
				// applies.
				if(object.getString("themeStoreType").equals("0"))
				{
					tempTheme.setNeedDownLoad(false);
				}
				else
				{
					tempTheme.setNeedDownLoad(true);
				}
			}
			if(object.has("isPackage"))
			{
				tempTheme.setPackage(object.getBoolean("isPackage"));
			}
			if(object.has("themeName"))
			{
				tempTheme.setThemeName(object.getString("themeName"));
			}
			if(object.has("themeThumbImage"))
			{
				if(tempTheme.isNeedDownLoad())
				{
					tempTheme.setThemeThumbImagePath(object.getString("themeThumbImage"));
				}
				else
				{
					tempTheme.setThemeThumbImagePath(object.getString("themeThumbImage"));
				}
			}
			if(object.has("res_url"))
			{
				tempTheme.setThemeDownPath(object.getString("res_url"));
			}
			// Each unit keeps its id and the name of its suit JSON file; loadThemeSuits and
			// loadThemeUnit later resolve that name against the theme's folder.
			if(object.has("themeUnitArray"))
			{
				JSONArray jsonunit = object.getJSONArray("themeUnitArray");
				for(int k = 0; k < jsonunit.length(); k++)
				{
					JSONObject unit = jsonunit.getJSONObject(k);
					SuitsThemeUnit temp = new SuitsThemeUnit();
					if(unit.has("themeUnitId"))
					{
						temp.setThemeUnitId(unit.getString("themeUnitId"));
					}
					if(unit.has("themeUnitData"))
					{
						temp.setThemeUnitJsonName(unit.getString("themeUnitData"));
					}
					tempTheme.SuitsThemeUnitArray.add(temp);
				}
			}

			// The lock kind maps to lockState: "WeiChatFriends" gives 1 and "appComment" gives 2;
			// any other value or a missing key sets lockObject to null.
			if(object.has("previewLock"))
			{
				String mainLock = object.getString("previewLock");

				if(mainLock.equals("WeiChatFriends"))
				{
					//共享给微信好友
					LockObject lockObject = new LockObject();
					lockObject.lockState = 1;

					tempTheme.lockObject = lockObject;
				}else if(mainLock.equals("appComment"))
				{
					//应用内好评
					LockObject lockObject = new LockObject();
					lockObject.lockState = 2;

					tempTheme.lockObject = lockObject;
				}else
				{
					tempTheme.lockObject = null;
				}
			}
			else
			{
				tempTheme.lockObject = null;
			}

			themes.add(tempTheme);
		}

		return themes;
	}

	/**
	 * 解析package中json
	 *
	 * @param context
	 * @param assetPath Asset路径
	 * @param sdPath    本地保存路径
	 * @param mode      :0为只从Asset读取，1为sd优先
	 */
	public static int loadPackageJson(Context context, String assetPath, String sdPath, int mode)
	{
		// Same source selection and result codes as loadThemeJson, writing AllSuits.packages. The
		// mode 1 asset fallbacks parse without an emptiness check; an empty or unreadable asset
		// then fails inside parsePackageJson, the exception is caught and logged, and the result
		// stays -1.
		int result = -1;//0为读Asset,1为读本地保存,-1为失败
		String jsonStr = null;//存json的字符串
		if(mode == 0)
		{
			//从Asset中读取
			jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
			if(!TextUtils.isEmpty(jsonStr))
			{
				try
				{
					AllSuits.packages = h5SuitsUtils.parsePackageJson(jsonStr);

					result = 0;
				}
				catch(Exception e)
				{
					PLog.logVerbose(logTag, "解析Asset下路径出错！");
					result = -1;
				}
			}
		}
		else if(mode == 1)
		{
			//sd优先
			boolean isResultError = false;
			if(FileUtils.existsOnSdCard(sdPath))
			{
				jsonStr = FileUtils.readTextFile(sdPath);
				if(!TextUtils.isEmpty(jsonStr))
				{
					try
					{
						AllSuits.packages = h5SuitsUtils.parsePackageJson(jsonStr);

						isResultError = false;
						result = 1;
					}
					catch(Exception e)
					{
						PLog.logVerbose(logTag, "解析sd卡路径出错！");
						isResultError = true;
					}
					if(isResultError)
					{
						//sd的json文件解析出错时，再次解析从assets下读取的文件 确保文件可以读取
						jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
						try
						{
							AllSuits.packages = h5SuitsUtils.parsePackageJson(jsonStr);

							result = 0;
						}
						catch(Exception e)
						{
							PLog.logVerbose(logTag, "解析Asset下路径出错！");
						}
					}
				}
				else
				{
					//不存在或者读取不到 读asset下文件
					jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
					try
					{
						AllSuits.packages = h5SuitsUtils.parsePackageJson(jsonStr);

						result = 0;
					}
					catch(Exception e)
					{
						PLog.logVerbose(logTag, "解析Asset下路径出错！");
					}
				}
			}
			else
			{
				//不存在或者读取不到 读asset下文件
				jsonStr = AssertManagerUtils.readAssetAsString(context, assetPath);
				try
				{
					AllSuits.packages = h5SuitsUtils.parsePackageJson(jsonStr);

					result = 0;
				}
				catch(Exception e)
				{
					PLog.logVerbose(logTag, "解析Asset下路径出错！");
				}
			}
		}

		return result;
	}

	//根据主题id找到主题
	public static OneSuitsTheme findThemeById(String id)
	{
		// Returns the first theme in AllSuits.themes whose id equals id, or null. The lock only
		// excludes code that synchronizes on the same list object; any exception during the scan,
		// such as a theme with a null id, ends the search and returns null.
		OneSuitsTheme theme = null;
		if(AllSuits.themes != null)
		{
			synchronized(AllSuits.themes)
			{
				for(int i = 0; i < AllSuits.themes.size(); i++)
				{
					try
					{
						OneSuitsTheme temp = AllSuits.themes.get(i);
						if(temp != null)
						{
							if(temp.getThemeId().equals(id))
							{
								theme = temp;
								break;
							}
						}
					}
					catch(Exception ex)
					{
						break;
					}
				}
			}
		}

		return theme;
	}
	/**
	 * Same lookup over AllSuits.packageThemes, the list that loadAppliedThemes and
	 * loadDefaultThemes build.
	 */
	public static OneSuitsTheme findAppliedTheme(String id){
		OneSuitsTheme theme = null;
		if(AllSuits.packageThemes != null)
		{
			synchronized(AllSuits.packageThemes)
			{
				for(int i = 0; i < AllSuits.packageThemes.size(); i++)
				{
					try
					{
						OneSuitsTheme temp = AllSuits.packageThemes.get(i);
						if(temp != null)
						{
							if(temp.getThemeId().equals(id))
							{
								theme = temp;
								break;
							}
						}
					}
					catch(Exception ex)
					{
						break;
					}
				}
			}
		}

		return theme;
	}

	/**
	 * 解析Package
	 */
	public static ArrayList<OneSuitsPackage> parsePackageJson(String jsonContent) throws Exception
	{
		// One OneSuitsPackage per array element; packageThemeId is stored through setPackageName
		// and is the key loadSuits matches against theme ids.
		JSONArray jsonArray = new JSONArray(jsonContent);

		ArrayList<OneSuitsPackage> packages = new ArrayList<OneSuitsPackage>();
		for(int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject object = jsonArray.getJSONObject(i);
			OneSuitsPackage tempPackage = new OneSuitsPackage();
			if(object.has("TJcode"))
			{
				tempPackage.setTJcode(object.getString("TJcode"));
			}
			if(object.has("packageThemeId"))
			{
				tempPackage.setPackageName(object.getString("packageThemeId"));
			}
			if(object.has("packageStoreType"))
			{
				if(object.getString("packageStoreType").equals("0"))
				{
					tempPackage.setNeedDownLoad(false);
				}
				else
				{
					tempPackage.setNeedDownLoad(true);
				}
			}
			if(object.has("packageThumbImage"))
			{
				// Downloadable packages keep the thumbnail value as given; bundled ones get
				// SuitsConstant.packageDir prepended, so "p1.png" becomes packageDir + "p1.png".
				if(tempPackage.isNeedDownLoad())
				{
					tempPackage.setThumbPath(object.getString("packageThumbImage"));
				}
				else
				{
					tempPackage.setThumbPath(SuitsConstant.packageDir + object.getString("packageThumbImage"));
				}
			}
			if(object.has("res_url"))
			{
				tempPackage.setZipPath(object.getString("res_url"));
			}
			// Each font entry gives a name from "id" and an archive path from "zip"; fonts are
			// appended to fontList in array order.
			if(object.has("font"))
			{
				//字体的json数组
				JSONArray fontArr = object.getJSONArray("font");
				for(int j = 0; j < fontArr.length(); j++)
				{
					JSONObject fontObj = fontArr.getJSONObject(j);
					oneNeedDownFont font = new oneNeedDownFont();
					if(fontObj.has("id"))
					{
						//字体id
						font.setFontName(fontObj.getString("id"));
					}

					if(fontObj.has("zip"))
					{
						//字体压缩包路径
						font.setFontPath(fontObj.getString("zip"));
					}

					tempPackage.fontList.add(font);
				}
			}
			if(object.has("packagePortfolioUrl"))
			{
				tempPackage.setPortfolioUrl(object.getString("packagePortfolioUrl"));
			}

			if(object.has("tj_code_show"))
			{
				tempPackage.setTjCodeShow(object.getString("tj_code_show"));
			}

			if(object.has("tj_code_enter"))
			{
				tempPackage.setTjCodeEnter(object.getString("tj_code_enter"));
			}

			if(object.has("previewLock"))
			{
				tempPackage.setPreviewLock(object.getString("previewLock"));
			}

			if(object.has("recommend"))
			{
				// Any value other than "0" sets locked to true, "0" sets it false, and a missing
				// key leaves the default.
				tempPackage.setLocked(!object.getString("recommend").equals("0") ? true : false);
			}

			packages.add(tempPackage);
		}

		return packages;
	}

	/**
	 * 读取json中的模版名数据，读取不到时返回null
	 */
	public static ArrayList<String> readTemplateNames(boolean isReadDraw, String path, Context context, boolean isSD)
	{
		// Returns null only when no text could be read; malformed JSON or a missing "data" key
		// gives an empty list. For {"data":[{"template":"12"},{}]} the result is ["12"].
		String jsonStr = null;//存json的字符串
		ArrayList<String> templateNames = new ArrayList<String>();

		// Source selection shared by the readers below and parseSuit: with isSD the file at path
		// is read if it exists; otherwise the asset at path is read unless isReadDraw is set; with
		// isReadDraw the file at path is then read regardless of isSD, replacing any text already
		// read. Only isSD false with isReadDraw false reads from the assets.
		if(isSD)
		{
			//sd优先
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}
		else
		{
			if(!isReadDraw)
			{
				//从Asset中读取
				try
				{
					jsonStr = readStream(context.getResources().getAssets().open(path));
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if(isReadDraw)
		{
			//从文件读取
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}

		if(jsonStr != null)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject.has("data"))
				{
					JSONArray jsonArray = jsonObject.getJSONArray("data");

					for(int i = 0; i < jsonArray.length(); i++)
					{
						//会有多条记录
						JSONObject jsonObject1 = jsonArray.getJSONObject(i);
						if(jsonObject1.has("template"))
						{
							templateNames.add(jsonObject1.getString("template"));
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return jsonStr != null ? templateNames : null;
	}

	/**
	 * 读取json中的主题ID和主题索引数据
	 */
	public static void readApplyConstants(boolean isReadDraw, String path, Context context, boolean isSD)
	{
		new Suit();
		String jsonStr = null;//存json的字符串

		if(isSD)
		{
			//sd优先
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}
		else
		{
			if(!isReadDraw)
			{
				//从Asset中读取
				try
				{
					jsonStr = readStream(context.getResources().getAssets().open(path));
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if(isReadDraw)
		{
			//从文件读取
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}

		// The values land in ApplyConstant: tempPath from changedThemeID, widthIndex from
		// themeJsonIndex, and savePath from sourceThemeID or, when that key is absent, from
		// tempPath as it stands. loadAppliedThemes passes tempPath and widthIndex to
		// loadThemeUnit. If no text was read, the JSONObject constructor throws, the error is
		// printed and ApplyConstant is left unchanged.
		try
		{
			JSONObject jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("changedThemeID"))
			{
				ApplyConstant.tempPath = jsonObject.getString("changedThemeID");
			}
			if(jsonObject.has("sourceThemeID"))
			{
				ApplyConstant.savePath = jsonObject.getString("sourceThemeID");
			}
			else
			{
				ApplyConstant.savePath = ApplyConstant.tempPath;
			}
			if(jsonObject.has("themeJsonIndex"))
			{
				ApplyConstant.widthIndex = jsonObject.getInt("themeJsonIndex");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 读取json中的色值和纹理数据
	 */
	public static String readColorWenliData(boolean isReadDraw, String path, Context context, boolean isSD)
	{
		// The three lists are cleared before reading so that a failed read leaves them empty
		// instead of holding values from an earlier call.
		ColorWenliConstant.usedColorCodes.clear();
		ColorWenliConstant.usedWenliCodes.clear();
		ColorWenliConstant.usedFlags.clear();

		String jsonStr = null;//存json的字符串

		if(isSD)
		{
			//sd优先
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}
		else
		{
			if(!isReadDraw)
			{
				//从Asset中读取
				try
				{
					jsonStr = readStream(context.getResources().getAssets().open(path));
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if(isReadDraw)
		{
			//从文件读取
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}

		try
		{
			JSONObject jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("data"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("data");

				// Every data entry appends exactly one element to each of the three lists, keeping
				// them index-aligned per page: {"bgColor":"#fff"} adds "#fff", null and false;
				// {"wenliID":"w2"} adds null, "w2" and true.
				for(int i = 0; i < jsonArray.length(); i++)
				{
					//会有多条记录
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					if(jsonObject1.has("bgColor"))
					{
						String c = jsonObject1.getString("bgColor");
						ColorWenliConstant.usedColorCodes.add(c);
					}
					else
					{
						ColorWenliConstant.usedColorCodes.add(null);
					}

					if(jsonObject1.has("wenliID"))
					{
						String w = jsonObject1.getString("wenliID");
						ColorWenliConstant.usedWenliCodes.add(w);
						ColorWenliConstant.usedFlags.add(true);
					}
					else
					{
						ColorWenliConstant.usedWenliCodes.add(null);
						ColorWenliConstant.usedFlags.add(false);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The return value is always null; callers read the results from the ColorWenliConstant
		// lists.
		return null;
	}

	/**
	 * 读取json中的MusicName数据
	 */
	public static String readMusicName(boolean isReadDraw, String path, Context context, boolean isSD)
	{
		// Returns the musicName value of the saved JSON, or null when nothing was read, the text
		// is not a JSON object or the key is absent.
		String jsonStr = null;//存json的字符串
		String muName = null;

		if(isSD)
		{
			//sd优先
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}
		else
		{
			if(!isReadDraw)
			{
				//从Asset中读取
				try
				{
					jsonStr = readStream(context.getResources().getAssets().open(path));
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if(isReadDraw)
		{
			//从文件读取
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}

		try
		{
			JSONObject jsonObject = new JSONObject(jsonStr);
			if(jsonObject.has("musicName"))
			{
				muName = jsonObject.getString("musicName");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return muName;
	}


	/**
	 * Returns the themeDownPath of the first theme in AllSuits.themes with the given id, or null
	 * when none matches; AllSuits.themes must be non-null and every theme in it must have an id.
	 */
	public static String findThemeFileName(String id)
	{
		String name = null;
		for(int i = 0; i < AllSuits.themes.size(); i++)
		{
			if(AllSuits.themes.get(i).getThemeId().equals(id))
			{
				name = AllSuits.themes.get(i).getThemeDownPath();
				break;
			}
		}
		return name;
	}


	/**
	 * 最基础的解析suit方法
	 *
	 * @return 读取不到json时返回null
	 */
	public static Suit parseSuit(boolean isReadDraw, String path, Context context, boolean isSD, String themeId, String fileName)
	{
		// Returns null only when no JSON text was read. Otherwise the Suit is returned even if
		// parsing stops part way on an exception, holding whatever was filled in before that
		// point. fileName must end in a separator, such as "spring/", because one character is cut
		// off before the last segment is taken.
		Suit suit = new Suit();

		String jsonStr = null;//存json的字符串

		// loadThemeSuits and loadThemeUnit call this with isReadDraw false, so isSD alone picks
		// the storage file or the asset.
		if(isSD)
		{
			//sd优先
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}
		else
		{
			if(!isReadDraw)
			{
				//从Asset中读取
				try
				{
					jsonStr = readStream(context.getResources().getAssets().open(path));
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if(isReadDraw)
		{
			//从文件读取
			File f = new File(path);
			if(f.exists())
			{
				jsonStr = FileUtils.readTextFile(path);
			}
		}


		if(jsonStr == null)
		{
			return null;
		}


		try
		{
			// The theme id comes from the caller rather than the file and is used in every local
			// path built below.
			JSONObject jsonObject = new JSONObject(jsonStr);

			//取出主题id
			suit.themeId = themeId;
			if(jsonObject.has("name"))
			{
				suit.name = jsonObject.getString("name");
			}
			// When both the new and the old key are present, "rhythm" wins because it is read
			// second; the value is parsed from a string, so "2" gives 2 and a non-number throws
			// into the outer catch.
			if(jsonObject.has("节奏"))//新节奏关键字
			{
				suit.rhythm = Integer.parseInt(jsonObject.getString("节奏"));
			}
			if(jsonObject.has("rhythm"))//兼容旧主题的的关键字
			{
				suit.rhythm = Integer.parseInt(jsonObject.getString("rhythm"));
			}
			if(jsonObject.has("音乐"))
			{
				suit.musicName = jsonObject.getString("音乐");

				if(!isSD)
				{
					suit.musicPath = "file:///android_asset/suits/" + themeId + "/" + suit.musicName;
				}
				else
				{
					suit.musicPath = "file://" + Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + suit.musicName;
				}

				// The query starts as a fixed version string, becomes "?" plus the configured
				// template version when that is non-empty, and in debug mode becomes the current
				// time in milliseconds followed by a random 0 to 999, so time 1000 with draw 42
				// gives "?version=100042".
				String strDate = "?version=1.41";
				if(!Configure.getTemplateVersion().equals(""))
				{
					strDate = "?" + Configure.getTemplateVersion();
				}
				if(Configure.isDebugMode())
				{
					long j = System.currentTimeMillis();
					Random r = new Random();
					int i = r.nextInt(1000);
					strDate = "?version=" + j + i;    //保证能正常播放音乐
				}
				// Example: fileName "x/y/spring/" is trimmed to "x/y/spring", whose last segment
				// gives "spring/"; with no slash at all, lastIndexOf returns -1 and the whole
				// trimmed string is kept.
				String path2 = fileName.substring(0, fileName.length() - 1);
				int least = path2.lastIndexOf("/");
				path2 = path2.substring(least + 1, path2.length()) + "/";
				suit.musicNetPath = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + suit.musicName + strDate;
			}
			// This key is read after "音乐" and overwrites the name and all three paths when both
			// are present.
			if(jsonObject.has("musicName"))
			{
				suit.musicName = jsonObject.getString("musicName");

				if(!isSD)
				{
					suit.musicPath = "file:///android_asset/suits/" + themeId + "/" + suit.musicName;
				}
				else
				{
					suit.musicPath = "file://" + Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + suit.musicName;
				}

				String strDate = "?version=1.41";
				if(!Configure.getTemplateVersion().equals(""))
				{
					strDate = "?" + Configure.getTemplateVersion();
				}
				if(Configure.isDebugMode())
				{
					long j = System.currentTimeMillis();
					Random r = new Random();
					int i = r.nextInt(1000);
					strDate = "?version=" + j + i;
				}

				String path2 = fileName.substring(0, fileName.length() - 1);
				int least = path2.lastIndexOf("/");
				path2 = path2.substring(least + 1, path2.length()) + "/";
				suit.musicNetPath = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + suit.musicName + strDate;
			}
			if(jsonObject.has("page"))
			{
				// pageNum bounds how many document pages the apply methods fill from the suit by
				// position.
				suit.pageNum = jsonObject.getInt("page");
			}
			// Only the first comma-separated set is used, its tokens split on "&": "3&7,1&2" gives
			// [3, 7] and "5" gives [5]. This key and "TitleAnimation" both append to the same
			// list, so when both exist their ids are concatenated.
			if(jsonObject.has("标题动画"))//新字段
			{
				String str = jsonObject.getString("标题动画");
				if(str.contains(","))
				{
					//采取第一套动画数据
					String[] titleAnimationJson = str.split(",")[0].split("&");
					for(int i = 0; i < titleAnimationJson.length; i++)
					{
						suit.titleAnimationJsonList.add(Integer.parseInt(titleAnimationJson[i]));
					}
				}
				else
				{
					//只有一套动画数据
					String[] titleAnimationJson = str.split("&");
					for(int i = 0; i < titleAnimationJson.length; i++)
					{
						suit.titleAnimationJsonList.add(Integer.parseInt(titleAnimationJson[i]));
					}
				}
			}
			if(jsonObject.has("TitleAnimation"))//兼容旧主题字段
			{
				String str = jsonObject.getString("TitleAnimation");
				if(str.contains(","))
				{
					//采取第一套动画数据
					String[] titleAnimationJson = str.split(",")[0].split("&");
					for(int i = 0; i < titleAnimationJson.length; i++)
					{
						suit.titleAnimationJsonList.add(Integer.parseInt(titleAnimationJson[i]));
					}
				}
				else
				{
					//只有一套动画数据
					String[] titleAnimationJson = str.split("&");
					for(int i = 0; i < titleAnimationJson.length; i++)
					{
						suit.titleAnimationJsonList.add(Integer.parseInt(titleAnimationJson[i]));
					}
				}
			}
			// Same parsing rules as the title animation, into textAnimationJsonList; this key and
			// "TextAnimation" also append to one shared list.
			if(jsonObject.has("文字动画"))
			{
				String str = jsonObject.getString("文字动画");
				if(str.contains(","))
				{
					//采取第一套动画数据
					String[] textAnimationJson = str.split(",")[0].split("&");
					for(int i = 0; i < textAnimationJson.length; i++)
					{
						suit.textAnimationJsonList.add(Integer.parseInt(textAnimationJson[i]));
					}
				}
				else
				{
					//只有一套动画数据
					String[] textAnimationJson = str.split("&");
					for(int i = 0; i < textAnimationJson.length; i++)
					{
						suit.textAnimationJsonList.add(Integer.parseInt(textAnimationJson[i]));
					}
				}
			}
			if(jsonObject.has("TextAnimation"))//兼容旧主题
			{
				String str = jsonObject.getString("TextAnimation");
				if(str.contains(","))
				{
					//采取第一套动画数据
					String[] textAnimationJson = str.split(",")[0].split("&");
					for(int i = 0; i < textAnimationJson.length; i++)
					{
						suit.textAnimationJsonList.add(Integer.parseInt(textAnimationJson[i]));
					}
				}
				else
				{
					//只有一套动画数据
					String[] textAnimationJson = str.split("&");
					for(int i = 0; i < textAnimationJson.length; i++)
					{
						suit.textAnimationJsonList.add(Integer.parseInt(textAnimationJson[i]));
					}
				}
			}
			// Each id goes into both the up and the down list, so they start identical: "2&4"
			// gives [2, 4] in each.
			if(jsonObject.has("页间动画"))
			{
				String str = jsonObject.getString("页间动画");
				String[] IntervalJson = str.split("&");
				for(int i = 0; i < IntervalJson.length; i++)
				{
					suit.intervalAnimationUp.add(Integer.parseInt(IntervalJson[i]));
					suit.intervalAnimationDown.add(Integer.parseInt(IntervalJson[i]));
				}
			}
			// This key clears both lists first, so it replaces rather than extends what "页间动画" put
			// there.
			if(jsonObject.has("IntervalAnimation"))//兼容旧主题
			{
				String str = jsonObject.getString("IntervalAnimation");
				String[] IntervalJson = str.split("&");
				suit.intervalAnimationUp.clear();
				suit.intervalAnimationDown.clear();
				for(int i = 0; i < IntervalJson.length; i++)
				{
					suit.intervalAnimationUp.add(Integer.parseInt(IntervalJson[i]));
					suit.intervalAnimationDown.add(Integer.parseInt(IntervalJson[i]));
				}
			}
			// Each array element is one page. SuitFGs, FgPicdelayTimeList, framesImgAnimationList
			// and templates get exactly one entry per page, using an empty list, 0 or a fresh
			// SpecialFrameAnimation when the key is missing, while delayTimeList, BgdelayTimeList
			// and picAnimationJsonLists get an entry only when their key is present. The apply
			// methods index all of them by page or template slot, so they line up only when every
			// page carries those keys.
			if(jsonObject.has("数据"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("数据");
				//每页的模版及动画数据
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					SuitOneTemplate oneTemplate = new SuitOneTemplate();

					ArrayList<fgBean> fgBeans = new ArrayList<fgBean>();

					if(jsonObject1.has("前景动画"))
					{
						JSONArray fgAnimation = jsonObject1.getJSONArray("前景动画");
						for(int j = 0; j < fgAnimation.length(); j++)
						{
							String fgString = fgAnimation.getString(j);
							// Fields by position: name, start wait, interval wait, loop word,
							// picture count, speed as a float, start x, start y; fewer than eight
							// fields throws. "star.png&0&2&循环&10&1.5&100&200" loops 10 pictures at
							// speed 1.5 starting at (100, 200).
							String[] fgStringFen = fgString.split("&");

							fgBean tempBean = new fgBean();

							tempBean.fgName = fgStringFen[0];
							// The script sits next to the image with a .js extension, so
							// "star.png" gives "star.js"; a name without a dot throws.
							String jsName = tempBean.fgName.substring(0, tempBean.fgName.lastIndexOf(".")) + ".js";
							if(!isSD)
							{
								tempBean.fgPath = "file:///android_asset/suits/" + themeId + "/" + tempBean.fgName;
								tempBean.fgJsPath = "file:///android_asset/suits/" + themeId + "/" + jsName;
							}
							else
							{
								tempBean.fgPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + tempBean.fgName;
								// On storage the image uses the .img extension instead of its own:
								// ".../star.png" becomes ".../star.img".
								tempBean.fgPath = tempBean.fgPath.substring(0, tempBean.fgPath.lastIndexOf(".")) + ".img";
								tempBean.fgJsPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + jsName;
							}
							String strDate = "?version=1.41";
							if(!Configure.getTemplateVersion().equals(""))
							{
								strDate = "?" + Configure.getTemplateVersion();
							}
							if(Configure.isDebugMode())
							{
								long z = System.currentTimeMillis();
								Random r = new Random();
								int h = r.nextInt(1000);
								strDate = "?version=" + z + h;
							}
							String path2 = fileName.substring(0, fileName.length() - 1);
							int least = path2.lastIndexOf("/");
							path2 = path2.substring(least + 1, path2.length()) + "/";
							tempBean.fgNetPath = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + tempBean.fgName + strDate;
							tempBean.fgNetJsPath = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + jsName + strDate;

							tempBean.startWaitNum = Integer.parseInt(fgStringFen[1]);
							tempBean.intervalWaitNum = Integer.parseInt(fgStringFen[2]);
							// Only the exact word "循环" sets looping in this format; the
							// English-key format below checks "repeat" instead.
							if(fgStringFen[3].equals("循环"))
							{
								tempBean.isAgain = true;
							}
							else
							{
								tempBean.isAgain = false;
							}
							tempBean.picNum = Integer.parseInt(fgStringFen[4]);
							tempBean.speed = Float.parseFloat(fgStringFen[5]);
							tempBean.fgStartX = Integer.parseInt(fgStringFen[6]);
							tempBean.fgStartY = Integer.parseInt(fgStringFen[7]);

							fgBeans.add(tempBean);
						}

						suit.SuitFGs.add(fgBeans);
					}
					else
					{
						fgBean tempBean = new fgBean();
						suit.SuitFGs.add(fgBeans);
					}

					if(jsonObject1.has("模版"))
					{
						oneTemplate.templateId = jsonObject1.getString("模版");
					}
					// Delays are read as doubles and stored as floats; only the foreground picture
					// delay falls back to 0 when its key is absent.
					if(jsonObject1.has("其他动画延迟播放"))//处理延迟问题
					{
						suit.delayTimeList.add((float) jsonObject1.getDouble("其他动画延迟播放"));//新关键字
					}
					if(jsonObject1.has("背景延迟播放"))
					{
						suit.BgdelayTimeList.add((float) jsonObject1.getDouble("背景延迟播放"));//新关键字
					}
					if(jsonObject1.has("前景图片延迟"))//新关键字
					{
						suit.FgPicdelayTimeList.add((float) jsonObject1.getDouble("前景图片延迟"));
					}
					else
					{
						suit.FgPicdelayTimeList.add(0f);
					}
					if(jsonObject1.has("动画"))
					{
						//所有的需要播放的动画数组
						String str = jsonObject1.getString("动画");
						if(str.contains(","))
						{
							//采用第一套动画数据模板。
							String[] onePicAnimationJson = str.split(",")[0].split("&");
							ArrayList<Integer> oneJsonList = new ArrayList<Integer>();
							for(int j = 0; j < onePicAnimationJson.length; j++)
							{
								oneJsonList.add(Integer.parseInt(onePicAnimationJson[j]));
							}
							suit.picAnimationJsonLists.add(oneJsonList);
						}
						else
						{
							String[] onePicAnimationJson = str.split("&");
							ArrayList<Integer> oneJsonList = new ArrayList<Integer>();
							for(int j = 0; j < onePicAnimationJson.length; j++)
							{
								oneJsonList.add(Integer.parseInt(onePicAnimationJson[j]));
							}
							suit.picAnimationJsonLists.add(oneJsonList);
						}

					}
					if(jsonObject1.has("图片帧动画"))//新字段
					{
						// Format "name.png&frameCount&frameRate": "fire.png&12&24" gives
						// animationName "fire", 12 frames at rate 24. imageName and startTime
						// receive the local image (.png in assets, .img on storage) and .js paths,
						// imagePath and endTime the matching remote URLs.
						String[] str = jsonObject1.getString("图片帧动画").split("&");
						SpecialFrameAnimation mAnima = new SpecialFrameAnimation();
						mAnima.enabled = true;//由于没有删除选项，都是有的
						mAnima.animationName = str[0].substring(0, str[0].lastIndexOf("."));
						mAnima.frameCount = Integer.parseInt(str[1]);
						mAnima.frameRate = Integer.parseInt(str[2]);
						if(!isSD)
						{
							mAnima.imageName = "file:///android_asset/suits/" + themeId + "/" + mAnima.animationName + ".png";
							mAnima.startTime = "file:///android_asset/suits/" + themeId + "/" + mAnima.animationName + ".js";
						}
						else
						{
							mAnima.imageName = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + mAnima.animationName + ".img";
							mAnima.startTime = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + mAnima.animationName + ".js";
						}
						String strDate = "?version=1.41";
						if(!Configure.getTemplateVersion().equals(""))
						{
							strDate = "?" + Configure.getTemplateVersion();
						}
						if(Configure.isDebugMode())
						{
							long z = System.currentTimeMillis();
							Random r = new Random();
							int h = r.nextInt(1000);
							strDate = "?version=" + z + h;
						}
						String path2 = fileName.substring(0, fileName.length() - 1);
						int least = path2.lastIndexOf("/");
						path2 = path2.substring(least + 1, path2.length()) + "/";
						mAnima.imagePath = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + mAnima.animationName + ".png" + strDate;
						mAnima.endTime = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + mAnima.animationName + ".js" + strDate;
						suit.framesImgAnimationList.add(mAnima);
					}
					else
					{
						// A fresh SpecialFrameAnimation, with enabled at its default, keeps
						// framesImgAnimationList at one entry per page.
						SpecialFrameAnimation mAnima = new SpecialFrameAnimation();
						suit.framesImgAnimationList.add(mAnima);
					}
					suit.templates.add(oneTemplate);
				}
			}
			// The English-key form of the same per-page data; its entries are appended after any
			// from "数据", so a file with both arrays yields the pages of each, in that order.
			if(jsonObject.has("data"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				//每页的模版及动画数据
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					SuitOneTemplate oneTemplate = new SuitOneTemplate();

					ArrayList<fgBean> fgBeans = new ArrayList<fgBean>();

					if(jsonObject1.has("fgAnimation"))//前景动画的json数组。
					{
						JSONArray fgAnimation = jsonObject1.getJSONArray("fgAnimation");
						for(int j = 0; j < fgAnimation.length(); j++)
						{
							String fgString = fgAnimation.getString(j);
							String[] fgStringFen = fgString.split("&");

							fgBean tempBean = new fgBean();

							tempBean.fgName = fgStringFen[0];
							String jsName = tempBean.fgName.substring(0, tempBean.fgName.lastIndexOf(".")) + ".js";
							if(!isSD)
							{
								tempBean.fgPath = "file:///android_asset/suits/" + themeId + "/" + tempBean.fgName;
								tempBean.fgJsPath = "file:///android_asset/suits/" + themeId + "/" + jsName;
							}
							else
							{
								tempBean.fgPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + tempBean.fgName;
								tempBean.fgPath = tempBean.fgPath.substring(0, tempBean.fgPath.lastIndexOf(".")) + ".img";
								tempBean.fgJsPath = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + jsName;
							}
							String strDate = "?version=1.41";
							if(!Configure.getTemplateVersion().equals(""))
							{
								strDate = "?" + Configure.getTemplateVersion();
							}
							if(Configure.isDebugMode())
							{
								long z = System.currentTimeMillis();
								Random r = new Random();
								int h = r.nextInt(1000);
								strDate = "?version=" + z + h;
							}
							String path2 = fileName.substring(0, fileName.length() - 1);
							int least = path2.lastIndexOf("/");
							path2 = path2.substring(least + 1, path2.length()) + "/";
							tempBean.fgNetPath = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + tempBean.fgName + strDate;
							tempBean.fgNetJsPath = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + jsName + strDate;

							tempBean.startWaitNum = Integer.parseInt(fgStringFen[1]);
							tempBean.intervalWaitNum = Integer.parseInt(fgStringFen[2]);
							// This format's loop word is "repeat"; any other value, including
							// "循环", means no looping.
							if(fgStringFen[3].equals("repeat"))
							{
								tempBean.isAgain = true;
							}
							else
							{
								tempBean.isAgain = false;
							}
							tempBean.picNum = Integer.parseInt(fgStringFen[4]);
							tempBean.speed = Float.parseFloat(fgStringFen[5]);
							tempBean.fgStartX = Integer.parseInt(fgStringFen[6]);
							tempBean.fgStartY = Integer.parseInt(fgStringFen[7]);

							fgBeans.add(tempBean);
						}

						suit.SuitFGs.add(fgBeans);
					}
					else
					{
						fgBean tempBean = new fgBean();
						suit.SuitFGs.add(fgBeans);
					}

					if(jsonObject1.has("template"))
					{
						oneTemplate.templateId = jsonObject1.getString("template");
					}

					if(jsonObject1.has("delayTime"))
					{
						suit.delayTimeList.add((float) jsonObject1.getDouble("delayTime"));
					}
					if(jsonObject1.has("bgdelayTime"))//背景动画的延迟时间
					{
						suit.BgdelayTimeList.add((float) jsonObject1.getDouble("bgdelayTime"));
					}
					if(jsonObject1.has("fgdelayTime"))//前景图片动画延迟时间
					{
						suit.FgPicdelayTimeList.add((float) jsonObject1.getDouble("fgdelayTime"));
					}
					else
					{
						suit.FgPicdelayTimeList.add(0f);
					}
					if(jsonObject1.has("PicAnimation"))
					{
						//所有的需要播放的动画数组
						String str = jsonObject1.getString("PicAnimation");
						// In the single-set form empty tokens are skipped, so "1&&2" gives [1, 2];
						// with a comma only the first set is used and an empty token there throws.
						if(str.contains(","))
						{
							//采用第一套动画数据模板。
							String[] onePicAnimationJson = str.split(",")[0].split("&");
							ArrayList<Integer> oneJsonList = new ArrayList<Integer>();
							for(int j = 0; j < onePicAnimationJson.length; j++)
							{
								oneJsonList.add(Integer.parseInt(onePicAnimationJson[j]));
							}
							suit.picAnimationJsonLists.add(oneJsonList);
						}
						else
						{
							String[] onePicAnimationJson = str.split("&");
							ArrayList<Integer> oneJsonList = new ArrayList<Integer>();
							for(int j = 0; j < onePicAnimationJson.length; j++)
							{
								//跳过空的动画数据
								if(!onePicAnimationJson[j].equals(""))
								{
									oneJsonList.add(Integer.parseInt(onePicAnimationJson[j]));
								}
							}
							suit.picAnimationJsonLists.add(oneJsonList);
						}

					}
					if(jsonObject1.has("FrameAnimation"))
					{
						String[] str = jsonObject1.getString("FrameAnimation").split("&");
						SpecialFrameAnimation mAnima = new SpecialFrameAnimation();
						mAnima.enabled = true;//由于没有删除选项，都是有的
						mAnima.animationName = str[0].substring(0, str[0].lastIndexOf("."));
						mAnima.frameCount = Integer.parseInt(str[1]);
						mAnima.frameRate = Integer.parseInt(str[2]);
						if(!isSD)
						{
							mAnima.imageName = "file:///android_asset/suits/" + themeId + "/" + mAnima.animationName + ".png";
							mAnima.startTime = "file:///android_asset/suits/" + themeId + "/" + mAnima.animationName + ".js";
						}
						else
						{
							mAnima.imageName = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + mAnima.animationName + ".img";
							mAnima.startTime = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + themeId + "/" + mAnima.animationName + ".js";
						}
						String strDate = "?version=1.41";
						if(!Configure.getTemplateVersion().equals(""))
						{
							strDate = "?" + Configure.getTemplateVersion();
						}
						if(Configure.isDebugMode())
						{
							long z = System.currentTimeMillis();
							Random r = new Random();
							int h = r.nextInt(1000);
							strDate = "?version=" + z + h;
						}
						String path2 = fileName.substring(0, fileName.length() - 1);
						int least = path2.lastIndexOf("/");
						path2 = path2.substring(least + 1, path2.length()) + "/";
						mAnima.imagePath = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + mAnima.animationName + ".png" + strDate;
						mAnima.endTime = cn.garmevio.apiManage.APIConfig.host("https://cdn.example") + "/o/beauty_material/app/suits/" + path2 + mAnima.animationName + ".js" + strDate;
						suit.framesImgAnimationList.add(mAnima);
					}
					else
					{
						SpecialFrameAnimation mAnima = new SpecialFrameAnimation();
						suit.framesImgAnimationList.add(mAnima);
					}
					suit.templates.add(oneTemplate);
				}
			}
		}
		catch(Exception e)
		{

			// Any parse error ends here and the partly filled suit is still returned, so callers
			// get null only for unreadable text, never for malformed content.
			e.printStackTrace();
		}

		return suit;
	}


	//按照之前的套装方式，应用背景层和前景层的动画
	public static void applySuitToPages()
	{
		// Copies AllSuits.suit onto AllPageBeans.current by position: suit page i feeds document
		// page i for the first pageNum pages. AllSuits.suit must be set and its per-page lists
		// must be at least pageNum long.
		Suit temp = AllSuits.suit;
		// pageType takes the suit's rhythm and bgJsPath the music file name.
		AllPageBeans.current.pageType = temp.rhythm;
		AllPageBeans.current.bgJsPath = temp.musicName;
		AllPageBeans.current.bgName = temp.musicPath;//套装的音乐的路径，为绝对路径
		AllPageBeans.current.bgNetJsPath = temp.musicNetPath;//联网状态下，套装音乐的网址。
		//页间动画。
		AllPageBeans.current.ids.clear();
		// Both interval lists are rebuilt from scratch: up ids go to ids, down ids to otherIds.
		AllPageBeans.current.otherIds.clear();

		//设置页间动画
		for(int i = 0; i < temp.intervalAnimationUp.size(); i++)
		{
			AllPageBeans.current.ids.add(temp.intervalAnimationUp.get(i));
		}

		for(int i = 0; i < temp.intervalAnimationDown.size(); i++)
		{
			AllPageBeans.current.otherIds.add(temp.intervalAnimationDown.get(i));
		}


		for(int i = 0; i < AllPageBeans.current.pages.size(); i++)
		{
			if(i < temp.pageNum)
			{
				//深拷贝
				ArrayList<fgBean> deepCopy = null;
				try
				{
					// The deep copy keeps the suit's own fgBean objects unchanged when the names
					// are trimmed below, so the suit can be applied again with the extensions
					// intact.
					deepCopy = ArrayListToDeepClone.deepCopyArrayList(temp.SuitFGs.get(i));
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				catch(ClassNotFoundException e)
				{
					e.printStackTrace();
				}

				if(deepCopy != null)
				{
					// An empty foreground list leaves the page's current fgBeans in place; copied
					// names lose their extension, "star.png" becoming "star".
					if(deepCopy.size() > 0)
					{
						AllPageBeans.current.pages.get(i).fgBeans = deepCopy;
						//把后面的.png去掉。
						for(int j = 0; j < AllPageBeans.current.pages.get(i).fgBeans.size(); j++)
						{
							String rr = AllPageBeans.current.pages.get(i).fgBeans.get(j).fgName.substring(0, AllPageBeans.current.pages.get(i).fgBeans.get(j).fgName.lastIndexOf("."));
							AllPageBeans.current.pages.get(i).fgBeans.get(j).fgName = rr;
						}
					}
				}
				//新增，前景图片帧动画。
				SpecialFrameAnimation animation = temp.framesImgAnimationList.get(i).copy(temp.framesImgAnimationList.get(i));
				// The frame animation is copied from the suit's entry for this position, replacing
				// whatever the page held.
				AllPageBeans.current.pages.get(i).frameAnimation = animation;
				//新增，其他动画的入场动画

				//做好容错处理，如果返回的数据为空，程序将不会闪退，界面效果正常出现，只不过在静默下其他图片将不会有动画效果。
				AllPageBeans.current.pages.set(i, h5Utils.assignElementIds(AllPageBeans.current.pages.get(i), AllSuits.suit.picAnimationJsonLists.get(i), AllSuits.suit.textAnimationJsonList, AllSuits.suit.titleAnimationJsonList));

				//在这边再次设置延迟时间，提高效率，不需要用时再find。
				//其他动画的延迟
				float delaytime = temp.delayTimeList.get(i);
				// scale holds the delay of the page's other animations; the background delay goes
				// to every imgsA item and the foreground picture delay to every imgsC item.
				AllPageBeans.current.pages.get(i).scale = delaytime;

				//背景图片的入场动画的时间
				float Bgdelaytime = temp.BgdelayTimeList.get(i);
				for(int j = 0; j < AllPageBeans.current.pages.get(i).imgsA.size(); j++)
				{
					AllPageBeans.current.pages.get(i).imgsA.get(j).delay = Bgdelaytime;
				}

				//前景图片的入场动画的时间
				float Fgdelaytime = temp.FgPicdelayTimeList.get(i);
				for(int j = 0; j < AllPageBeans.current.pages.get(i).imgsC.size(); j++)
				{
					AllPageBeans.current.pages.get(i).imgsC.get(j).delay = Fgdelaytime;
				}
			}
		}
		// Pages past the suit's length each get the first up and down interval ids and the element
		// animations of a random suit page in [0, pageNum): with pageNum 5 and 7 pages, pages 5
		// and 6 each pick one of lists 0 to 4. Their delays are zeroed. pageNum must be positive
		// and intervalAnimationUp non-empty here.
		if(AllPageBeans.current.pages.size() > temp.pageNum)
		{
			for(int i = temp.pageNum; i < AllPageBeans.current.pages.size(); i++)
			{
				//页间动画的数据  新添加页面会添加一套默认的页间动画
				AllPageBeans.current.ids.add(temp.intervalAnimationUp.get(0));
				AllPageBeans.current.otherIds.add(temp.intervalAnimationDown.get(0));
				//为新的页面添加动画。
				Random r = new Random();
				int flag = r.nextInt(temp.pageNum);
				AllPageBeans.current.pages.set(i, h5Utils.assignElementIds(AllPageBeans.current.pages.get(i), AllSuits.suit.picAnimationJsonLists.get(flag), AllSuits.suit.textAnimationJsonList, AllSuits.suit.titleAnimationJsonList));
				//新的页面，没有文字动画等，不需要设置。设置为0

				AllPageBeans.current.pages.get(i).scale = 0;
				//背景图片的入场动画的时间
				for(int j = 0; j < AllPageBeans.current.pages.get(i).imgsA.size(); j++)
				{
					AllPageBeans.current.pages.get(i).imgsA.get(j).delay = 0;
				}

				//前景图片的入场动画的时间
				for(int j = 0; j < AllPageBeans.current.pages.get(i).imgsC.size(); j++)
				{
					AllPageBeans.current.pages.get(i).imgsC.get(j).delay = 0;
				}
			}
		}
	}

	/**
	 * @description：按照套装中json的模版数据，来判断这一页该应用哪套前景和背景的动画。
	 */
	public static void applySuitByTemplate()
	{
		// Like applySuitToPages, except that a page's foreground and frame animations come from
		// the suit template whose id matches the page's netPath rather than from the same
		// position. The page's fgBeans are cleared first, so an unmatched page ends with none
		// unless the fallback below fills them.
		Suit temp = AllSuits.suit;
		AllPageBeans.current.pageType = temp.rhythm;
		AllPageBeans.current.bgJsPath = temp.musicName;
		AllPageBeans.current.bgName = temp.musicPath;//套装的音乐的路径，为绝对路径
		AllPageBeans.current.bgNetJsPath = temp.musicNetPath;//联网状态下，套装音乐的网址。
		//页间动画。
		AllPageBeans.current.ids.clear();
		AllPageBeans.current.otherIds.clear();

		//设置页间动画
		for(int i = 0; i < temp.intervalAnimationUp.size(); i++)
		{
			AllPageBeans.current.ids.add(temp.intervalAnimationUp.get(i));
		}

		for(int i = 0; i < temp.intervalAnimationDown.size(); i++)
		{
			AllPageBeans.current.otherIds.add(temp.intervalAnimationDown.get(i));
		}

		for(int i = 0; i < AllPageBeans.current.pages.size(); i++)
		{
			if(i < temp.pageNum)
			{
				AllPageBeans.current.pages.get(i).fgBeans.clear();

				boolean isUse = false;//标志有没有
				for(int j = 0; j < temp.templates.size(); j++)
				{
					//有可能是主题
					if(AllPageBeans.current.pages.get(i).netPath != null && temp.templates.get(j).templateId != null)
					{
						// The key is the integer sum of the template id and the integer part of
						// SuitsConstant.version, turned into text: id "12" with an integer part of
						// 3 expects netPath "15", and "012" matches the same as "12". The loop
						// does not stop at a hit, so a later matching template overrides an
						// earlier one; a non-numeric template id throws NumberFormatException.
						if(AllPageBeans.current.pages.get(i).netPath.equals(Integer.parseInt(temp.templates.get(j).templateId) + (int) SuitsConstant.version + ""))
						{
							isUse = true;

							//深拷贝
							ArrayList<fgBean> deepCopy = null;
							try
							{
								deepCopy = ArrayListToDeepClone.deepCopyArrayList(temp.SuitFGs.get(j));
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
							catch(ClassNotFoundException e)
							{
								e.printStackTrace();
							}

							if(deepCopy != null)
							{
								if(deepCopy.size() > 0)
								{
									AllPageBeans.current.pages.get(i).fgBeans = deepCopy;
									//把后面的.png去掉。
									for(int k = 0; k < AllPageBeans.current.pages.get(i).fgBeans.size(); k++)
									{
										String rr = AllPageBeans.current.pages.get(i).fgBeans.get(k).fgName.substring(0, AllPageBeans.current.pages.get(i).fgBeans.get(k).fgName.lastIndexOf("."));
										AllPageBeans.current.pages.get(i).fgBeans.get(k).fgName = rr;
									}
								}
							}
							//新增，前景图片帧动画。
							SpecialFrameAnimation animation = temp.framesImgAnimationList.get(j).copy(temp.framesImgAnimationList.get(j));
							AllPageBeans.current.pages.get(i).frameAnimation = animation;
						}
					}
				}

				//修复新登录主题按照之前套装方式应用动画
				String themeId = temp.themeId.substring(0, 1);
				// Fallback for themes whose id starts with "4": an unmatched page takes the
				// foreground and frame animation at its own position, as applySuitToPages does.
				// isUse becomes true only when at least one foreground bean is copied.
				final int FourAnimations = 4;//最新版本都是由4开头
				boolean isFourAnimationTheme = themeId.equals(FourAnimations + "");
				if(!isUse && isFourAnimationTheme && i < temp.pageNum)
				{
					//深拷贝
					if(i < temp.SuitFGs.size())
					{
						if(temp.SuitFGs.get(i) != null && temp.SuitFGs.get(i).size() > 0)
						{
							ArrayList<fgBean> deepCopy = null;
							try
							{
								deepCopy = ArrayListToDeepClone.deepCopyArrayList(temp.SuitFGs.get(i));
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
							catch(ClassNotFoundException e)
							{
								e.printStackTrace();
							}

							if(deepCopy != null)
							{
								if(deepCopy.size() > 0)
								{
									AllPageBeans.current.pages.get(i).fgBeans = deepCopy;
									//把后面的.png去掉。
									for(int k = 0; k < AllPageBeans.current.pages.get(i).fgBeans.size(); k++)
									{
										String rr = AllPageBeans.current.pages.get(i).fgBeans.get(k).fgName.substring(0, AllPageBeans.current.pages.get(i).fgBeans.get(k).fgName.lastIndexOf("."));
										AllPageBeans.current.pages.get(i).fgBeans.get(k).fgName = rr;
										isUse = true;
									}
								}
							}
						}
					}
					//新增，前景图片帧动画。
					if(i < temp.framesImgAnimationList.size() && temp.framesImgAnimationList.get(i) != null && temp.framesImgAnimationList.size() > 0)
					{
						SpecialFrameAnimation animation = temp.framesImgAnimationList.get(i).copy(temp.framesImgAnimationList.get(i));
						AllPageBeans.current.pages.get(i).frameAnimation = animation;
					}
				}

				//新增，其他动画的入场动画
				//做好容错处理，如果返回的数据为空，程序将不会闪退，界面效果正常出现，只不过在静默下其他图片将不会有动画效果。
				AllPageBeans.current.pages.set(i, h5Utils.assignElementIds(AllPageBeans.current.pages.get(i), temp.picAnimationJsonLists.get(i), temp.textAnimationJsonList, AllSuits.suit.titleAnimationJsonList));

				//记录当前的套装动画，如果应用另一套装动画，当这一页主题不在json中时，延迟时间应该为0
				if(!isUse)
				{
					// Unmatched pages get zero delays; matched pages keep the scale and delay
					// values they already had, because this method never reads the suit's delay
					// lists.
					AllPageBeans.current.pages.get(i).scale = 0;
					//背景图片的入场动画的时间
					for(int j = 0; j < AllPageBeans.current.pages.get(i).imgsA.size(); j++)
					{
						AllPageBeans.current.pages.get(i).imgsA.get(j).delay = 0;
					}

					//前景图片的入场动画的时间
					for(int j = 0; j < AllPageBeans.current.pages.get(i).imgsC.size(); j++)
					{
						AllPageBeans.current.pages.get(i).imgsC.get(j).delay = 0;
					}
				}
			}

			// Runs once, on the last loop pass, when the document has more pages than the suit:
			// the extra pages get the first interval ids and the animations of a random suit page,
			// with zero delays, as in applySuitToPages.
			if(i == AllPageBeans.current.pages.size() - 1 && AllPageBeans.current.pages.size() > temp.pageNum)
			{
				for(int pageIndex = temp.pageNum; pageIndex < AllPageBeans.current.pages.size(); pageIndex++)
				{
					//页间动画的数据  新添加页面会添加一套默认的页间动画
					AllPageBeans.current.ids.add(temp.intervalAnimationUp.get(0));
					AllPageBeans.current.otherIds.add(temp.intervalAnimationDown.get(0));
					//为新的页面添加动画。
					Random r = new Random();
					int flag = r.nextInt(temp.pageNum);
					AllPageBeans.current.pages.set(pageIndex, h5Utils.assignElementIds(AllPageBeans.current.pages.get(pageIndex), temp.picAnimationJsonLists.get(flag), temp.textAnimationJsonList, temp.titleAnimationJsonList));
					//新的页面，没有文字动画等，不需要设置。设置为0

					AllPageBeans.current.pages.get(pageIndex).scale = 0;
					//背景图片的入场动画的时间
					for(int j = 0; j < AllPageBeans.current.pages.get(pageIndex).imgsA.size(); j++)
					{
						AllPageBeans.current.pages.get(pageIndex).imgsA.get(j).delay = 0;
					}

					//前景图片的入场动画的时间
					for(int j = 0; j < AllPageBeans.current.pages.get(pageIndex).imgsC.size(); j++)
					{
						AllPageBeans.current.pages.get(pageIndex).imgsC.get(j).delay = 0;
					}
				}
			}
		}
	}

	/**
	 * @description：按照本次套装的json中的模版，应用前景和背景动画
	 * @parameter：页面数据，模版名字，长宽，模式帧动画下的模版名字
	 */
	public static OnePageBean applyTemplateToPage(OnePageBean bean, String frameTemplate, int width, int height, String template)
	{
		// Applies the suit template whose key matches frameTemplate (the same sum key as
		// applySuitByTemplate) to a single bean and returns the bean from assignElementIds;
		// AllPageBeans is not touched. On a match the element animations come from that template's
		// slot, while foreground beans and the three delays are copied only when that template has
		// foreground beans.
		boolean isUse = false;//标志有没有
		for(int j = 0; j < AllSuits.suit.templates.size(); j++)
		{
			//有可能是主题模版，也有可能是本地相册模版，也有可能是前景动画
			if(AllSuits.suit.templates.get(j).templateId != null && frameTemplate != null)
			{
				if(frameTemplate.equals(Integer.parseInt(AllSuits.suit.templates.get(j).templateId) + ((int) SuitsConstant.version) + ""))
				{
					isUse = true;

					//使用套装中的动画。未改变原数据，临时做改变。
					bean = h5Utils.assignElementIds(bean, AllSuits.suit.picAnimationJsonLists.get(j), AllSuits.suit.textAnimationJsonList, AllSuits.suit.titleAnimationJsonList);

					//深拷贝
					ArrayList<fgBean> deepCopy = null;
					try
					{
						deepCopy = ArrayListToDeepClone.deepCopyArrayList(AllSuits.suit.SuitFGs.get(j));
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					catch(ClassNotFoundException e)
					{
						e.printStackTrace();
					}

					if(deepCopy != null)
					{
						if(deepCopy.size() > 0)
						{
							bean.fgBeans = deepCopy;
							//把后面的.png去掉。
							for(int k = 0; k < bean.fgBeans.size(); k++)
							{
								String rr = bean.fgBeans.get(k).fgName.substring(0, bean.fgBeans.get(k).fgName.lastIndexOf("."));
								bean.fgBeans.get(k).fgName = rr;
							}

							//在这边再次设置延迟时间，提高效率，不需要用时再find。
							//其他动画的延迟
							float delaytime = AllSuits.suit.delayTimeList.get(j);
							bean.scale = delaytime;

							//背景图片的入场动画的时间
							float bgDelayTime = AllSuits.suit.BgdelayTimeList.get(j);
							for(int k = 0; k < bean.imgsA.size(); k++)
							{
								bean.imgsA.get(k).delay = bgDelayTime;
							}

							//前景图片的入场动画的时间
							float FgPicdelaytime = AllSuits.suit.FgPicdelayTimeList.get(j);
							for(int k = 0; k < bean.imgsC.size(); k++)
							{
								bean.imgsC.get(k).delay = FgPicdelaytime;
							}
						}
					}
				}
			}
		}

		//如果当前页面的模版不在json中，采用随机动画
		if(!isUse)
		{
			//为新的页面添加动画。
			Random r = new Random();
			// Without a match a random slot of picAnimationJsonLists is used, which requires that
			// list to be non-empty, otherwise nextInt throws.
			int flag = r.nextInt(AllSuits.suit.picAnimationJsonLists.size());
			bean = h5Utils.assignElementIds(bean, AllSuits.suit.picAnimationJsonLists.get(flag), AllSuits.suit.textAnimationJsonList, AllSuits.suit.titleAnimationJsonList);
		}

		return bean;
	}

	/**
	 * @description：按套装默认的方式，为超出套装页数的页面添加页间动画。
	 */
	public static void addIntervalAnimations()
	{
		// Appends the suit's first up and down interval id once for each page at or beyond
		// pageNum, without clearing: 7 pages with pageNum 5 add two entries to ids and two to
		// otherIds.
		Suit temp = AllSuits.suit;
		for(int i = 0; i < AllPageBeans.current.pages.size(); i++)
		{
			if(i >= temp.pageNum)
			{
				AllPageBeans.current.ids.add(temp.intervalAnimationUp.get(0));
				AllPageBeans.current.otherIds.add(temp.intervalAnimationDown.get(0));
			}
		}
	}


	/**
	 * 加载离屏应用过的主题
	 */
	public static SuitsThemeUnit loadThemeUnit(String themeId, int unit, Context context)
	{
		// Returns unit number unit of the theme with id themeId, parsing its suit on first use and
		// caching it in unit.suit; a unit that already holds a suit is returned as it is. Returns
		// null when no theme matches; the index must be within the theme's unit list or get
		// throws.
		SuitsThemeUnit tempSuitsThemeUnit = null;
		if(AllSuits.themes.size() > 0)
		{
			for(int i = 0; i < AllSuits.themes.size(); i++)
			{
				OneSuitsTheme oneSuitsTheme = AllSuits.themes.get(i);
				//根据ID  确定是哪一个主题
				if(AllSuits.themes.get(i).getThemeId().equals(themeId))
				{
					tempSuitsThemeUnit = (SuitsThemeUnit) AllSuits.themes.get(i).getSuitsThemeUnits().get(unit);

					//判断是否已经被应用过，有没有加载其中套装
					if(tempSuitsThemeUnit != null && tempSuitsThemeUnit.suit == null)
					{
						String jsonPath = tempSuitsThemeUnit.getThemeUnitJsonName();   //获取json的名

						String path = null;

						// Paths follow the same rules as loadThemeSuits: storage suits folder for
						// downloadable themes, SuitsConstant.themeDir in the assets for bundled
						// ones.
						if(oneSuitsTheme.isNeedDownLoad())
						{
							path = oneSuitsTheme.getThemeId() + "/" + jsonPath;
							path = Utils.getStoragePath() + "/PocoJanePlus/appdata/suits/" + path;
						}
						else
						{
							path = SuitsConstant.themeDir + oneSuitsTheme.getThemeId() + "/" + jsonPath;
						}

						String fileName = oneSuitsTheme.getThemeDownPath();
						String path2 = fileName.substring(0, fileName.lastIndexOf(".")) + "/";
						tempSuitsThemeUnit.suit = parseSuit(false, path, context, oneSuitsTheme.isNeedDownLoad(), oneSuitsTheme.getThemeId(), path2);
						return tempSuitsThemeUnit;
					}
				}
			}
		}
		return tempSuitsThemeUnit;
	}

	//因为不同主题中有动画模版的差异，这里是兼容旧主题
	public static SuitsThemeUnit mergeSuitAnimations(SuitsThemeUnit src, SuitsThemeUnit target)
	{
		// Extends target's suit with src's per-page entries beyond target's page count. Example:
		// with 3 animation lists in target and 5 in src, target gains src entries 3 and 4 of each
		// per-page list, but interval entries 2 and 3, since the interval lists are offset by one.
		// The same objects are added rather than copies, so a later change through either suit
		// shows in both; nothing happens when target already has as many lists. Both suits must be
		// non-null.
		if(target.suit.picAnimationJsonLists.size() < src.suit.picAnimationJsonLists.size())
		{
			for(int i = target.suit.picAnimationJsonLists.size(); i < src.suit.picAnimationJsonLists.size(); i++)
			{
				if(src.suit.picAnimationJsonLists.size() > i)
				{
					target.suit.picAnimationJsonLists.add(src.suit.picAnimationJsonLists.get(i));
				}
				if(i > 0 && src.suit.intervalAnimationUp.size() > i - 1)
				{
					target.suit.intervalAnimationUp.add(src.suit.intervalAnimationUp.get(i - 1));
				}
				if(i > 0 && src.suit.intervalAnimationDown.size() > i - 1)
				{
					target.suit.intervalAnimationDown.add(src.suit.intervalAnimationDown.get(i - 1));
				}
				if(src.suit.SuitFGs.size() > i)
				{
					target.suit.SuitFGs.add(src.suit.SuitFGs.get(i));
				}
				if(src.suit.templates.size() > i)
				{
					target.suit.templates.add(src.suit.templates.get(i));
				}
				if(src.suit.delayTimeList.size() > i)
				{
					target.suit.delayTimeList.add(src.suit.delayTimeList.get(i));
				}
				if(src.suit.BgdelayTimeList.size() > i)
				{
					target.suit.BgdelayTimeList.add(src.suit.BgdelayTimeList.get(i));
				}
				if(src.suit.FgPicdelayTimeList.size() > i)
				{
					target.suit.FgPicdelayTimeList.add(src.suit.FgPicdelayTimeList.get(i));
				}
				if(src.suit.framesImgAnimationList.size() > i)
				{
					target.suit.framesImgAnimationList.add(src.suit.framesImgAnimationList.get(i));
				}
			}
		}
		return target;
	}


	/**
	 * 加载离屏应用过的主题
	 */
	public static int loadAppliedThemes(Context context, boolean isSaved, String mThemeId, boolean cleared)
	{
		// Fills AllSuits.packageThemes with copies of the themes to offer and returns the list
		// index to select, or -1. A restored theme (isSaved) goes first and gives index 0;
		// otherwise the index is the position of the first bundled theme added. Without cleared,
		// the new entries are appended to the existing list.
		int index = -1;
		if(cleared)
		{
			//清空列表，重新添加  适用于 应用主题，
			AllSuits.packageThemes.clear();
		}

		AssetManager assetManager = context.getResources().getAssets();
		String[] packageSuits = null;
		try
		{
			// Names of the asset folders under "suits"; a bundled theme is offered only when a
			// folder with its exact id exists.
			packageSuits = assetManager.list("suits");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		if(isSaved)    //是否是恢复的主题
		{
			for(int i = 0; i < AllSuits.themes.size(); i++)
			{
				//根据ID  确定是哪一个主题
				if(AllSuits.themes.get(i).getThemeId().equals(mThemeId))
				{
					// The copy is renamed to ApplyConstant.themeName and its units are replaced by
					// a single one: AllSuits.themeUnit, extended with any extra pages of the unit
					// found at ApplyConstant.tempPath and widthIndex, the values
					// readApplyConstants sets.
					OneSuitsTheme tempTheme = AllSuits.themes.get(i).copy(AllSuits.themes.get(i));

					//把主题名加进去
					tempTheme.setThemeName(ApplyConstant.themeName);
					//判断是否已经被应用过，有没有加载其中套装
					if(tempTheme.getSuitsThemeUnits().size() > 0)
					{
						//一定只有1套,先清空这个主题
						tempTheme.getSuitsThemeUnits().clear();
						AllSuits.themeUnit = mergeSuitAnimations(loadThemeUnit(ApplyConstant.tempPath, ApplyConstant.widthIndex, context), AllSuits.themeUnit);
						//取出其中已经应用过的模版，重新加到主题里面去
						tempTheme.getSuitsThemeUnits().add(AllSuits.themeUnit);
					}

					AllSuits.packageThemes.add(tempTheme);
					index = 0;
					break;
				}
			}
		}

		// Every non-package theme is then added: downloadable ones always, bundled ones once per
		// matching asset folder. A restored theme that is not a package is added again here as a
		// plain copy.
		for(int i = 0; i < AllSuits.themes.size(); i++)
		{
			String curThemeId = AllSuits.themes.get(i).getThemeId();

			//过滤掉Package
			if(!AllSuits.themes.get(i).isPackage())
			{
				if(!AllSuits.themes.get(i).isNeedDownLoad())
				{
					//不需要下载的Theme，需要验证assets中是否存在
					for(int j = 0; j < packageSuits.length; j++)
					{
						if(curThemeId.equals(packageSuits[j]))
						{
							// index is set only once: with cleared true, no restored theme and
							// themes [downloadable A, bundled B], A is added at 0 and index
							// becomes 1 when B is added.
							index = index == -1 ? AllSuits.packageThemes.size() : index;
							AllSuits.packageThemes.add(AllSuits.themes.get(i).copy(AllSuits.themes.get(i)));
						}
					}
				}
				else
				{
					AllSuits.packageThemes.add(AllSuits.themes.get(i).copy(AllSuits.themes.get(i)));
				}

			}

		}

		return index;
	}

	/**
	 * 从主题数据中加载默认应用的主题
	 */
	public static int loadDefaultThemes(Context context, boolean isSaved, String mThemeId, boolean cleared)
	{
		// Same as loadAppliedThemes, except that the restored theme must also be a package theme
		// and is copied as it is, with no renaming and no rebuilding of its units.
		int index = -1;
		if(cleared)
		{
			//清空列表，重新添加  适用于 应用主题，
			AllSuits.packageThemes.clear();
		}

		AssetManager assetManager = context.getResources().getAssets();
		String[] packageSuits = null;
		try
		{
			packageSuits = assetManager.list("suits");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		if(isSaved)    //是否是恢复的主题
		{
			for(int i = 0; i < AllSuits.themes.size(); i++)
			{
				//根据ID  确定是哪一个主题
				if(AllSuits.themes.get(i).getThemeId().equals(mThemeId) && AllSuits.themes.get(i).isPackage())
				{
					AllSuits.packageThemes.add(AllSuits.themes.get(i).copy(AllSuits.themes.get(i)));
					index = 0;
					break;
				}
			}
		}

		for(int i = 0; i < AllSuits.themes.size(); i++)
		{
			String curThemeId = AllSuits.themes.get(i).getThemeId();

			//过滤掉Package
			if(!AllSuits.themes.get(i).isPackage())
			{
				if(!AllSuits.themes.get(i).isNeedDownLoad())
				{
					//不需要下载的Theme，需要验证assets中是否存在
					for(int j = 0; j < packageSuits.length; j++)
					{
						if(curThemeId.equals(packageSuits[j]))
						{
							index = index == -1 ? AllSuits.packageThemes.size() : index;
							AllSuits.packageThemes.add(AllSuits.themes.get(i).copy(AllSuits.themes.get(i)));
						}
					}
				}
				else
				{
					AllSuits.packageThemes.add(AllSuits.themes.get(i).copy(AllSuits.themes.get(i)));
				}
			}
		}

		return index;
	}
}
