/*
 * Receives the hide outcome: onConfirm when confirmed, otherwise onCancel.
 */
package cn.garmevio.cloudStorage;

public interface UploadFailAlertDialog$Listener {
	void onConfirm();
	void onCancel();
}
