/*
 * Parses the square-category response into a map whose keys are "square" and "publish", each
 * holding CategoryInfo entries de-duplicated by catId, and writes such a map back to a JSON
 * object. parseResponse checks the outer code and the inner ret_code and passes ret_data as text
 * to parseCategoryMap. categoryMapToJson writes counts and times as strings, which
 * parseCategoryMap reads with getString and then parses, so a stored map can be rebuilt for those
 * two keys.
 */
package cn.garmevio.apiManage.Portfolio.entity;

import android.text.TextUtils;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>  作品集广场分类信息实体 </b>
 *
 */
public class GetSquareCategoryInfo extends BaseResponseInfo
{
	/**
	 * Empty by default; only a successful parse replaces it.
	 */
	public HashMap<String, List<CategoryInfo>> categoryMap = new HashMap<>();

	/// <p>  将分类数据拼装成固定格式的json串 </p>
	public static String categoryMapToJson(HashMap<String, List<CategoryInfo>> data) {
		String json = null;
		if (data != null) {
			Iterator<Map.Entry<String, List<CategoryInfo>>> iter = data.entrySet().iterator();
			JSONObject jsonRoot = new JSONObject();
			while (iter.hasNext()) {
				Map.Entry<String, List<CategoryInfo>> entry = iter.next();
				String key = entry.getKey();
				List<CategoryInfo> value = entry.getValue();
				// Entries with an empty key or a null list are left out entirely. Any other key is
				// written, though parseCategoryMap reads back only square and publish.
				if (TextUtils.isEmpty(key) || value == null) {
					continue;
				}
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < value.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					CategoryInfo categoryInfo = value.get(i);
					if (categoryInfo != null) {
						try {
							jsonObject.put("cat_id", categoryInfo.catId);
							jsonObject.put("cat_name", categoryInfo.catName);
							jsonObject.put("art_count", "" + categoryInfo.artCount);
							jsonObject.put("add_time", "" + categoryInfo.addTime);
							jsonObject.put("update_time", "" + categoryInfo.updateTime);
							// A JSONException here drops just this category, without logging.
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
						}
					}
				}
				try {
					// The key is written even for an empty list.
					jsonRoot.put(key, jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			json = jsonRoot.toString();
		}
		return json;
	}

	/// <p>  将网络请求得到的数据解析成实体类 </p>
	public static GetSquareCategoryInfo parseResponse(String json) {
		// Returns null on any exception. It also returns null when code is 200 but ret_code is
		// nonzero, ret_data is missing or parseCategoryMap returns null. Any other code yields an
		// object with only mCode set.
		GetSquareCategoryInfo result = null;
		GetSquareCategoryInfo info = null;
		try {
			JSONObject root = new JSONObject(json);
			int code = root.getInt("code");
			if (code == 200) {
				JSONObject data = root.getJSONObject("data");
				result = new GetSquareCategoryInfo();
				int retCode = data.getInt("ret_code");
				info = result;
				info.mCode = retCode;
				info.mMsg = data.getString("ret_msg");
				info.mNotice = data.getString("ret_notice");
				if (0 == retCode && data.has("ret_data")) {
					// getString hands ret_data over as text so that parseCategoryMap can take a
					// string.
					String resData = data.getString("ret_data");
					HashMap<String, List<CategoryInfo>> categoryMap = parseCategoryMap(resData);
					if (categoryMap != null) {
						result.categoryMap = categoryMap;
					} else {
						result = null;
					}
				} else {
					result = null;
				}
			} else {
				result = new GetSquareCategoryInfo();
				info = result;
				info.mCode = code;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static HashMap<String, List<CategoryInfo>> parseCategoryMap(String data) {
		// Returns null when data cannot be parsed as a JSON object. A later JSONException does not
		// reset the map, so the caller gets whatever was stored so far: a valid square with a
		// malformed publish yields a map holding only square.
		HashMap<String, List<CategoryInfo>> categoryMap = null;
		try {
			JSONObject jsonRoot = new JSONObject(data);
			if (jsonRoot != null) {
				categoryMap = new HashMap<>();
				if (jsonRoot.has("square")) {
					// square is optional; when it is present but not an array, this throws and the
					// map stays empty.
					JSONArray jsonArray = jsonRoot.getJSONArray("square");
					List<CategoryInfo> categoryInfoList = new ArrayList<>();
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject != null) {
								CategoryInfo info = new CategoryInfo();
								if (jsonObject.has("cat_id")) {
									info.catId = jsonObject.getString("cat_id");
								}
								if (jsonObject.has("cat_name")) {
									info.catName = jsonObject.getString("cat_name");
								}
								if (jsonObject.has("art_count")) {
									// A non-numeric art_count is logged and leaves artCount at 0,
									// and parsing carries on.
									String countStr = jsonObject.getString("art_count");
									try {
										info.artCount = Integer.parseInt(countStr);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								if (jsonObject.has("add_time")) {
									String addTimeStr = jsonObject.getString("add_time");
									try {
										info.addTime = Long.parseLong(addTimeStr);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								if (jsonObject.has("update_time")) {
									String updateTimeStr = jsonObject.getString("update_time");
									try {
										info.updateTime = Long.parseLong(updateTimeStr);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								// Entries with no cat_id are dropped. A repeated cat_id keeps only
								// its first occurrence, because contains uses CategoryInfo.equals.
								if (!TextUtils.isEmpty(info.catId) && !categoryInfoList.contains(info)) {
									categoryInfoList.add(info);
								}
							}
						}
					}
					// square is stored even when its array held no usable entries.
					categoryMap.put("square", categoryInfoList);
				}

				// publish repeats the square steps on its own list, so one category can appear
				// under both keys.
				if (jsonRoot.has("publish")) {
					JSONArray jsonArray = jsonRoot.getJSONArray("publish");
					List<CategoryInfo> categoryInfoList = new ArrayList<>();
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							if (jsonObject != null) {
								CategoryInfo info = new CategoryInfo();
								if (jsonObject.has("cat_id")) {
									info.catId = jsonObject.getString("cat_id");
								}
								if (jsonObject.has("cat_name")) {
									info.catName = jsonObject.getString("cat_name");
								}
								if (jsonObject.has("art_count")) {
									String countStr = jsonObject.getString("art_count");
									try {
										info.artCount = Integer.parseInt(countStr);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								if (jsonObject.has("add_time")) {
									String addTimeStr = jsonObject.getString("add_time");
									try {
										info.addTime = Long.parseLong(addTimeStr);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								if (jsonObject.has("update_time")) {
									String updateTimeStr = jsonObject.getString("update_time");
									try {
										info.updateTime = Long.parseLong(updateTimeStr);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}

								if (!TextUtils.isEmpty(info.catId) && !categoryInfoList.contains(info)) {
									categoryInfoList.add(info);
								}
							}
						}
					}
					categoryMap.put("publish", categoryInfoList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return categoryMap;
	}
}
