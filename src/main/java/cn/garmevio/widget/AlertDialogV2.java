package cn.garmevio.widget;

/**
 * The dialog field is passed to button callbacks as the dialog instance.
 */
public class AlertDialogV2 extends AlertDialogV1
{
	private static final String className = AlertDialogV2.class.getName();

	AlertDialogV2 dialog;
}
