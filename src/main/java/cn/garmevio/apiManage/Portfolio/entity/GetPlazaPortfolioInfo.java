/*
 * Turns the portfolio plaza response into PLazaInfo lists and moves a category-keyed map of those
 * lists to and from a JSON object. parseResponse checks the outer code and the inner ret_code,
 * then hands ret_data.data_list to parsePlazaList, which drops incomplete entries. mapToJson
 * writes each list under its category id with the same field keys that parsePlazaList reads.
 * parsePlazaMap can therefore rebuild the map from that string, optionally keeping only ids found
 * in a given CategoryInfo list.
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
 * <b>  作品集广场接口返回的信息实体 </b>
 *
 */
public class GetPlazaPortfolioInfo extends BaseResponseInfo
{
	/**
	 * Starts empty, so a result built for a non-200 code still exposes a list rather than null.
	 */
	public List<PLazaInfo> plazaList = new ArrayList<>();

	/**
	 * <p>  将hashMap里面的数据序列化成一个固定格式的json串 </p>
	 *
	 * @param data 作品集列表数据的集合
	 */
	public static String mapToJson(HashMap<String, List<PLazaInfo>> data) {
		String json = null;
		// A null map gives a null string; an empty map gives "{}".
		if (data != null) {
			Iterator<Map.Entry<String, List<PLazaInfo>>> iter = data.entrySet().iterator();
			JSONObject jsonRoot = new JSONObject();
			while (iter.hasNext()) {
				Map.Entry<String, List<PLazaInfo>> entry = iter.next();
				String key = entry.getKey();
				List<PLazaInfo> value = entry.getValue();
				// Entries with an empty key or a null list are left out of the output entirely.
				if (TextUtils.isEmpty(key) || value == null) {
					continue;
				}
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < value.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					PLazaInfo plazaInfo = value.get(i);
					if (plazaInfo != null) {
						try {
							jsonObject.put("portfolio_id", plazaInfo.portfolioId);
							jsonObject.put("user_id", plazaInfo.userId);
							jsonObject.put("cover_img_url", plazaInfo.coverImgUrl);
							jsonObject.put("user_icon", plazaInfo.userIcon);
							jsonObject.put("nickname", plazaInfo.nickname);
							jsonObject.put("portfolio_url", plazaInfo.portfolioUrl);
							jsonObject.put("portfolio_url_nocdn", plazaInfo.portfolioUrlNoCdn);
							jsonObject.put("source_portfolio_url", plazaInfo.sourcePortfolioUrl);
							// Times go out as numbers; parsePlazaList reads them back with
							// getString and Long.parseLong.
							jsonObject.put("update_time", plazaInfo.updateTime);
							jsonObject.put("add_time", plazaInfo.addTime);
							jsonObject.put("is_delete", plazaInfo.isDelete);
							jsonObject.put("portfolio_name", plazaInfo.portfolioName);
							jsonObject.put("cat_name", plazaInfo.catName);
							jsonObject.put("cat_id", plazaInfo.catId);
							jsonObject.put("hit_count", plazaInfo.hitCount);
							jsonObject.put("is_hot", plazaInfo.isHot);
							jsonObject.put("is_apply", plazaInfo.isApply);
							jsonObject.put("check_status", plazaInfo.checkStatus);

							// An item is kept only if its catId equals the map key. Under key "3",
							// items with catId "3" and "5" serialize just the first, and an item
							// with an empty catId is always dropped.
							if (!TextUtils.isEmpty(plazaInfo.catId) && key.equals(plazaInfo.catId)) {
								jsonArray.put(jsonObject);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				try {
					// The key is written even if every item was filtered out, leaving an empty
					// array.
					jsonRoot.put(key, jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			json = jsonRoot.toString();
		}
		return json;
	}

	/**
	 * <p>  解析作品集广场接口请求下来的数据 </p>
	 *
	 * @param json 请求下来的json数据
	 */
	public static GetPlazaPortfolioInfo parseResponse(String json) {
		// Returns null on any exception. It also returns null when code is 200 but ret_code is
		// nonzero, ret_data or data_list is missing, or the list parse fails. Any other code
		// yields an object with only mCode set.
		GetPlazaPortfolioInfo result = null;
		GetPlazaPortfolioInfo info = null;
		try {
			JSONObject root = new JSONObject(json);
			// A missing or non-numeric code throws, and the Throwable catch below turns that into
			// null.
			int code = root.getInt("code");
			if (code == 200) {
				JSONObject data = root.getJSONObject("data");
				result = new GetPlazaPortfolioInfo();
				int retCode = data.getInt("ret_code");
				info = result;
				info.mCode = retCode;
				info.mMsg = data.getString("ret_msg");
				info.mNotice = data.getString("ret_notice");
				if (0 == retCode && data.has("ret_data")) {
					JSONObject content = data.getJSONObject("ret_data");
					if (content.has("data_list")) {
						JSONArray jPlazaArr = content.getJSONArray("data_list");
						// Any JSONException inside the list parse comes back as null and discards
						// the whole response.
						List<PLazaInfo> plazaList = parsePlazaList(jPlazaArr);
						if (plazaList != null) {
							result.plazaList = plazaList;
						} else {
							result = null;
						}
					} else {
						result = null;
					}
				} else {
					result = null;
				}
			} else {
				result = new GetPlazaPortfolioInfo();
				info = result;
				info.mCode = code;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Accepts a JSON array string or a JSONArray. Null returns at once, and any other type leaves
	 * the array null, so the method returns null.
	 */
	public static List<PLazaInfo> parsePlazaList(Object obj) {
		List<PLazaInfo> plazaList = null;
		try {
			if (obj == null && !(obj instanceof String) && !(obj instanceof JSONArray)) {
				return null;
			}
			JSONArray jPlazaArr = null;
			if (obj instanceof String) {
				jPlazaArr = new JSONArray((String) obj);
			} else if (obj instanceof JSONArray) {
				jPlazaArr = (JSONArray) obj;
			}

			if (jPlazaArr != null) {
				plazaList = new ArrayList<>();
				for (int i = 0; i < jPlazaArr.length(); i++) {
					// An element that is not an object throws, and the catch below returns null
					// for the whole list.
					JSONObject jPlazaInfo = jPlazaArr.getJSONObject(i);
					PLazaInfo plazaInfo = new PLazaInfo();
					// Keys absent from an element leave the new PLazaInfo's own defaults in place.
					if (jPlazaInfo.has("portfolio_id")) {
						plazaInfo.portfolioId = jPlazaInfo.getString("portfolio_id");
					}
					if (jPlazaInfo.has("user_id")) {
						plazaInfo.userId = jPlazaInfo.getString("user_id");
					}
					if (jPlazaInfo.has("portfolio_url")) {
						plazaInfo.portfolioUrl = jPlazaInfo.getString("portfolio_url");
					}
					if (jPlazaInfo.has("source_portfolio_url")) {
						plazaInfo.sourcePortfolioUrl = jPlazaInfo.getString("source_portfolio_url");
					}
					if (jPlazaInfo.has("portfolio_url_nocdn")) {
						plazaInfo.portfolioUrlNoCdn = jPlazaInfo.getString("portfolio_url_nocdn");
					}
					if (jPlazaInfo.has("portfolio_name")) {
						plazaInfo.portfolioName = jPlazaInfo.getString("portfolio_name");
					}
					if (jPlazaInfo.has("cover_img_url")) {
						plazaInfo.coverImgUrl = jPlazaInfo.getString("cover_img_url");
					}
					if (jPlazaInfo.has("cat_name")) {
						plazaInfo.catName = jPlazaInfo.getString("cat_name");
					}
					if (jPlazaInfo.has("cat_id")) {
						plazaInfo.catId = jPlazaInfo.getString("cat_id");
					}
					if (jPlazaInfo.has("is_delete")) {
						plazaInfo.isDelete = jPlazaInfo.getString("is_delete");
					}
					if (jPlazaInfo.has("hit_count")) {
						plazaInfo.hitCount = jPlazaInfo.getString("hit_count");
					}
					if (jPlazaInfo.has("is_hot")) {
						plazaInfo.isHot = jPlazaInfo.getString("is_hot");
					}
					if (jPlazaInfo.has("is_apply")) {
						plazaInfo.isApply = jPlazaInfo.getString("is_apply");
					}
					if (jPlazaInfo.has("check_status")) {
						plazaInfo.checkStatus = jPlazaInfo.getString("check_status");
					}
					if (jPlazaInfo.has("add_time")) {
						String add_time = jPlazaInfo.getString("add_time");
						// A non-numeric add_time makes Long.parseLong throw NumberFormatException,
						// which the JSONException catch does not handle, so it leaves this method.
						plazaInfo.addTime = add_time != null ? Long.parseLong(add_time) : 0;
					}
					if (jPlazaInfo.has("update_time")) {
						String update_time = jPlazaInfo.getString("update_time");
						plazaInfo.updateTime = update_time != null ? Long.parseLong(update_time) : 0;
					}
					if (jPlazaInfo.has("nickname")) {
						plazaInfo.nickname = jPlazaInfo.getString("nickname");
					}
					if (jPlazaInfo.has("user_icon")) {
						plazaInfo.userIcon = jPlazaInfo.getString("user_icon");
					}
					// An entry missing any of these five values is skipped, so the list can be
					// shorter than the array, or empty.
					if (TextUtils.isEmpty(plazaInfo.userId)
						|| TextUtils.isEmpty(plazaInfo.portfolioId)
						|| TextUtils.isEmpty(plazaInfo.portfolioUrl)
						|| TextUtils.isEmpty(plazaInfo.sourcePortfolioUrl)
						|| TextUtils.isEmpty(plazaInfo.coverImgUrl)) {
						continue;
					}
					plazaList.add(plazaInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			plazaList = null;
		}
		return plazaList;
	}

	/// <p>  解析按分类id分组保存的作品集广场数据 </p>
	public static HashMap<String, List<PLazaInfo>> parsePlazaMap(String localJson, List<CategoryInfo> categoryInfoList) {
		// Returns null for an empty string or malformed JSON; otherwise returns a map that may be
		// empty.
		HashMap<String, List<PLazaInfo>> result = null;
		if (TextUtils.isEmpty(localJson)) {
			return result;
		}
		try {
			JSONObject root = new JSONObject(localJson);
			if (root != null) {
				result = new HashMap<>();
				Iterator<String> iterator = root.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// getJSONArray throws when a value is not an array, and the catch then
					// discards the whole map.
					JSONArray jPlazaArr = root.getJSONArray(key);
					// Empty arrays add no key at all.
					if (jPlazaArr != null && jPlazaArr.length() > 0) {
						// If this parse fails, the key is still stored, with a null list.
						List<PLazaInfo> plazaList = parsePlazaList(jPlazaArr);
						// With a null or empty category list, every key is kept.
						if (categoryInfoList != null && categoryInfoList.size() > 0) {
							//只保留分类列表中存在的分类
							CategoryInfo temp = new CategoryInfo();
							// A throwaway CategoryInfo holding only the key lets contains match on
							// id: key "7" survives only if some category has catId "7".
							temp.catId = key;
							if (categoryInfoList.contains(temp)) {
								result.put(key, plazaList);
							}
						} else {
							result.put(key, plazaList);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
