/*
 * Holds the package name that the store link is built from.
 */
package cn.garmevio.dlg;

public class DlgFactory
{
	static public String appPackageName = null;
}
