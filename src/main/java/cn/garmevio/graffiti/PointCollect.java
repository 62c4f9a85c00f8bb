package cn.garmevio.graffiti;

import android.graphics.PointF;

import cn.garmevio.tianutils.ImageUtils;

import java.util.ArrayList;

/**
 * Turns raw touch points into points spaced about minDistance apart along quadratic curves joining
 * successive midpoints.
 */
public class PointCollect
{
	protected ArrayList<PointF> points = new ArrayList<PointF>();
	protected ArrayList<PointF> smoothed;
	protected ArrayList<PointF> history; //原始点集合

	protected float minDistance; //点之间的最小距离

	protected float lastX, lastY; //当前点
	protected float prevMidX, prevMidY; //前一个控制点
	protected float midX, midY; //当前控制点

	protected boolean first; //是否是第一个点

	public PointCollect()
	{
		setMinDistance(2f);
		first = true;
	}

	public void reset()
	{
		if (smoothed != null)
		{
			smoothed.clear();
		}
		if (history != null)
		{
			history.clear();
		}
		points.clear();
		first = true;
	}

	public void setMinDistance(float distance)//设置点之间的最小距离为pix1
	{
		minDistance = distance;
		// Clamped to at least 1 so spacing and step counts stay bounded.
		if (minDistance < (1))
		{
			minDistance = 1;
		}
	}

	/**
	 * Returns the internal list, cleared on every call; the first call returns just the given
	 * point.
	 */
	public ArrayList<PointF> addPoint(float ax, float ay)
	{
		points.clear();
		if (!first)
		{
			// midpoint
			float x = (lastX + ax) / 2f;
			float y = (lastY + ay) / 2f;

			// distance between the previous and the new midpoint
			float distanceFromCurrentToMid = ImageUtils.hypot(x - prevMidX, y - prevMidY);
			// Example: distance 5, minDistance 2 gives 3 steps. Under half of minDistance rounds
			// to 0 and returns early without updating lastX/prevMid, so the point is dropped.
			int steps = (int) ((distanceFromCurrentToMid / minDistance) + 0.5f);
			if (steps < 1)
			{
				// when fast drawing, there's often many points in minDistance, just ignore most.
				return points;
			}

			midX = x;
			midY = y;

			if (steps > 1)
			{
				// About one sample per pixel of distance; only samples at least minDistance from
				// the last kept one are appended.
				int count = (int) distanceFromCurrentToMid;
				float dt = 1f / count;
				float prevX = prevMidX, prevY = prevMidY;
				// Sample points along the quadratic curve from the previous midpoint
				// to the new one, with the last point as control point.
				for (int i = 1; i < count; i++)
				{
					float t = i * dt;
					float px = quadBezier(prevMidX, lastX, midX, t);
					float py = quadBezier(prevMidY, lastY, midY, t);
					float d = ImageUtils.hypot(prevX - px, prevY - py);
					if (d >= minDistance)
					{
						appendPoint(px, py);
						prevX = px;
						prevY = py;
					}
				}

				if(points.size()>0){
					float d = ImageUtils.hypot(prevX - midX, prevY - midY);
					// The midpoint is appended next, so a final sample this close to it is removed
					// from both lists.
					if (d < minDistance * 0.5f)
					{
						// too close to the target point, ignore it.
						if(smoothed != null)
							smoothed.remove(smoothed.size() - 1);
						points.remove(points.size() - 1);
					}
				}
			}

			appendPoint(midX, midY);
		}
		else
		{
			first = false;
			midX = ax;
			midY = ay;
			appendPoint(midX, midY);
		}
		lastX = ax;
		lastY = ay;
		prevMidX = midX;
		prevMidY = midY;
		if (history != null)
		{
			history.add(new PointF(ax, ay));
		}
		return points;
	}

	protected void appendPoint(float x, float y)
	{
		PointF p = new PointF(x, y);
		if(smoothed != null)
			smoothed.add(p);
		points.add(p);
	}

	public static float quadBezier(float vStart, float vStartControl, float vEnd, float t)
	{
		// Quadratic Bezier: t = 0 gives vStart, t = 1 gives vEnd.
		return (1f - t) * (1f - t) * vStart + 2f * t * (1f - t) * vStartControl + t * t * vEnd;
	}
}
