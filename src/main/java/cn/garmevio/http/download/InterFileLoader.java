/*
 * Loader contract: set an HttpCallBack, start, toggle pause, and cancel.
 */
package cn.garmevio.http.download;

public interface InterFileLoader
{
	public void setCallBack(HttpCallBack callback);
	public void setPaused(boolean paused);
	public boolean isPaused();
	public void start();
	public void cancel();
}
