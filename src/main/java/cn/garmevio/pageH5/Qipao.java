package cn.garmevio.pageH5;

/**
 * Which tip bubbles ("qipao") of the work editor are showing, pending or already shown.
 */
public class Qipao {
	public static boolean innerPageTipShowing = false;
	public static boolean effectTipPending = false;
	public static boolean effectTipShown = false;
	public static boolean playTipPending = false;
	public static boolean orderTipShowing = false;
	public static boolean orderTipShown = false;
	public static boolean sortEnabled = false;
}
