/*
 * Empty interface with no constants or methods declared yet.
 */
package cn.garmevio.api.req.cloudalbum;

public interface CloudAlbumUri {
}
