/*
 * Serializable record of one download: identity, URL, target path, progress, state and unzip
 * options, plus the HttpConnect doing the work and the callbacks meant for it. setHttp swaps in a
 * connection and forwards every registered callback to it; cancel empties the callback list and
 * stops the current connection.
 */
package cn.garmevio.http.download;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadTask implements Serializable {
	//下载任务的唯一标识
	private Long uuid;
	public String id = "";
	public String type = "";
	private String downloadUrl;
	private String downloadFilePath;

	private Long progressCount = 0l;
	private Long currentProgress = 0l;

	private Integer downloadState = 0;
	private HttpConnect downHttp;

	private boolean isUnZip = false;
	private String unZipPath = null;

	private List<HttpCallBack> httpCallBacks = new ArrayList<HttpCallBack>();

	private HashMap<Integer, Object> unZipFilter = null;

	/**
	 * Emptying the list stops later setHttp calls from forwarding these callbacks; callbacks
	 * already handed to the connection are not removed here.
	 */
	public void cancel() {
		// 清除所有回调
		if (this.httpCallBacks != null) {
			this.httpCallBacks.clear();
		}
		if (this.downHttp != null) {
			this.downHttp.cancel();
		}
	}

	public HashMap<Integer, Object> getUnZipFilter() {
		return unZipFilter;
	}

	public boolean isUnZip() {
		return isUnZip;
	}

	public String getUnZipPath() {
		return unZipPath;
	}

	public Long getUuid() {
		return uuid;
	}

	public void setUuid(Long uuid) {
		this.uuid = uuid;
	}

	public String getId() {
		return id;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	public void setProgressCount(Long progressCount) {
		this.progressCount = progressCount;
	}

	public void setCurrentProgress(Long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public Integer getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(Integer downloadState) {
		this.downloadState = downloadState;
	}

	/**
	 * Any previous connection is cancelled and dropped first, so the task never holds two live
	 * connections; passing null just stops the old one. Each callback goes through
	 * HttpConnect.setCallBack, which does nothing until that connection has a loader, that is,
	 * after its first download call.
	 */
	public void setHttp(HttpConnect http) {
		if (this.downHttp != null) {
			this.downHttp.cancel();
			this.downHttp = null;
		}
		this.downHttp = http;
		if (this.downHttp != null) {
			if (this.httpCallBacks != null && this.httpCallBacks.size() > 0) {
				HttpCallBack c = null;
				for (int i = 0; i < this.httpCallBacks.size(); i++) {
					c = this.httpCallBacks.get(i);
					this.downHttp.setCallBack(c);
				}
			}

		}
	}

	@Override
	public String toString() {
		return "DownLoadTask [uuid=" + uuid + ", id=" + id + ",type=" + type + ",downloadUrl=" + downloadUrl + ",downloadFilePath=" + downloadFilePath + ",downloadState=" + downloadState + ",progressCount" + progressCount + ",currentProgress=" + currentProgress + "]";
	}
}
