/*
 * Package-private state for the photo in one cell: source image and polygon, crop rectangle,
 * effect index (-1 when unset), offset, scale (starting at 1, floor 0.1), rotation, flip, bitmaps
 * and change flags.
 */
package cn.garmevio.puzzle;

import android.graphics.PointF;
import android.graphics.Rect;

import cn.garmevio.bmp.cache.XqBitmap;

public class PolygonImageInfo
{
	RotationImg image;
	PointF[] points;
	int imageIndex;
	Rect cutRect = null;
	int effectIndex = -1;
	int offsetX = 0;
	int offsetY = 0;
	float minScale = 0.1f;
	int rotation = 0;
	float scale = 1f;
	boolean flipped = false;
	boolean selected = false;
	XqBitmap bitmap;
	XqBitmap maskBitmap;
	int originWidth;
	int originHeight;
	int state;
	boolean changed = false;
	boolean savedToH5 = false;
}
