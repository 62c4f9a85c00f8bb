/*
 * Holds cloud album request types; for now, only an enum of album categories.
 */
package cn.garmevio.api.req.cloudalbum;

/**
 * 云相册的网络请求
 */
public class CloudAlbumReq {
	/**
	 * Each constant carries a fixed id from 1 to 7, readable only inside CloudAlbumReq.
	 */
	public enum AlbumCategory {
		TRAVEL(1), CATE(2), PARENT_CHILD(3), CHARACTER(4), PET(5), DISPLAY(6), OTHER(7);
		private int category;

		AlbumCategory(int category) {
			this.category = category;
		}
	}

}
