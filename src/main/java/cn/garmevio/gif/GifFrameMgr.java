/*
 * Adds an optional photo-frame overlay to the frame data and turns cyclic on by default.
 */
package cn.garmevio.gif;

public class GifFrameMgr extends GifFrameData {
	private GifPhotoFrame photoFrame;
	private int counter = 0;

	public GifFrameMgr() {
		this.setCyclic(true);
	}

	public GifPhotoFrame getPhotoFrame() {
		return this.photoFrame;
	}
}
