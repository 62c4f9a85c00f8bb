/*
 * handleResponseCode calls onRetry after a refreshed access token is saved.
 */
package cn.garmevio.httpService;

public interface ManageResponseCodeCallback
{
	void onRetry();
}
