/*
 * Declares a public class that has no fields, methods or behavior.
 */
package cn.garmevio.cloudAlbum1;

public class CAOpenCodeHelper {

}
