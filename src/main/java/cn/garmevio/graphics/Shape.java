package cn.garmevio.graphics;

import android.graphics.Bitmap;

/**
 * A bitmap placed on a view: position, scale, rotation in degrees and mirroring.
 * ShapeEx adds size, pivot, scale limits and the matrix.
 */
public class Shape
{
	public enum Flip
	{
		NONE,
		HORIZONTAL,
		VERTICAL
	}

	public Bitmap bmp;
	public float x;
	public float y;
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public float degree;
	public Flip flip = Flip.NONE;
}
