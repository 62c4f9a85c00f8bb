/*
 * Holds only a tag string and an empty nested listener interface.
 */
package cn.garmevio.download;

public class NewThemeData{
    private static String TAG="NewThemeData";

    public interface DownListener{
	}
}
