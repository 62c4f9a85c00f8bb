/*
 * Base class for batch listeners; every hook is a no-op until a subclass overrides it.
 */
package cn.garmevio.http.download;

public abstract class MultiHttpCallBack
{
    public int status=-1;
	public void onProgress(long count, long current) {

	}
	public void onSuccess(String id) {
		
	}
	public void onTaskFailed(String id,int successCount,int failedCount){
    }
}
