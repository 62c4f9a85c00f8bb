/*
 * Runs the app's startup data load on a background thread and turns style JSON files into
 * StyleBean objects. parseDataJson fetches init data and stores its switch settings. It then
 * re-syncs bundled template and font previews against the stored ones when needed, syncs the
 * downloaded font and template lists, and deletes cached style and font JSON files under the SD
 * card app folder. It ends by calling TemplatePreviewDatas.loadAll. parseStyleJson finds a
 * preview's style JSON in assets or on the SD card and passes the text to a private overload,
 * which fills a StyleBean section by section. For non-asset styles, image names get a .img
 * extension via changeImgFileType, and most image fields also get the style folder path prefixed.
 */
package cn.garmevio.jsonParse;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.cardpage.CardInfo;
import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.dblib.GsonUtils;
import cn.garmevio.dblib.TemplatePreviewDatas;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonBean.SwitchUtils;
import cn.garmevio.jsonBean.UserFonts;
import cn.garmevio.jsonBean.UserHeader;
import cn.garmevio.jsonBean.VariableFgBean;
import cn.garmevio.jsonBean.VisitCardBean;
import cn.garmevio.net.api.APIReq;
import cn.garmevio.net.bean.SwitchBean;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.FileUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so calls share no state inside this class.
 */
public class ParseJsonUtils
{
	/**
	 * Returns at once and does every step on a new thread, so callers cannot tell when loading has
	 * finished. The context is captured by that thread and used for asset reads and syncing. The
	 * steps run in a fixed order: switches, bundled templates, bundled fonts, downloaded fonts,
	 * downloaded templates, then loadAll.
	 */
	public static void parseDataJson(final Context context)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null response only skips the switch step; all the preview syncing below still
				// runs.
				String json = APIReq.getInitData();
				if(json != null)
				{
					SwitchBean bean;
					Gson gson = new Gson();
					// Malformed JSON is caught here and turned into a null bean, so a bad response
					// skips the switch saving instead of ending the thread.
					try
					{
						bean = gson.fromJson(json, SwitchBean.class);
					}
					catch(JsonSyntaxException e)
					{
						bean = null;
						e.printStackTrace();
					}
					if(bean != null)
					{
						SwitchBean.DataBean datas = bean.getData();
						if(datas != null)
						{
							SwitchBean.DataBean.RetDataBean retdat = datas.getRet_data();
							if(retdat != null)
							{
								// Each level of the response is null-checked in turn, and only the
								// "other" part of the nested ret_data is saved as switches.
								SwitchUtils.saveSwitchs(retdat.getOther());
							}
						}
					}
				}

				//存入所有本地数据
				//获取模板本地json，缓存模板数据
				//模板

				String version = AssertManagerUtils.readAssetText(context, "Bundle/version.txt");
				// The bundled template sync is skipped only when at least 50 bundled previews are
				// already stored and the asset version text equals the saved version. For example,
				// a count of 60 with asset version "3" and saved version "3" skips it, while a
				// count of 49 forces a re-sync. A missing version file gives null, which always
				// forces the sync.
				boolean isSync = true;
				if(TemplatePreviewUtils.countAssertPreviews() >= 50 && version != null && version.equals(Configure.getTemplateVersion()))
				{
					isSync = false;
				}

