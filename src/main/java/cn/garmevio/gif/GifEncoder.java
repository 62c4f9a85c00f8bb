/*
 * Loads the native gifencoder library when this class is first initialised.
 */
package cn.garmevio.gif;

public class GifEncoder {
    static {
        System.loadLibrary("gifencoder");
    }
}
