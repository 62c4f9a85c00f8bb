/*
 * Wraps the photo list that Gson reads from "ret_data".
 */
package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoInfos extends BaseRespInfo {
	@SerializedName("ret_data")
	private List<PhotoInfo> photos;

	@Override
	public String toString() {
		// Builds a slash-joined text: photos p and q give "/p/q/", and an empty list gives "/".
		String str = "/";
		for (PhotoInfo data : photos) {
			str += (data.toString() + "/");
		}
		return "FolderInfos{" + str + "}";
	}
}