				if(isSync)
				{
					// The stored list is read before savePreviews runs, so syncPreviews can
					// compare the old previews with the newly prepared ones. The bundled lists
					// pass true where the downloaded lists later pass false.
					List<TemplatePreview> assetTemplates = GsonUtils.loadAssetTemplates(context);
					List<TemplatePreview> storedPreviews = TemplatePreviewUtils.loadAssertPreviews();
					List<TemplatePreview> currentPreviews = TemplatePreviewUtils.prepareTemplatePreviews(assetTemplates, true, false, context);
					//同步本地资源存放管理
					TemplatePreviewUtils.syncPreviews(context, storedPreviews, currentPreviews);
					TemplatePreviewUtils.savePreviews(currentPreviews);
					// The version is recorded only after the previews are saved. If the thread
					// dies earlier, the old version stays and the next run syncs again.
					Configure.setTemplateVersion(version);
					// After a bundled re-sync, the cached new and temp style JSON files are
					// removed if present.
					String newJsonPath = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/newStyleJsonFile.json";
					String tempJsonPath = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/tempStyleJsonFile.json";
					if(FileUtils.existsOnSdCard(newJsonPath)){
						FileUtils.deleteFolderByPath(newJsonPath);
					}
					if(FileUtils.existsOnSdCard(tempJsonPath)){
						FileUtils.deleteFolderByPath(tempJsonPath);
					}
				}

				//字体

