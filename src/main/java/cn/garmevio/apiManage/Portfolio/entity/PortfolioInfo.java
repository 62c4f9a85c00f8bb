/*
 * Holds one portfolio, filled by GetPortfolioInfo's list parser or, for a single-portfolio
 * response, by parseResponse below. Unlike the list responses, a code-200 reply with a nonzero
 * ret_code or no ret_data still returns this object. In that case ret_code, message and notice are
 * set, and the portfolio fields stay at their defaults.
 */
package cn.garmevio.apiManage.Portfolio.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * <b> 作品集类的实体类 </b>
 *
 */
public class PortfolioInfo extends BaseResponseInfo
{
	public String portfolioId = "";         // 表示作品集的id
	public String userId = "";           // 作者id
	/**
	 * Fields without an initializer stay null when the source JSON omits them.
	 */
	public String portfolioName;
	public String coverImgUrl;
	public String portfolioUrl;          // 作品集的地址
	public String portfolioUrlNoCdn;    // 作品集的地址（非cdn地址）
	public String sourcePortfolioUrl;    // 作品集的原图地址
	public String catId;
	public String catName;
	public String hitCount;
	public int isPrivate = -1;          // -1表示未设置
	/**
	 * Always serialized by portfoliosToJson, even at 0.
	 */
	public int isApply = 0;

	public String addTime;
	public String updateTime;      // 作品集列表用该字段排序

	public static PortfolioInfo parseResponse(String json) {
		PortfolioInfo result = null;
		PortfolioInfo info = null;
		try {
			JSONObject root = new JSONObject(json);
			int code = root.getInt("code");
			if (code == 200) {
				JSONObject data = root.getJSONObject("data");
				result = new PortfolioInfo();
				int retCode = data.getInt("ret_code");
				info = result;
				info.mCode = retCode;
				info.mMsg = data.getString("ret_msg");
				info.mNotice = data.getString("ret_notice");
				if (0 == retCode && data.has("ret_data")) {
					// Each getString below throws when its key is missing, so a ret_data lacking
					// any of these seven keys makes the method return null.
					JSONObject retData = data.getJSONObject("ret_data");
					//作品集id
					result.portfolioId = retData.getString("portfolio_id");
					//用户id
					result.userId = retData.getString("user_id");
					//作品集名称
					result.portfolioName = retData.getString("portfolio_name");
					//作品集分类的id
					result.catId = retData.getString("cat_id");
					//封面图
					result.coverImgUrl = retData.getString("cover_img_url");
					//作品集的cdn地址
					result.portfolioUrl = retData.getString("portfolio_url");
					//作品集的非cdn地址
					result.portfolioUrlNoCdn = retData.getString("portfolio_url_nocdn");
				}
			} else {
				result = new PortfolioInfo();
				info = result;
				info.mCode = code;
			}
		} catch (Throwable e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
}
