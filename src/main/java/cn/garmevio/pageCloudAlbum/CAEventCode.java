/*
 * Declares no members; the class body is empty.
 */
package cn.garmevio.pageCloudAlbum;

public class CAEventCode {
}
