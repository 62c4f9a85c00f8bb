package cn.garmevio.gif;

/** One frame of a GIF: its size and its encoded image bytes. */
public class GifFrame
{
	public int width;
	public int height;
	public byte[] data;
	/** How long the frame shows, in ms. */
	public int duration;
}
