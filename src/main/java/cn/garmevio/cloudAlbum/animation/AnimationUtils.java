/*
 * Declares no fields or methods; it is an empty public class.
 */
package cn.garmevio.cloudAlbum.animation;

public class AnimationUtils {
}
