/*
 * Holds polygon corner points, a color int defaulting to -1, and a file path.
 */
package cn.garmevio.jsonBean;

import android.graphics.PointF;

public class PolygonVariableFgData
{
	public PointF rect_point[] = null;
	public int colorInt = -1;
	public String filePath; 
}
