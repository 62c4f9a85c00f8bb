package cn.garmevio.cloudStorage;

/**
 * Called once the hide animation ends; onConfirm only after the confirm button.
 */
public interface ProgressAlertDialog$Listener {
	void onConfirm();

	void onCancel();
}
