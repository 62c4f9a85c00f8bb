/*
 * Holds one photo record from JSON, with every field typed as String. Gson's string handling also
 * accepts JSON numbers, so numeric values such as width arrive as text. There are no getters, so
 * the fields are read only through toString or reflection.
 */
package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

public class PhotoInfo extends BaseRespInfo {
	@SerializedName("photo_id")
	private String photoId;
	@SerializedName("user_id")
	private String userId;
	@SerializedName("photo_url")
	private String photoUrl;
	@SerializedName("photo_volume")
	private String photoVolume;
	private String width;
	private String height;
	@SerializedName("is_public")
	private String isPublic;
	@SerializedName("create_at")
	private String createAt;
	@SerializedName("add_time")
	private String addTime;
	@SerializedName("update_time")
	private String updateTime;
	@SerializedName("big_photo_url")
	private String bigPhotoUrl;
	@SerializedName("cover_img_url")
	private String coverImgUrl;
	@SerializedName("source_photo_url")
	private String sourcePhotoUrl;
	@SerializedName("create_date")
	private String createDate;
	@SerializedName("add_date")
	private String addDate;

	@Override
	public String toString() {
		// Lists every field in declaration order, each in single quotes; a missing value prints as
		// 'null'.
		return "PhotoInfo{" +
				"photoId='" + photoId + '\'' +
				", userId='" + userId + '\'' +
				", photoUrl='" + photoUrl + '\'' +
				", photoVolume='" + photoVolume + '\'' +
				", width='" + width + '\'' +
				", height='" + height + '\'' +
				", isPublic='" + isPublic + '\'' +
				", createAt='" + createAt + '\'' +
				", addTime='" + addTime + '\'' +
				", updateTime='" + updateTime + '\'' +
				", bigPhotoUrl='" + bigPhotoUrl + '\'' +
				", coverImgUrl='" + coverImgUrl + '\'' +
				", sourcePhotoUrl='" + sourcePhotoUrl + '\'' +
				", createDate='" + createDate + '\'' +
				", addDate='" + addDate + '\'' +
				'}';
	}
}
