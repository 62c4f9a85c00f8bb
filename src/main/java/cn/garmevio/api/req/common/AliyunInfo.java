/*
 * Holds the object-storage access settings from a JSON response: credentials, bucket, endpoints,
 * expiry and file names.
 */
package cn.garmevio.api.req.common;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AliyunInfo extends BaseRespInfo {
	@SerializedName("access_key_id")
	private String accessKeyId;
	@SerializedName("access_key_secret")
	private String accessKeySecret;
	@SerializedName("security_token")
	private String securityToken;
	@SerializedName("bucket_name")
	private String bucketName;
	/**
	 * Kept as a String, so any numeric expiry the server sends arrives as text.
	 */
	@SerializedName("expire_in")
	private String expireIn;
	@SerializedName("endpoint")
	private String endPoint;
	@SerializedName("img_endpoint")
	private String imgEndPoint;
	/**
	 * Parallel lists from the response; each prints through List.toString in toString.
	 */
	@SerializedName("file_base_name_arr")
	private List<String> fileBaseNameList;
	@SerializedName("file_base_name_url_arr")
	private List<String> fileBaseNameUrlList;

	@Override
	public String toString() {
		// Includes every field, credentials among them, in declaration order.
		return "AliyunInfo{" +
				"accessKeyId='" + accessKeyId + '\'' +
				", accessKeySecret='" + accessKeySecret + '\'' +
				", securityToken='" + securityToken + '\'' +
				", bucketName='" + bucketName + '\'' +
				", expireIn='" + expireIn + '\'' +
				", endPoint='" + endPoint + '\'' +
				", imgEndPoint='" + imgEndPoint + '\'' +
				", fileBaseNameList=" + fileBaseNameList +
				", fileBaseNameUrlList=" + fileBaseNameUrlList +
				'}';
	}
}
