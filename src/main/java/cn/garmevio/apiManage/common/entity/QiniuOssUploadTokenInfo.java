/*
 * Turns the token endpoint's JSON reply into an object. The outer "code" is checked first: only
 * 200 leads into "data", whose ret_code, ret_msg and ret_notice fill the inherited fields, and the
 * four string fields are read from "ret_data" only when ret_code is 0 and each key exists. Any
 * other outer code gives an object holding only that code; any parse failure gives null.
 */
package cn.garmevio.apiManage.common.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class QiniuOssUploadTokenInfo extends BaseResponseInfo
{
	/**
	 * JSON key names read from the "ret_data" object.
	 */
	public static final class QiniuOssUploadTokenEntry
	{
		public static final String UPLOAD_TOKEN = "upload_token";
		public static final String PREFIX = "prefix";
		public static final String URL_PREFIX = "url_prefix";
		public static final String KEY = "key";
	}

	public String uploadToken;
	public String prefix;
	public String urlPrefix;
	public String key;

	public static QiniuOssUploadTokenInfo parseTokenInfo(String jsonStr)
	{
		QiniuOssUploadTokenInfo info = null;
		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			int httpCode = jsonObj.getInt("code");
			// Example: {"code":500} takes the else branch and returns an object with mCode 500 and
			// all four strings null, so mCode can hold either the outer code or ret_code.
			if (httpCode == 200)
			{
				JSONObject dataObj = jsonObj.getJSONObject("data");
				info = new QiniuOssUploadTokenInfo();
				info.mCode = dataObj.getInt("ret_code");
				// ret_msg and ret_notice are required: a missing one throws, and the catch turns
				// the whole result into null.
				info.mMsg = dataObj.getString("ret_msg");
				info.mNotice = dataObj.getString("ret_notice");

				if (info.mCode == 0)
				{
					// Each token field is optional; an absent key leaves that field null rather
					// than failing.
					if (dataObj.has("ret_data"))
					{
						JSONObject dataBody = dataObj.getJSONObject("ret_data");
						if (dataBody.has(QiniuOssUploadTokenInfo.QiniuOssUploadTokenEntry.UPLOAD_TOKEN))
						{
							info.uploadToken = dataBody.getString(QiniuOssUploadTokenInfo.QiniuOssUploadTokenEntry.UPLOAD_TOKEN);
						}
						if (dataBody.has(QiniuOssUploadTokenInfo.QiniuOssUploadTokenEntry.PREFIX))
						{
							info.prefix = dataBody.getString(QiniuOssUploadTokenInfo.QiniuOssUploadTokenEntry.PREFIX);
						}
						if (dataBody.has(QiniuOssUploadTokenInfo.QiniuOssUploadTokenEntry.URL_PREFIX))
						{
							info.urlPrefix = dataBody.getString(QiniuOssUploadTokenInfo.QiniuOssUploadTokenEntry.URL_PREFIX);
						}
						if (dataBody.has(QiniuOssUploadTokenInfo.QiniuOssUploadTokenEntry.KEY))
						{
							info.key = dataBody.getString(QiniuOssUploadTokenInfo.QiniuOssUploadTokenEntry.KEY);
						}
					}
				}
			}
			else
			{
				info = new QiniuOssUploadTokenInfo();
				info.mCode = jsonObj.getInt("code");
			}
		}
		catch (Throwable e)
		{
			// Discards any half-filled object so callers see either a complete parse or null.
			info = null;
			e.printStackTrace();
		}
		return info;
	}
}
