/*
 * Declares a three-step refresh contract: start a refresh, finish it and reset it.
 */
package cn.garmevio.cloudAlbum1.albumPullToRefresh;

public interface CloudAlbumRefreshInterface
{
	public void startRefresh();

	public void finishRefresh();

	public void resetRefresh();
}
