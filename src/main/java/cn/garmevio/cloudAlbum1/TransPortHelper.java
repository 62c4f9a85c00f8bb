/*
 * Holds one global, mutable on/off flag that stays true until some code changes it.
 */
package cn.garmevio.cloudAlbum1;

public class TransPortHelper {
    public static boolean enabled = true;
}
