package cn.garmevio.imagecore;

import android.graphics.Matrix;

/** Hit testing of shapes (a native library in the original build). */
public class ProcessorV2
{
	/**
	 * True when the point (x, y) lies inside the w x h rectangle placed by the 3x3 matrix values
	 * (as Matrix.getValues gives them).
	 */
	public static boolean IsSelectTarget(float[] matrixValues, float w, float h, float x, float y)
	{
		Matrix m = new Matrix();
		m.setValues(matrixValues);
		Matrix inverse = new Matrix();
		if(!m.invert(inverse))
		{
			return false;
		}
		float[] p = {x, y};
		inverse.mapPoints(p);
		return p[0] >= 0 && p[0] <= w && p[1] >= 0 && p[1] <= h;
	}
}
