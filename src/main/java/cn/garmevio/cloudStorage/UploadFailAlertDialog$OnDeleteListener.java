/*
 * Receives an entry and its list index when its delete is tapped.
 */
package cn.garmevio.cloudStorage;

public interface UploadFailAlertDialog$OnDeleteListener
{
	void onDelete(UploadInfo info, int position);
}
