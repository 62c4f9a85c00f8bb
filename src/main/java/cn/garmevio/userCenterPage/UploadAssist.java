/*
 * Requests temporary upload credentials from the server configured in APIConfig and supplies them
 * to the AbsAliyunBase base class as an OSSFederationToken. requestToken saves the user id and
 * token it is given, then posts them with the avatar key through LoginUtils.sendRequest and maps
 * the response into a TokenInfo. getFederationToken2 calls requestToken again with the saved
 * values, so requestToken has to run first or the request goes out with null credentials.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.login.LoginUtils;
import cn.garmevio.settingPage.PhoneTools;
import cn.garmevio.storage.AbsAliyunBase;
import cn.garmevio.utils.Utils;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadAssist extends AbsAliyunBase {
	private Context context;
	private String userId;
	private String accessToken;
	private String avatarKey;

	/**
	 * Initialises the global APIConfig on every construction, with the app version and the "beta"
	 * environment, before any request is made.
	 */
	public UploadAssist(Context context){
		this.context=context;
		// 配置apiManage环境
		APIConfig.init(context, Utils.getAppVersion(context), "beta");
	}

	private String getApiHost() {
		return APIConfig.getInstance().getOssTokenUrl();
	}

	private String getDeviceId() {
		return PhoneTools.getUid(context);
	}

	private String getAppKey() {
		return "your_app_id";
	}

	/**
	 * Rejects a null or empty key by throwing NullPointerException, which leaves any earlier key
	 * in place.
	 */
	public void setAvatarKey(String avatarKey) throws Exception {
		if(TextUtils.isEmpty(avatarKey)){
			throw new NullPointerException();
		}
		this.avatarKey = avatarKey;
	}

	private String getAvatarKey() {
		return avatarKey;
	}

	/**
	 * Returns null unless the reply parses, has code 200 and contains data.ret_data; missing
	 * optional fields leave the matching TokenInfo fields null.
	 */
	public TokenInfo requestToken(String userId,String token){
		this.userId=userId;
		this.accessToken=token;
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("user_id",userId);
			jsonObject.put("access_token",token);
			// Asks for a single file name, so the arrays in the reply are expected to have one
			// entry.
			jsonObject.put("file_base_name_count",1);
			jsonObject.put("b_beauty_avatar",getAvatarKey());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		String host=getApiHost();
		String deviceId=getDeviceId();
		String appKey=getAppKey();
		// Runs on the calling thread and blocks until sendRequest returns.
		String ret= LoginUtils.sendRequest(host,deviceId,appKey,jsonObject);
		try {
			JSONObject retJson=new JSONObject(ret);

			if(retJson.getInt("code") == 200 && retJson.has("data")){
				retJson=retJson.getJSONObject("data");
                if(retJson.has("ret_data")){
	                retJson=retJson.getJSONObject("ret_data");
	                TokenInfo authToken=new TokenInfo();
	                // An error while reading fields is caught here, so the TokenInfo is still
	                // returned with whatever fields were set before the error.
	                try {
		                if(retJson.has("access_key_id")){
			                authToken.setAccessKeyId(retJson.getString("access_key_id"));
		                }
		                if(retJson.has("access_key_secret")){
			                authToken.setAccessKeySecret(retJson.getString("access_key_secret"));
		                }
		                if(retJson.has("security_token")){
			                authToken.setSecurityToken(retJson.getString("security_token"));
		                }
		                if(retJson.has("expire_in")){
			                authToken.setExpireIn(retJson.getString("expire_in"));
		                }
		                if(retJson.has("bucket_name")){
			                authToken.setBucketName(retJson.getString("bucket_name"));
		                }
		                if(retJson.has("endpoint")){
			                authToken.setEndpoint(retJson.getString("endpoint"));
		                }
		                if(retJson.has("file_base_name_arr")){
			                JSONArray jsonArray=retJson.getJSONArray("file_base_name_arr");
			                String[] mKeys = new String[jsonArray.length()];
						    for (int i = 0; i < jsonArray.length(); i++) {
							    mKeys[i] = jsonArray.getString(i);
							    System.out.println("OnComplete info.m_keys["+ i + "] = " + mKeys[i]);
						    }
				            authToken.setFileBaseNames(mKeys);
				        }
		                if(retJson.has("file_base_name_url_arr")){
			                JSONArray jsonArray=retJson.getJSONArray("file_base_name_url_arr");
			                String[] mKeys = new String[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								mKeys[i] = jsonArray.getString(i);
								System.out.println("OnComplete info.m_keys["+ i + "] = " + mKeys[i]);
							}
			                authToken.setFileBaseNameUrls(mKeys);
			            }
	                } catch (Throwable throwable) {
		                throwable.printStackTrace();
	                }
				    return authToken;
                }
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return null;
	}

	@Override
	protected OSSFederationToken getFederationToken2() {
		TokenInfo authToken=requestToken(userId,accessToken);
		return authToken != null ? new OSSFederationToken(authToken.getAccessKeyId(), authToken.getAccessKeySecret(), authToken.getSecurityToken(), authToken.getExpireIn()) : null;
	}
}
