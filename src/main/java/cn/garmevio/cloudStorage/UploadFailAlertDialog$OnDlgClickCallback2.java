package cn.garmevio.cloudStorage;

public interface UploadFailAlertDialog$OnDlgClickCallback2
{
	/**
	 * Called for the back button and for retry with an empty list.
	 */
	void onBack();

	/**
	 * 取消上传
	 *
	 * @param ids 取消的uploadId
	 * @param locals 取消上传的本地文件目录
	 */
	void onDiscard(int[] ids, String[] locals);

	/**
	 * 重试
	 *
	 * @param ids 重试的uploadId
	 * @param remotes 重试的远程文件目录
	 * @param locals 重试的本地文件目录
	 */
	void onRetry(int[] ids, String[] remotes, String[] locals);
}
