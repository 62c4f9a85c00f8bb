package cn.garmevio.puzzle;

/**
 * Pairs an image path with a rotation; path starts null and rotation 0.
 */
public class RotationImg
{
	public String path = null;
	public int rotation = 0;
}
