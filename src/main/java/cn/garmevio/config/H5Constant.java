/*
 * Holds shared, mutable settings for loading the bundled JavaScript asset into web content.
 */
package cn.garmevio.config;

public class H5Constant {

    public static int version = -1;

    public static String jsUrl = "file:///android_asset/h5Floder/pocojs/janeplushx1_4.js";

    public static String baseUrl = "";

    public static boolean jsLoaded = false;

    public static boolean debugMode = false;

}
