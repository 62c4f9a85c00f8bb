/*
 * Wraps the folder list Gson reads from "ret_data" and gives it a readable text form.
 */
package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FolderInfos extends BaseRespInfo {
	@SerializedName("ret_data")
	private List<FolderInfo> folders;

	@Override
	public String toString() {
		// Each folder's text is followed by a slash, so folders A and B give "/A/B/" and an empty
		// list gives "/".
		String str = "/";
		for (FolderInfo data : folders) {
			str += (data.toString() + "/");
		}
		return "FolderInfos{" + str + "}";
	}
}