				//模板已重新同步时，字体也一并同步
				if(TemplatePreviewUtils.countAssertFontPreviews() < 10 || isSync)
				{
					// Entered when fewer than 10 bundled font previews are stored, or whenever
					// templates were just re-synced, so the two bundled sets are refreshed
					// together.
					List<TemplatePreview> assetFonts = GsonUtils.loadAssetFonts(context);
					List<TemplatePreview> storedPreviews = TemplatePreviewUtils.loadAssertFontPreviews();
					List<TemplatePreview> currentPreviews = TemplatePreviewUtils.prepareTemplatePreviews(assetFonts, true, false, context);
					//同步本地资源存放管理
					TemplatePreviewUtils.syncPreviews(context, storedPreviews, currentPreviews);
					TemplatePreviewUtils.savePreviews(currentPreviews);
					// As with templates, a font re-sync also deletes the cached new and temp font
					// JSON files.
					String newFontsPath = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/newFontsJsonFile.json";
					String tempFontsPath = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/tempFontsJsonFile.json";
					if(FileUtils.existsOnSdCard(newFontsPath))
					{
						FileUtils.deleteFolderByPath(newFontsPath);
					}
					if(FileUtils.existsOnSdCard(tempFontsPath))
					{
						FileUtils.deleteFolderByPath(tempFontsPath);
					}
				}
				//若字体风格小于两个的话，就删除新字体json
				if(TemplatePreviewUtils.countNonAssertFontPreviews() < 2)
				{
					// With fewer than two downloaded font previews, the same two cached font JSON
					// files are deleted even if no re-sync happened.
					if(FileUtils.existsOnSdCard(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/newFontsJsonFile.json"))
					{
						FileUtils.deleteFolderByPath(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/newFontsJsonFile.json");
					}

					if(FileUtils.existsOnSdCard(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/tempFontsJsonFile.json"))
					{
						FileUtils.deleteFolderByPath(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Fonts/tempFontsJsonFile.json");
					}
				}
				// The downloaded font list is synced on every run, regardless of the checks above.
				// Its stored previews are read before savePreviews overwrites them.
				List<TemplatePreview> downloadedFonts = GsonUtils.downloadFonts(context);
				List<TemplatePreview> storedFontPreviews = TemplatePreviewUtils.loadNonAssertFontPreviews();
				List<TemplatePreview> currentFontPreviews = TemplatePreviewUtils.prepareTemplatePreviews(downloadedFonts, false, false, context);
				//同步本地资源存放管理
				TemplatePreviewUtils.syncPreviews(context, storedFontPreviews, currentFontPreviews);
				TemplatePreviewUtils.savePreviews(currentFontPreviews);

				//模板
				//若模板风格小于五个的话，就删除新模板json
				if(TemplatePreviewUtils.countNonAssertPreviews() < 5)
				{
					// Same cleanup as for fonts, but with a threshold of five downloaded template
					// previews.
					if(FileUtils.existsOnSdCard(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/newStyleJsonFile.json"))
					{
						FileUtils.deleteFolderByPath(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/newStyleJsonFile.json");
					}

					if(FileUtils.existsOnSdCard(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/tempStyleJsonFile.json"))
					{
						FileUtils.deleteFolderByPath(FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/tempStyleJsonFile.json");
					}
				}
				// Here the new previews are prepared before the stored ones are loaded; both are
				// read before syncPreviews and savePreviews run.
				List<TemplatePreview> downloadedTemplates = GsonUtils.downloadTemplates(context);
				List<TemplatePreview> currentTemplatePreviews = TemplatePreviewUtils.prepareTemplatePreviews(downloadedTemplates, false, false, context);
				List<TemplatePreview> storedTemplatePreviews = TemplatePreviewUtils.loadNonAssertPreviews();
				//同步本地资源存放管理
				TemplatePreviewUtils.syncPreviews(context, storedTemplatePreviews, currentTemplatePreviews);
				TemplatePreviewUtils.savePreviews(currentTemplatePreviews);

				// Runs last, so it loads data only after every save above has finished on this
				// thread.
				TemplatePreviewDatas.loadAll(context);
			}
		}).start();
	}

	/**
	 * 根据json字符串，解析成StyleBean对象
	 *
	 * @param context
	 * @param templatePreview
	 * @return
	 */
	public static StyleBean parseStyleJson(Context context, TemplatePreview templatePreview)
	{
		// Returns null without reading any file when the context or the preview is missing.
		if(context == null || templatePreview == null)
		{
			return null;
		}
		// Previews flagged as needing download are not parsed and give null.
		if(templatePreview.getNeedDown())
		{
			//未下载的不解析
			return null;
		}
		// Stays null when no file is found. The private overload then returns null, so a null
		// result covers missing input, undownloaded styles and unreadable files alike.
		String json = null;
		//是否是  assert文件
		if(templatePreview.getIsAssert())
		{
			//资源arr
			List<res_arr> resArr = templatePreview.getRes_arr();
			if(resArr != null && resArr.size() > 0)
			{
				// Only the first res_arr entry is used, and its info is a file name appended to
				// the style path. For example, path "Bundle/s1/" and info "style.json" read the
				// asset "Bundle/s1/style.json".
				res_arr res_arr = resArr.get(0);
				if(res_arr != null)
				{
					String info = res_arr.getInfo();
					json = AssertManagerUtils.readAssetText(context, templatePreview.getStyleJsonPath() + info);
				}
			}
		}
		else
		{
			List<res_arr> resArr = templatePreview.getRes_arr();
			if(resArr != null && resArr.size() > 0)
			{
				res_arr res_arr = resArr.get(0);
				// Non-asset styles whose path is null or lies inside the NewStyle resource folder
				// are skipped here, leaving json null.
				if(res_arr != null && templatePreview.getStyleJsonPath() != null && !templatePreview.getStyleJsonPath().contains("PocoJanePlus/appdata/Resource/NewStyle/"))
				{
					// The SD card root is prepended because non-asset style paths are stored
					// relative to it.
					String fileName = FileUtils.getSdCardPath() + templatePreview.getStyleJsonPath() + res_arr.getInfo();
					File file = new File(fileName);
					if(file.exists())
					{
						json = FileUtils.readTextFile(fileName);
					}
					else
					{
						// When the named file is absent, the first child of the style folder whose
						// name contains ".json" is read instead.
						String path = templatePreview.getStyleJsonPath();
						String jsonPath = FileUtils.findChildNameContaining(path, ".json");
						if(jsonPath != null)
						{
							json = FileUtils.readTextFile(templatePreview.getStyleJsonPath() + jsonPath);
						}
					}
				}
			}
		}
		// Passes the preview along so the overload can decide between asset and downloaded path
		// rules for each image field.
		return parseStyleJson(templatePreview, json);
	}

	/**
	 * 根据预览对象、style json 字符串 解析成 StyleBean对象
	 *
	 * @param styleJson json字符串
	 * @return
	 */
	private static StyleBean parseStyleJson(final TemplatePreview previews, String styleJson)
	{
		// A null or empty string gives null. Any other input always gives a non-null StyleBean,
		// even if parsing fails part way.
		if(styleJson == null || styleJson.isEmpty())
		{
			return null;
		}
		// Drops a leading byte-order mark, which would otherwise stop JSONObject from parsing the
		// text.
		if(styleJson != null && styleJson.startsWith("\uFEFF"))
		{
			// 解决在java中解析含有bom 头的json字符串
			styleJson = styleJson.substring(1);
		}
		//解析json
		StyleBean styleBean = new StyleBean();
		// Keeps the source preview on the bean so later users can reach its paths and flags.
		styleBean.templatePreview = previews;
		try
		{
			// Any JSONException in a section jumps to the catch below. Fields set before it stay
			// filled and later sections stay unset; for example, a non-object "fgpic" leaves
			// bgpic, textDic and everything after it empty.
			JSONObject rootJson = new JSONObject(styleJson);
			// The cover thumbnail only gets its extension changed for non-asset styles and is
			// never prefixed with the style path, unlike bgpic or fgpic.
			if(rootJson.has("coverThumb"))
			{
				if(previews.getIsAssert())
				{
					styleBean.coverThumb = rootJson.getString("coverThumb");
				}
				else
				{
					//style.png   ->   style.img
					styleBean.coverThumb = changeImgFileType(rootJson.getString("coverThumb"));
				}
			}
			// The picture counts are kept as strings, exactly as read.
			if(rootJson.has("minPicNum"))
			{
				styleBean.minPicNum = rootJson.getString("minPicNum");
			}
			if(rootJson.has("maxPicNum"))
			{
				styleBean.maxPicNum = rootJson.getString("maxPicNum");
			}
			if(rootJson.has("thumbs"))
			{
				// Thumbnail values equal to "none" are stored unchanged. Other values are renamed
				// to .img only for non-asset styles and get no folder prefix.
				HashMap<String, String> thumbs = new HashMap<String, String>();
				JSONObject jsonThumbs = rootJson.getJSONObject("thumbs");
				Iterator<String> it = jsonThumbs.keys();
				Object content;
				String value;
				while(it.hasNext())
				{
					content = it.next();
					value = jsonThumbs.getString((String) content);
					if(value != null && !value.equals("none"))
					{
						if(!previews.getIsAssert())
						{
							//style.png             ->      style.img
							value = ParseJsonUtils.changeImgFileType(value);
						}
					}
					thumbs.put((String) content, value);
				}
				styleBean.thumbs = thumbs;
			}
			if(rootJson.has("bgcolor"))
			{
				styleBean.bgcolor = rootJson.getString("bgcolor");
			}

			if(rootJson.has("fgpic"))
			{
				JSONObject jsonObject = rootJson.getJSONObject("fgpic");
				if(jsonObject != null)
				{
					// Each foreground value except "none" becomes a full path. With style path
					// "a/" and value "fg.png", an asset style gives "a/fg.png" and a non-asset
					// style gives "a/fg.img".
					HashMap<String, String> map = new HashMap<String, String>();
					Iterator<String> it = jsonObject.keys();
					Object content;
					String value;
					while(it.hasNext())
					{
						content = it.next();
						value = jsonObject.getString((String) content);
						if(value != null && !value.equals("none"))
						{
							if(previews.getIsAssert())
							{
								value = previews.getStyleJsonPath() + value;
							}
							else
							{
								//style.png             ->      style.img
								value = ParseJsonUtils.changeImgFileType(value);
								value = previews.getStyleJsonPath() + value;
							}
						}
						map.put((String) content, value);
					}
					styleBean.fgpic = map;
				}
			}

			if(rootJson.has("bgpic"))
			{
				String bgpic = rootJson.getString("bgpic");
				// Same rule as fgpic: "none" is kept literally, and any other name gets the .img
				// rename for non-asset styles plus the style path.
				if(bgpic != null && !bgpic.equals("none"))
				{
					if(previews.getIsAssert())
					{
						bgpic = previews.getStyleJsonPath() + bgpic;
					}
					else
					{
						//style.png             ->      style.img
						bgpic = ParseJsonUtils.changeImgFileType(bgpic);
						bgpic = previews.getStyleJsonPath() + bgpic;
					}
				}
				styleBean.bgpic = bgpic;
			}
			if(rootJson.has("bgEffect"))
			{
				styleBean.bgEffect = rootJson.getString("bgEffect");
			}

			if(rootJson.has("textDic"))
			{
				// Maps each style key to a list with one map per array element. Every map copies
				// that element's keys with their values read as strings.
				HashMap<String, List<HashMap<String, String>>> textDic = new HashMap<String, List<HashMap<String, String>>>();
				JSONObject jsonObject = rootJson.getJSONObject("textDic");
				if(jsonObject != null)
				{
					Iterator<String> it = jsonObject.keys();
					Object content;
					while(it.hasNext())
					{
						//style
						content = it.next();
						String style = (String) content;
						JSONArray array = jsonObject.getJSONArray(style);
						List<HashMap<String, String>> textArr = new ArrayList<HashMap<String, String>>();
						for(int i = 0; i < array.length(); i++)
						{
							JSONObject textObject = array.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							Iterator<String> innerIt = textObject.keys();
							Object innerContent;
							Object innerValue;
							while(innerIt.hasNext())
							{
								//text
								innerContent = innerIt.next();
								String text = (String) innerContent;
								innerValue = null;
								if(textObject.has(text))
								{
									innerValue = textObject.getString(text);
								}

								map.put(text, (String) innerValue);
							}
							textArr.add(map);
						}
						textDic.put(style, textArr);
					}
					styleBean.textDic = textDic;
				}
			}

			if(rootJson.has("watermark"))
			{
				JSONObject jsonObject = rootJson.getJSONObject("watermark");
				// The key "watermarkPic" holds an image name and gets the usual path treatment.
				// Every other key must be an object, and only its "rect" value is kept. The map is
				// assigned even when it ends up empty.
				HashMap<String, HashMap<String, String>> watermark = new HashMap<String, HashMap<String, String>>();
				if(jsonObject != null)
				{
					Iterator<String> it = jsonObject.keys();
					Object content;
					while(it.hasNext())
					{
						content = it.next();
						String keyStr = (String) content;
						if("watermarkPic".equals(keyStr))
						{
							String value = jsonObject.getString(keyStr);
							if(value != null && !value.equals("none"))
							{
								if(previews.getIsAssert())
								{
									value = previews.getStyleJsonPath() + value;
								}
								else
								{
									//style.png             ->      style.img
									value = ParseJsonUtils.changeImgFileType(value);
									value = previews.getStyleJsonPath() + value;
								}
							}

							styleBean.watermarkPic = value;
						}
						else
						{
							JSONObject watermarkObj = jsonObject.getJSONObject(keyStr);
							HashMap<String, String> watermarkMap = new HashMap<String, String>();
							if(watermarkObj.has("rect"))
							{
								watermarkMap.put("rect", watermarkObj.getString("rect"));
							}
							watermark.put(keyStr, watermarkMap);
						}

					}
				}
				styleBean.watermark = watermark;
			}

			if(rootJson.has("QRCodes"))
			{
				JSONObject jsonObject = rootJson.getJSONObject("QRCodes");
				// Each key other than "watermarkPic" must be an object, and only its "rect" string
				// is copied into that key's map.
				HashMap<String, HashMap<String, String>> QRCodes = new HashMap<String, HashMap<String, String>>();
				if(jsonObject != null)
				{
					Iterator<String> it = jsonObject.keys();
					Object content;
					while(it.hasNext())
					{
						content = it.next();
						String keyStr = (String) content;
						if("watermarkPic".equals(keyStr))
						{
							String value = jsonObject.getString(keyStr);
							if(value != null && !value.equals("none"))
							{
								if(previews.getIsAssert())
								{
									value = previews.getStyleJsonPath() + value;
								}
								else
								{
									//style.png             ->      style.img
									value = ParseJsonUtils.changeImgFileType(value);
									value = previews.getStyleJsonPath() + value;
								}
							}

							styleBean.watermarkPic = value;
						}
						else
						{
							JSONObject qrCodeObj = jsonObject.getJSONObject(keyStr);
							HashMap<String, String> QRCodeMap = new HashMap<String, String>();
							if(qrCodeObj.has("rect"))
							{
								QRCodeMap.put("rect", qrCodeObj.getString("rect"));
							}
							QRCodes.put(keyStr, QRCodeMap);
						}

					}
				}
				styleBean.QRCodes = QRCodes;
			}

			if(rootJson.has("visitingCard"))
			{
				JSONObject jsonObject = rootJson.getJSONObject("visitingCard");
				if(jsonObject != null)
				{
					Iterator<String> it = jsonObject.keys();
					// Builds one VisitCardBean per key. rect, thumbImageColor and textColor stay
					// unset when absent, while thumbImageType falls back to "PIC1".
					HashMap<String, VisitCardBean> visitingCardDatas = new HashMap<String, VisitCardBean>();
					Object content;
					JSONObject json;
					while(it.hasNext())
					{
						content = it.next();
						String str = (String) content;
						json = jsonObject.getJSONObject(str);
						if(json != null)
						{
							VisitCardBean bean = new VisitCardBean();
							if(json.has("rect"))
							{
								String temp = json.getString("rect");
								if(temp != null)
								{
									bean.rect = temp;
								}
								else
								{
									bean.rect = "";
								}
							}
							if(json.has("maxOptionCount"))
							{
								// getInt throws on a value that is not a number, which ends
								// parsing of every later section.
								bean.maxOptionCount = json.getInt("maxOptionCount");
							}
							if(json.has("thumbImageColor"))
							{
								String temp = json.getString("thumbImageColor");
								if(temp != null)
								{
									bean.thumbImageColor = temp;
								}
								else
								{
									bean.thumbImageColor = "";
								}
							}
							if(json.has("thumbImageType"))
							{
								String temp = json.getString("thumbImageType");
								if(temp != null)
								{
									bean.thumbImageType = temp;
								}
								else
								{
									bean.thumbImageType = "PIC1";
								}
							}
							else
							{
								bean.thumbImageType = "PIC1";
							}
							if(json.has("textColor"))
							{
								String temp = json.getString("textColor");
								if(temp != null)
								{
									bean.textColor = temp;
								}
								else
								{
									bean.textColor = "";
								}
							}
							if(json.has("autoOptionKey"))
							{
								JSONArray jsonArray = json.getJSONArray("autoOptionKey");
								if(jsonArray != null && jsonArray.length() > 0)
								{
									List<CardInfo> infos = new ArrayList<CardInfo>();
									for(int i=0; i<jsonArray.length(); i++){
										String value = jsonArray.getString(i);
										if(value != null){
											CardInfo info = new CardInfo();
											// Trims the key and removes all inner spaces, so "
											// Phone Number " becomes "PhoneNumber".
											info.key = value.trim().replace(" ", "");
											infos.add(info);
										}
									}
									// An empty or missing array leaves autoOptionKey unset rather
									// than an empty list.
									bean.autoOptionKey = infos;
								}
							}
							visitingCardDatas.put(str, bean);
						}
					}
					styleBean.visitCardMap = visitingCardDatas;
				}
			}

			if(rootJson.has("variableFg"))
			{
				JSONObject jsonObject = rootJson.getJSONObject("variableFg");
				if(jsonObject != null)
				{
					Iterator<String> it = jsonObject.keys();
					// Maps each key to a list of VariableFgBean, one per array object. Every
					// "image" value gets the path treatment with no "none" check; for example,
					// "none" in style "a/" becomes "a/none".
					HashMap<String, List<VariableFgBean>> variableFgDatas = new HashMap<String, List<VariableFgBean>>();
					Object content, json;
					while(it.hasNext())
					{
						content = it.next();
						String str = (String) content;
						JSONArray jsonArray = jsonObject.getJSONArray(str);
						if(jsonArray != null)
						{
							List<VariableFgBean> lists = new ArrayList<VariableFgBean>();
							for(int i = 0; i < jsonArray.length(); i++)
							{
								json = jsonArray.getJSONObject(i);
								if(json != null)
								{
									VariableFgBean bean = new VariableFgBean();
									if(((JSONObject) json).has("image"))
									{
										String temp = ((JSONObject) json).getString("image");
										if(previews.getIsAssert())
										{
											temp = previews.getStyleJsonPath() + temp;
										}
										else
										{
											//style.png             ->      style.img
											temp = ParseJsonUtils.changeImgFileType(temp);
											temp = previews.getStyleJsonPath() + temp;
										}
										bean.filePath = temp;
									}
									if(((JSONObject) json).has("rect"))
									{
										String temp = ((JSONObject) json).getString("rect");
										if(temp != null)
										{
											bean.rect = temp;
										}
										else
										{
											bean.rect = "";
										}
									}
									lists.add(bean);
								}
							}
							variableFgDatas.put(str, lists);
						}
					}
					styleBean.variableFgMap = variableFgDatas;
				}
			}

			if(rootJson.has("sizeRatio"))
			{
				JSONObject jsonObject = rootJson.getJSONObject("sizeRatio");
				if(jsonObject != null)
				{
					// Copies the sizeRatio object as a flat map of strings.
					HashMap<String, String> sizeRatio = new HashMap<String, String>();
					Iterator<String> it = jsonObject.keys();
					while(it.hasNext())
					{
						String str = it.next();
						sizeRatio.put(str, jsonObject.getString(str));
					}
					styleBean.sizeRatio = sizeRatio;
				}
			}

			if(rootJson.has("point"))
			{
				// Maps each point key to its array, with every element read as a string.
				HashMap<String, List<String>> point = new HashMap<String, List<String>>();
				if(rootJson.has("point"))
				{
					JSONObject jsonObject = rootJson.getJSONObject("point");
					if(jsonObject != null)
					{
						Iterator<String> it = jsonObject.keys();
						while(it.hasNext())
						{
							String key = it.next();
							JSONArray array = jsonObject.getJSONArray(key);
							List<String> list = new ArrayList<String>();
							for(int i = 0; i < array.length(); i++)
							{
								list.add(array.getString(i));
							}
							point.put(key, list);
						}
						styleBean.point = point;
					}
				}
			}

			if(rootJson.has("userHeader"))
			{
				JSONObject jsonObject = rootJson.getJSONObject("userHeader");
				if(jsonObject != null)
				{
					// The header point map and the name text map stay null when their keys are
					// missing.
					UserHeader userHeader = new UserHeader();
					if(jsonObject.has("point"))
					{
						JSONObject headerPoint = jsonObject.getJSONObject("point");
						HashMap<String, String> userHeaderPointMap = null;
						if(headerPoint != null)
						{
							userHeaderPointMap = new HashMap<String, String>();
							Iterator<String> it = headerPoint.keys();
							while(it.hasNext())
							{
								String str = it.next();
								userHeaderPointMap.put(str, headerPoint.getString(str));
							}
						}
						userHeader.headerPoint = userHeaderPointMap;
					}

					if(jsonObject.has("nameTextDic"))
					{
						// The name map is built only when the value is a JSON object. Any other
						// value, such as a string, leaves nameTextDic null.
						Object json = jsonObject.get("nameTextDic");
						JSONObject nameTextDic = null;
						if(json instanceof JSONObject)
						{
							nameTextDic = (JSONObject) json;
						}

						HashMap<String, UserFonts> nameTextDicMap = null;
						if(nameTextDic != null && !nameTextDic.equals("none"))
						{
							nameTextDicMap = new HashMap<String, UserFonts>();
							Iterator<String> it = nameTextDic.keys();
							while(it.hasNext())
							{
								String str = it.next();
								// Every entry must itself be an object. Only the listed font
								// properties are copied, as strings, and absent ones stay unset.
								JSONObject json2 = nameTextDic.getJSONObject(str);
								UserFonts font = new UserFonts();
								if(json2.has("LayoutWidth"))
								{
									font.LayoutWidth = json2.getString("LayoutWidth");
								}
								if(json2.has("Font"))
								{
									font.Font = json2.getString("Font");
								}
								if(json2.has("LayoutHeight"))
								{
									font.LayoutHeight = json2.getString("LayoutHeight");
								}
								if(json2.has("linespace"))
								{
									font.linespace = json2.getString("linespace");
								}
								if(json2.has("FontColor"))
								{
									font.FontColor = json2.getString("FontColor");
								}
								if(json2.has("MaxFontSize"))
								{
									font.MaxFontSize = json2.getString("MaxFontSize");
								}
								if(json2.has("alignment"))
								{
									font.alignment = json2.getString("alignment");
								}
								if(json2.has("MinFontSize"))
								{
									font.MinFontSize = json2.getString("MinFontSize");
								}
								if(json2.has("autoStr"))
								{
									font.autoStr = json2.getString("autoStr");
								}
								if(json2.has("maxHeight"))
								{
									font.maxHeight = json2.getString("maxHeight");
								}
								if(json2.has("Frame"))
								{
									font.Frame = json2.getString("Frame");
								}
								if(json2.has("topLineDistance"))
								{
									font.topLineDistance = json2.getString("topLineDistance");
								}
								if(json2.has("leftLineDistance"))
								{
									font.leftLineDistance = json2.getString("leftLineDistance");
								}
								nameTextDicMap.put(str, font);
							}
						}
						userHeader.nameTextDic = nameTextDicMap;
					}
					styleBean.userHeader = userHeader;
				}
			}
			if(rootJson.has("imageEffect"))
			{
				// The "imageEffect" value is stored under the field name imgEff.
				styleBean.imgEff = rootJson.getString("imageEffect");
			}
			if(rootJson.has("maskFgPic"))
			{
				HashMap<String, String> fgpic = new HashMap<String, String>();
				if(rootJson.has("maskFgPic"))
				{
					JSONObject jsonObject = rootJson.getJSONObject("maskFgPic");
					if(jsonObject != null)
					{
						Iterator<String> it = jsonObject.keys();
						while(it.hasNext())
						{
							String key = it.next();
							String value = jsonObject.getString(key);
							// Empty values and "none" in any letter case are stored unchanged.
							// Other values are renamed and prefixed like fgpic entries.
							if(!TextUtils.isEmpty(value) && (TextUtils.isEmpty(value) || !value.equalsIgnoreCase("none")))
							{
								if(previews.getIsAssert())
								{
									value = previews.getStyleJsonPath() + value;
								}
								else
								{
									//style.png             ->      style.img
									value = ParseJsonUtils.changeImgFileType(value);
									value = previews.getStyleJsonPath() + value;
								}
							}
							fgpic.put(key, value);
						}
						styleBean.maskFgPic = fgpic;
					}
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		// Returned even after a caught JSONException, so a non-null result can still be only
		// partly filled.
		return styleBean;
	}

	//类型转换(扩展名改为.img)
	public static String changeImgFileType(String name)
	{
		// Replaces everything after the last dot with "img": "style.png" gives "style.img", and
		// "bg.jpeg" gives "bg.img". A name with no dot, such as "none", or a null name is returned
		// unchanged.
		if(name != null)
		{
			int index = name.lastIndexOf(".");
			if(index != -1)
			{
				return name.substring(0, index) + ".img";
			}
		}
		return name;
	}
}
