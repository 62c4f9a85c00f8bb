/*
 * Parses the portfolio list response into PortfolioInfo objects ordered by the calendar day of
 * updateTime, and serializes such a list back to a JSON array. parseResponse checks the outer code
 * and the inner ret_code and passes the ret_data array to parsePortfolioList. That method also
 * accepts the string portfoliosToJson produces, so a stored list comes back through the same
 * filtering and sort. The sort keys come from dateKey.
 */
package cn.garmevio.apiManage.Portfolio.entity;

import android.text.TextUtils;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b> 获取作品集信息的实体 </b>
 *
 */
public class GetPortfolioInfo extends BaseResponseInfo
{
	/**
	 * Empty by default; only a successful parse replaces it.
	 */
	public List<PortfolioInfo> portfolios = new ArrayList<>();

	public static String portfoliosToJson(List<PortfolioInfo> list) {
		String json = null;
		// A null list gives null, and an empty list gives "[]"; null items are skipped.
		if (list != null) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				PortfolioInfo info = list.get(i);
				if (info != null) {
					JSONObject jsonObject = new JSONObject();
					try {
						// Empty or null strings are omitted rather than written, so on parsing
						// back those keys stay absent and the fields keep PortfolioInfo's
						// initializers.
						if (!TextUtils.isEmpty(info.portfolioId)) {
							jsonObject.put("portfolio_id", info.portfolioId);
						}
						if (!TextUtils.isEmpty(info.userId)) {
							jsonObject.put("user_id", info.userId);
						}
						if (!TextUtils.isEmpty(info.portfolioUrl)) {
							jsonObject.put("portfolio_url", info.portfolioUrl);
						}
						if (!TextUtils.isEmpty(info.portfolioUrlNoCdn)) {
							jsonObject.put("portfolio_url_nocdn", info.portfolioUrlNoCdn);
						}
						if (!TextUtils.isEmpty(info.portfolioName)) {
							jsonObject.put("portfolio_name", info.portfolioName);
						}
						if (!TextUtils.isEmpty(info.coverImgUrl)) {
							jsonObject.put("cover_img_url", info.coverImgUrl);
						}
						if (!TextUtils.isEmpty(info.catId)) {
							jsonObject.put("cat_id", info.catId);
						}
						if (!TextUtils.isEmpty(info.catName)) {
							jsonObject.put("cat_name", info.catName);
						}
						if (!TextUtils.isEmpty(info.addTime)) {
							jsonObject.put("add_time", info.addTime);
						}
						// isApply is always written, under the camel-case key that
						// parsePortfolioList accepts when is_apply is absent.
						jsonObject.put("isApply", info.isApply);
						if (!TextUtils.isEmpty(info.updateTime)) {
							jsonObject.put("update_time", info.updateTime);
						}
						// -1 marks an unset value and is omitted; any other value is written.
						if (info.isPrivate != -1) {
							jsonObject.put("is_private", info.isPrivate);
						}
						if (!TextUtils.isEmpty(info.sourcePortfolioUrl)) {
							jsonObject.put("source_portfolio_url", info.sourcePortfolioUrl);
						}
						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			json = jsonArray.toString();
		}
		return json;
	}

	/**
	 * <p>  解析作品集列表接口请求下来的数据 </p>
	 *
	 * @param json 从网络获取到的json数据
	 */
	public static GetPortfolioInfo parseResponse(String json) {
		// Returns null on any exception. It also returns null when code is 200 but ret_code is
		// nonzero, ret_data is missing or the list parse fails. Any other code yields an object
		// with only mCode set.
		GetPortfolioInfo result = null;
		GetPortfolioInfo info = null;
		try {
			JSONObject root = new JSONObject(json);
			int code = root.getInt("code");
			if (code == 200) {
				JSONObject data = root.getJSONObject("data");
				result = new GetPortfolioInfo();
				int retCode = data.getInt("ret_code");
				info = result;
				info.mCode = retCode;
				info.mMsg = data.getString("ret_msg");
				info.mNotice = data.getString("ret_notice");
				if (0 == retCode && data.has("ret_data")) {
					// ret_data is an array here; an object or any other value throws, and the
					// method returns null.
					JSONArray jsonArray = data.getJSONArray("ret_data");
					List<PortfolioInfo> portfolios = parsePortfolioList(jsonArray);
					if (portfolios != null) {
						result.portfolios = portfolios;
					} else {
						result = null;
					}
				} else {
					result = null;
				}
			} else {
				result = new GetPortfolioInfo();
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
	 * Accepts a JSON array string or a JSONArray. Null returns at once, and any other type yields
	 * null.
	 */
	public static List<PortfolioInfo> parsePortfolioList(Object obj) {
		List<PortfolioInfo> portfolios = null;
		try {
			JSONArray jsonArray = null;
			if (obj == null && !(obj instanceof String) && !(obj instanceof JSONArray)) {
				return null;
			}
			if (obj instanceof String) {
				jsonArray = new JSONArray((String) obj);
			} else if (obj instanceof JSONArray) {
				jsonArray = (JSONArray) obj;
			}
			if (jsonArray != null) {
				portfolios = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					// A non-object element throws, and the catch below returns null for the whole
					// list.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					PortfolioInfo portfolioInfo = new PortfolioInfo();
					if (jsonObject.has("portfolio_id")) {
						portfolioInfo.portfolioId = jsonObject.getString("portfolio_id");
					}
					if (jsonObject.has("user_id")) {
						portfolioInfo.userId = jsonObject.getString("user_id");
					}
					if (jsonObject.has("portfolio_name")) {
						portfolioInfo.portfolioName = jsonObject.getString("portfolio_name");
					}
					if (jsonObject.has("cat_id")) {
						portfolioInfo.catId = jsonObject.getString("cat_id");
					}
					if (jsonObject.has("cover_img_url")) {
						portfolioInfo.coverImgUrl = jsonObject.getString("cover_img_url");
					}
					if (jsonObject.has("portfolio_url")) {
						portfolioInfo.portfolioUrl = jsonObject.getString("portfolio_url");
					}
					if (jsonObject.has("portfolio_url_nocdn")) {
						portfolioInfo.portfolioUrlNoCdn = jsonObject.getString("portfolio_url_nocdn");
					}
					if (jsonObject.has("add_time")) {
						portfolioInfo.addTime = jsonObject.getString("add_time");
					}
					// is_apply wins over isApply; a value that cannot be read as an int throws and
					// voids the list.
					if (jsonObject.has("is_apply")) {
						portfolioInfo.isApply = jsonObject.getInt("is_apply");
					} else if (jsonObject.has("isApply")) {
						portfolioInfo.isApply = jsonObject.getInt("isApply");
					}
					if (jsonObject.has("hit_count")) {
						portfolioInfo.hitCount = jsonObject.getString("hit_count");
					}
					if (jsonObject.has("update_time")) {
						portfolioInfo.updateTime = jsonObject.getString("update_time");
					}
					if (jsonObject.has("is_private")) {
						portfolioInfo.isPrivate = jsonObject.getInt("is_private");
					}
					if (jsonObject.has("source_portfolio_url")) {
						portfolioInfo.sourcePortfolioUrl = jsonObject.getString("source_portfolio_url");
					}
					// Entries lacking a portfolio URL or cover image are skipped; other empty
					// fields are allowed.
					if (TextUtils.isEmpty(portfolioInfo.portfolioUrl) ||  TextUtils.isEmpty(portfolioInfo.coverImgUrl)) {
						continue;
					}
					portfolios.add(portfolioInfo);
				}
				// The sort is ascending, so the oldest day comes first and entries with unusable
				// dates lead. Collections.sort is stable, so entries from the same day keep their
				// server order.
				Collections.sort(portfolios, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return compareByDate((PortfolioInfo) o1, (PortfolioInfo) o2);
					}

					// 按更新时间的年月日(yyyyMMdd)比较
					public int compareByDate(PortfolioInfo p1, PortfolioInfo p2) {
						// updateTime is expected in yyyy-MM-dd form; the
						// separators at positions 4 and 7 are skipped. Example: "1234-56-78 ..."
						// becomes 12345678, which fits in an int. A missing, shorter or non-numeric
						// value sorts before all others.
						return Integer.compare(dateKey(p1.updateTime), dateKey(p2.updateTime));
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
			portfolios = null;
		}
		return portfolios;
	}

	/**
	 * Integer.MIN_VALUE lies below any parsed date, and two unusable values compare equal.
	 */
	private static int dateKey(String updateTime) {
		if (updateTime == null || updateTime.length() < 10) {
			return Integer.MIN_VALUE;
		}
		try {
			// Only the first ten characters are read, so the time of day is ignored and two
			// updates on the same day tie.
			return Integer.parseInt(updateTime.substring(0, 4) + updateTime.substring(5, 7) + updateTime.substring(8, 10));
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}
}
