/*
 * Interactive crop-box overlay: onDraw paints a bitmap under a transform, shades everything
 * outside cropRect, and draws a dashed thirds grid, a border and eight handles, while onTouchEvent
 * edits cropRect. A one-finger press picks a handle with hitTestHandle and copies cropRect into
 * savedRect. Each later move rebuilds cropRect from that snapshot plus the finger's offset from
 * the anchor, through the drag methods (free box), the resize methods (locked aspectRatio) or
 * moveRect. A two-finger pinch scales the snapshot about its centre and shifts it by the
 * midpoint's travel. Every edit clamps the box to the bound fields and minCropSize, and while a
 * tween runs onDraw draws only the animating bitmap and touches are ignored.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.transitions.TweenLite;

public class ClipView extends View
{
	/**
	 * Radius in pixels around a handle point within which a press grabs that handle in
	 * hitTestHandle.
	 */
	public int touchSlop;
	public int shadeColor;
	public int borderColor;
	public float borderWidth;
	public int gridColor;
	public float gridWidth;

	protected Bitmap bitmap;
	protected int bitmapWidth;
	protected int bitmapHeight;
	/**
	 * Degrees applied about the pivot in onDraw; when not a multiple of 180, the shaded area's
	 * width and height are swapped.
	 */
	public int rotation;
	/**
	 * Pivot in bitmap coordinates. onDraw scales and rotates about it and then translates, so it
	 * lands at (translateX + pivotX, translateY + pivotY) in the view, which is also the centre of
	 * the shaded area.
	 */
	protected float pivotX;
	protected float pivotY;
	public float translateX;
	public float translateY;
	public float scaleX;
	public float scaleY;
	/**
	 * -1 means none, 0 to 7 are the corners and edge midpoints clockwise from top-left, and 8 is
	 * the whole box (move or pinch); onDraw draws the matching handle shrunk.
	 */
	public int activeHandle;
	/**
	 * Crop box in view coordinates, as {left, top, right, bottom}.
	 */
	protected float[] cropRect;
	/**
	 * Width divided by height of the box. Above 0 the ratio is locked and the resize methods run;
	 * 0 or less leaves the box free and the drag methods run.
	 */
	protected float aspectRatio;

	// 裁切框可移动的范围
	protected float boundLeft;
	protected float boundTop;
	protected float boundRight;
	protected float boundBottom;

	protected float downX;
	protected float downY;
	protected float pointer1X;
	protected float pointer1Y;
	protected float pointer2X;
	protected float pointer2Y;
	/**
	 * Touch point, or two-finger midpoint, at gesture start. Moves are measured from it rather
	 * than from the previous event, so clamping in one event does not carry into the next.
	 */
	protected float anchorX;
	protected float anchorY;
	/**
	 * Finger distance at second-finger down; the pinch scale is the current distance divided by
	 * this.
	 */
	protected float startSpacing;
	/**
	 * Copy of cropRect taken at gesture start, the base every move is computed from.
	 */
	protected float[] savedRect;

	protected Paint paint;
	protected PaintFlagsDrawFilter drawFilter;
	protected Matrix drawMatrix;

	private float handleLength;
	private int handleColor;
	/**
	 * Factor applied to handle sizes while that handle is pressed.
	 */
	private float pressScale;
	/**
	 * Smallest box side in pixels; half of it also sets the handle size.
	 */
	private float minCropSize;

	protected PathEffect pathEffect;

	/**
	 * While true and the tween is unfinished, onDraw draws only the interpolated bitmap and
	 * onTouchEvent ignores input.
	 */
	protected boolean animating;
	protected TweenLite tween;
	/**
	 * Transform at animation start; onDraw adds scale toward targetScaleX/Y and rotation toward
	 * targetRotation on top of it.
	 */
	protected Matrix startMatrix;
	protected float targetRotation;
	protected float targetScaleX;
	protected float targetScaleY;

	protected boolean touchEnabled;

	public ClipView(Context context)
	{
		super(context);
		init();
	}

	public ClipView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	protected void init()
	{
		touchEnabled = true;

		touchSlop = 20;
		shadeColor = 0xff333333;
		borderColor = 0xffffffff;
		borderWidth = 3;
		gridWidth = 3;
		gridColor = 0xff22ddff;
		cropRect = new float[4];
		savedRect = new float[4];
		// Set on the canvas in the static branch of onDraw to add bitmap filtering, dithering and
		// anti-aliasing to that draw.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
		drawMatrix = new Matrix();
		paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);

		handleLength = 26;
		handleColor = 0xffffffff;
		pressScale = 7.0f / 13;
		minCropSize = 45;
		// 5 px on, 5 px off dashes for the thirds grid.
		pathEffect = new DashPathEffect(new float[]{5, 5}, 0);

		tween = new TweenLite();
		startMatrix = new Matrix();
	}

	public static interface Callback
	{
	}

	/**
	 * Returns true even when the event is ignored, so the view keeps receiving the rest of the
	 * gesture; events with more than two pointers change nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(touchEnabled && !animating)
		{
			final int pointerCount = event.getPointerCount();
			switch(pointerCount)
			{
			case 1: // 触摸一个手指时,支持编辑裁切框
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					{
						downX = event.getX();
						downY = event.getY();
						anchorX = downX;
						anchorY = downY;
						// A press outside the box gives -1, and the MOVE switch has no case for
						// it, so that drag changes nothing.
						activeHandle = hitTestHandle(downX, downY);
						// The snapshot must be taken here, since every MOVE case offsets from
						// savedRect rather than from the live box.
						savedRect[0] = cropRect[0];
						savedRect[1] = cropRect[1];
						savedRect[2] = cropRect[2];
						savedRect[3] = cropRect[3];
						invalidate();
					}
					break;
				case MotionEvent.ACTION_UP:
					{
						activeHandle = -1;
						invalidate();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					{
						switch(activeHandle)
						{
						case 0:
							// Locked-ratio corner: the finger is compared with the top-left to
							// bottom-right diagonal. On or below it the left edge leads; above it
							// the top edge leads. Both keep right and bottom fixed. For box
							// (0,0)-(200,100) and finger x = 50 the line is at y = 25.
							if(aspectRatio > 0)
							{
								final float y = interpolateY(cropRect[0], cropRect[1], cropRect[2], cropRect[3], event.getX());
								if(event.getY() >= y)
								{
									resizeLeft(event.getX(), 6);
								}
								else
								{
									resizeTop(event.getY(), 2);
								}
							}
							else
							{
								dragLeftEdge(event.getX());
								dragTopEdge(event.getY());
							}
							break;
						case 1:
							if(aspectRatio > 0)
							{
								// Edge handles pass their own index, which falls into the resize
								// method's default case, so the other side stays centred on the
								// box.
								resizeTop(event.getY(), 1);
							}
							else
							{
								dragTopEdge(event.getY());
							}
							break;
						case 2:
							if(aspectRatio > 0)
							{
								// Top-right uses the other diagonal, from top-right to
								// bottom-left. Below it the right edge leads, keeping left and
								// bottom; above it the top edge leads, keeping left and bottom.
								final float y = interpolateY(cropRect[2], cropRect[1], cropRect[0], cropRect[3], event.getX());
								if(event.getY() >= y)
								{
									resizeRight(event.getX(), 4);
								}
								else
								{
									resizeTop(event.getY(), 0);
								}
							}
							else
							{
								dragRightEdge(event.getX());
								dragTopEdge(event.getY());
							}
							break;
						case 3:
							if(aspectRatio > 0)
							{
								resizeRight(event.getX(), 3);
							}
							else
							{
								dragRightEdge(event.getX());
							}
							break;
						case 4:
							if(aspectRatio > 0)
							{
								// Bottom-right: below the main diagonal the bottom leads, above it
								// the right edge leads; both keep left and top fixed.
								final float y = interpolateY(cropRect[0], cropRect[1], cropRect[2], cropRect[3], event.getX());
								if(event.getY() >= y)
								{
									resizeBottom(event.getY(), 6);
								}
								else
								{
									resizeRight(event.getX(), 2);
								}
							}
							else
							{
								dragRightEdge(event.getX());
								dragBottomEdge(event.getY());
							}
							break;
						case 5:
							if(aspectRatio > 0)
							{
								resizeBottom(event.getY(), 5);
							}
							else
							{
								dragBottomEdge(event.getY());
							}
							break;
						case 6:
							if(aspectRatio > 0)
							{
								// Bottom-left: below the anti-diagonal the bottom leads, keeping
								// right and top; above it the left edge leads, keeping top and
								// right.
								final float y = interpolateY(cropRect[2], cropRect[1], cropRect[0], cropRect[3], event.getX());
								if(event.getY() >= y)
								{
									resizeBottom(event.getY(), 4);
								}
								else
								{
									resizeLeft(event.getX(), 0);
								}
							}
							else
							{
								dragLeftEdge(event.getX());
								dragBottomEdge(event.getY());
							}
							break;
						case 7:
							if(aspectRatio > 0)
							{
								resizeLeft(event.getX(), 7);
							}
							else
							{
								dragLeftEdge(event.getX());
							}
							break;
						case 8:
							// Whole-box drag from the snapshot, so the box follows the total
							// finger travel since the press.
							moveRect(savedRect, event.getX(), event.getY());
							break;
						}
						invalidate();
					}
					break;
				}
				break;
			case 2: // 触摸两个手指时,支持移动及缩放裁切框
				switch(event.getAction())
				{
				// getAction() is not masked, so the pointer index is part of the value. The
				// 2-suffixed constants match the second finger and the plain ones the first;
				// ACTION_MOVE carries no index.
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					{
						pointer1X = event.getX(0);
						pointer1Y = event.getY(0);
						pointer2X = event.getX(1);
						pointer2Y = event.getY(1);
						anchorX = (pointer1X + pointer2X) / 2;
						anchorY = (pointer1Y + pointer2Y) / 2;
						// A pinch always works on the whole box, wherever the fingers are.
						activeHandle = 8;
						savedRect[0] = cropRect[0];
						savedRect[1] = cropRect[1];
						savedRect[2] = cropRect[2];
						savedRect[3] = cropRect[3];
						startSpacing = ImageUtils.hypot(pointer1X - pointer2X, pointer1Y - pointer2Y);
						invalidate();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					{
						if(activeHandle == 8)
						{
							float newSpacing = ImageUtils.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
							// Below 10 px of spacing the box returns to its snapshot. Otherwise
							// the snapshot size is multiplied by newSpacing / startSpacing, so a
							// snapshot of 200 x 150 with spacing going from 100 to 150 becomes 300
							// x 225.
							if(newSpacing > 10)
							{
								float scale = newSpacing / startSpacing;
								final float centerX = (savedRect[0] + savedRect[2]) / 2;
								final float centerY = (savedRect[1] + savedRect[3]) / 2;
								float cropW = (savedRect[2] - savedRect[0]) * scale;
								float cropH = (savedRect[3] - savedRect[1]) * scale;
								if(aspectRatio > 0)
								{
									// Each check sets one side and derives the other, and later
									// checks override earlier ones. With ratio 2 and minimum 45,
									// width 40 becomes 45 x 22.5, then the height check makes it
									// 90 x 45.
									if(cropW < minCropSize)
									{
										cropW = minCropSize;
										cropH = cropW / aspectRatio;
									}
									if(cropH < minCropSize)
									{
										cropH = minCropSize;
										cropW = cropH * aspectRatio;
									}
									if(cropW > boundRight - boundLeft)
									{
										cropW = boundRight - boundLeft;
										cropH = cropW / aspectRatio;
									}
									if(cropH > boundBottom - boundTop)
									{
										cropH = boundBottom - boundTop;
										cropW = cropH * aspectRatio;
									}
								}
								else
								{
									if(cropW < minCropSize)
									{
										cropW = minCropSize;
									}
									if(cropH < minCropSize)
									{
										cropH = minCropSize;
									}
									if(cropW > boundRight - boundLeft)
									{
										cropW = boundRight - boundLeft;
									}
									if(cropH > boundBottom - boundTop)
									{
										cropH = boundBottom - boundTop;
									}
								}
								// The box is recentred on the snapshot centre, then pushed back
								// inside the bounds. For centre 200 and width 300 the left edge is
								// 50; if boundLeft is 60 it moves to 60 and the right edge follows
								// at 360.
								cropRect[0] = centerX - cropW / 2;
								if(cropRect[0] < boundLeft)
								{
									cropRect[0] = boundLeft;
								}
								else if(cropRect[0] > boundRight - cropW)
								{
									cropRect[0] = boundRight - cropW;
								}
								cropRect[1] = centerY - cropH / 2;
								if(cropRect[1] < boundTop)
								{
									cropRect[1] = boundTop;
								}
								else if(cropRect[1] > boundBottom - cropH)
								{
									cropRect[1] = boundBottom - cropH;
								}
								cropRect[2] = cropRect[0] + cropW;
								cropRect[3] = cropRect[1] + cropH;
							}
							else
							{
								System.arraycopy(savedRect, 0, cropRect, 0, 4);
							}
							// Shifts the just-scaled or saved rect by the finger midpoint's travel
							// from the anchor.
							moveRect(cropRect, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
							invalidate();
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_2_UP:
				case MotionEvent.ACTION_POINTER_UP:
					{
						// After either finger lifts, the remaining finger moves nothing until a
						// fresh ACTION_DOWN, because activeHandle -1 has no MOVE case.
						activeHandle = -1;
						invalidate();
					}
					break;
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Returns the y of the line through (x0,y0) and (x1,y1) at x, as y0 + (x - x0) times rise over
	 * run. A horizontal or vertical line returns y0, which avoids dividing by zero.
	 */
	protected static float interpolateY(float x0, float y0, float x1, float y1, float x)
	{
		if(y0 == y1 || x0 == x1)
		{
			return y0;
		}
		else
		{
			return y0 + (x - x0) / ((x0 - x1) / (y0 - y1));
		}
	}

	/**
	 * Moves the left edge by the finger's offset, keeping it inside boundLeft and at least
	 * minCropSize from the right edge, then derives height as width / aspectRatio. ratioAnchor 0
	 * keeps the top, 6 keeps the bottom, and any other value centres the height on the box. A
	 * height beyond the room or below the minimum is set to that limit, and the width is
	 * re-derived from the fixed right edge.
	 */
	protected void resizeLeft(float x, int ratioAnchor)
	{
		cropRect[0] = savedRect[0] + x - anchorX;
		if(cropRect[0] < boundLeft)
		{
			cropRect[0] = boundLeft;
		}
		else if(cropRect[0] > cropRect[2] - minCropSize)
		{
			cropRect[0] = cropRect[2] - minCropSize;
		}
		float cropW = cropRect[2] - cropRect[0];
		float cropH = cropW / aspectRatio;
		switch(ratioAnchor)
		{
		case 0:
			if(cropH > boundBottom - cropRect[1])
			{
				cropH = boundBottom - cropRect[1];
				cropW = cropH * aspectRatio;
			}
			else if(cropH < minCropSize)
			{
				cropH = minCropSize;
				cropW = cropH * aspectRatio;
			}
			cropRect[0] = cropRect[2] - cropW;
			break;
		case 6:
			if(cropH > cropRect[3] - boundTop)
			{
				cropH = cropRect[3] - boundTop;
				cropW = cropH * aspectRatio;
			}
			else if(cropH < minCropSize)
			{
				cropH = minCropSize;
				cropW = cropH * aspectRatio;
			}
			cropRect[0] = cropRect[2] - cropW;
			cropRect[1] = cropRect[3] - cropH;
			break;
		default:
			if(cropH > boundBottom - boundTop)
			{
				cropH = boundBottom - boundTop;
				cropW = cropH * aspectRatio;
			}
			else if(cropH < minCropSize)
			{
				cropH = minCropSize;
				cropW = cropH * aspectRatio;
			}
			cropRect[0] = cropRect[2] - cropW;
			// Example: ratio 1.5 and box (100,100)-(400,300), with left dragged to 160. Width is
			// 240 and height 160, so top = 200 - 80 = 120 and bottom = 280.
			cropRect[1] = (cropRect[1] + cropRect[3]) / 2 - cropH / 2;
			break;
		}
		// Mostly needed by the centred case, whose box can reach past a bound; bottom is always
		// rebuilt as top + height.
		if(cropRect[1] < boundTop)
		{
			cropRect[1] = boundTop;
		}
		else if(cropRect[1] > boundBottom - cropH)
		{
			cropRect[1] = boundBottom - cropH;
		}
		cropRect[3] = cropRect[1] + cropH;
	}

	/**
	 * Mirrors resizeLeft on the top edge with width = height * aspectRatio: ratioAnchor 0 keeps
	 * the left edge, 2 keeps the right edge, and any other value centres the width; the horizontal
	 * position is then clamped into bounds.
	 */
	protected void resizeTop(float y, int ratioAnchor)
	{
		cropRect[1] = savedRect[1] + y - anchorY;
		if(cropRect[1] < boundTop)
		{
			cropRect[1] = boundTop;
		}
		else if(cropRect[1] > cropRect[3] - minCropSize)
		{
			cropRect[1] = cropRect[3] - minCropSize;
		}
		float cropH = cropRect[3] - cropRect[1];
		float cropW = cropH * aspectRatio;
		switch(ratioAnchor)
		{
		case 0:
			if(cropW > boundRight - cropRect[0])
			{
				cropW = boundRight - cropRect[0];
				cropH = cropW / aspectRatio;
			}
			else if(cropW < minCropSize)
			{
				cropW = minCropSize;
				cropH = cropW / aspectRatio;
			}
			cropRect[1] = cropRect[3] - cropH;
			break;
		case 2:
			if(cropW > cropRect[2] - boundLeft)
			{
				cropW = cropRect[2] - boundLeft;
				cropH = cropW / aspectRatio;
			}
			else if(cropW < minCropSize)
			{
				cropW = minCropSize;
				cropH = cropW / aspectRatio;
			}
			cropRect[1] = cropRect[3] - cropH;
			cropRect[0] = cropRect[2] - cropW;
			break;
		default:
			if(cropW > boundRight - boundLeft)
			{
				cropW = boundRight - boundLeft;
				cropH = cropW / aspectRatio;
			}
			else if(cropW < minCropSize)
			{
				cropW = minCropSize;
				cropH = cropW / aspectRatio;
			}
			cropRect[1] = cropRect[3] - cropH;
			cropRect[0] = (cropRect[0] + cropRect[2]) / 2 - cropW / 2;
			break;
		}
		if(cropRect[0] < boundLeft)
		{
			cropRect[0] = boundLeft;
		}
		else if(cropRect[0] > boundRight - cropW)
		{
			cropRect[0] = boundRight - cropW;
		}
		cropRect[2] = cropRect[0] + cropW;
	}

	/**
	 * Mirrors resizeLeft on the right edge: ratioAnchor 2 keeps the top, 4 keeps the bottom, and
	 * any other value centres the height.
	 */
	protected void resizeRight(float x, int ratioAnchor)
	{
		cropRect[2] = savedRect[2] + x - anchorX;
		if(cropRect[2] > boundRight)
		{
			cropRect[2] = boundRight;
		}
		else if(cropRect[2] < cropRect[0] + minCropSize)
		{
			cropRect[2] = cropRect[0] + minCropSize;
		}
		float cropW = cropRect[2] - cropRect[0];
		float cropH = cropW / aspectRatio;
		switch(ratioAnchor)
		{
		case 2:
			if(cropH > boundBottom - cropRect[1])
			{
				cropH = boundBottom - cropRect[1];
				cropW = cropH * aspectRatio;
			}
			else if(cropH < minCropSize)
			{
				cropH = minCropSize;
				cropW = cropH * aspectRatio;
			}
			cropRect[2] = cropRect[0] + cropW;
			break;
		case 4:
			if(cropH > cropRect[3] - boundTop)
			{
				cropH = cropRect[3] - boundTop;
				cropW = cropH * aspectRatio;
			}
			else if(cropH < minCropSize)
			{
				cropH = minCropSize;
				cropW = cropH * aspectRatio;
			}
			cropRect[2] = cropRect[0] + cropW;
			cropRect[1] = cropRect[3] - cropH;
			break;
		default:
			if(cropH > boundBottom - boundTop)
			{
				cropH = boundBottom - boundTop;
				cropW = cropH * aspectRatio;
			}
			else if(cropH < minCropSize)
			{
				cropH = minCropSize;
				cropW = cropH * aspectRatio;
			}
			cropRect[2] = cropRect[0] + cropW;
			cropRect[1] = (cropRect[1] + cropRect[3]) / 2 - cropH / 2;
			break;
		}
		if(cropRect[1] < boundTop)
		{
			cropRect[1] = boundTop;
		}
		else if(cropRect[1] > boundBottom - cropH)
		{
			cropRect[1] = boundBottom - cropH;
		}
		cropRect[3] = cropRect[1] + cropH;
	}

	/**
	 * Mirrors resizeTop on the bottom edge: ratioAnchor 4 keeps the right edge, 6 keeps the left
	 * edge, and any other value centres the width.
	 */
	protected void resizeBottom(float y, int ratioAnchor)
	{
		cropRect[3] = savedRect[3] + y - anchorY;
		if(cropRect[3] > boundBottom)
		{
			cropRect[3] = boundBottom;
		}
		else if(cropRect[3] < cropRect[1] + minCropSize)
		{
			cropRect[3] = cropRect[1] + minCropSize;
		}
		float cropH = cropRect[3] - cropRect[1];
		float cropW = cropH * aspectRatio;
		switch(ratioAnchor)
		{
		case 4:
			if(cropW > cropRect[2] - boundLeft)
			{
				cropW = cropRect[2] - boundLeft;
				cropH = cropW / aspectRatio;
			}
			else if(cropW < minCropSize)
			{
				cropW = minCropSize;
				cropH = cropW / aspectRatio;
			}
			cropRect[3] = cropRect[1] + cropH;
			cropRect[0] = cropRect[2] - cropW;
			break;
		case 6:
			if(cropW > boundRight - cropRect[0])
			{
				cropW = boundRight - cropRect[0];
				cropH = cropW / aspectRatio;
			}
			else if(cropW < minCropSize)
			{
				cropW = minCropSize;
				cropH = cropW / aspectRatio;
			}
			cropRect[3] = cropRect[1] + cropH;
			break;
		default:
			if(cropW > boundRight - boundLeft)
			{
				cropW = boundRight - boundLeft;
				cropH = cropW / aspectRatio;
			}
			else if(cropW < minCropSize)
			{
				cropW = minCropSize;
				cropH = cropW / aspectRatio;
			}
			cropRect[3] = cropRect[1] + cropH;
			cropRect[0] = (cropRect[0] + cropRect[2]) / 2 - cropW / 2;
			break;
		}
		if(cropRect[0] < boundLeft)
		{
			cropRect[0] = boundLeft;
		}
		else if(cropRect[0] > boundRight - cropW)
		{
			cropRect[0] = boundRight - cropW;
		}
		cropRect[2] = cropRect[0] + cropW;
	}

	/**
	 * Free mode moves only this edge, to snapshot edge plus finger offset, clamped between the
	 * bound and minCropSize from the opposite edge; the dragEdge methods differ only in which edge
	 * and which clamps.
	 */
	protected void dragLeftEdge(float x)
	{
		cropRect[0] = savedRect[0] + x - anchorX;
		if(cropRect[0] < boundLeft)
		{
			cropRect[0] = boundLeft;
		}
		else if(cropRect[0] > cropRect[2] - minCropSize)
		{
			cropRect[0] = cropRect[2] - minCropSize;
		}
	}

	protected void dragTopEdge(float y)
	{
		cropRect[1] = savedRect[1] + y - anchorY;
		if(cropRect[1] < boundTop)
		{
			cropRect[1] = boundTop;
		}
		else if(cropRect[1] > cropRect[3] - minCropSize)
		{
			cropRect[1] = cropRect[3] - minCropSize;
		}
	}

	protected void dragRightEdge(float x)
	{
		cropRect[2] = savedRect[2] + x - anchorX;
		if(cropRect[2] < cropRect[0] + minCropSize)
		{
			cropRect[2] = cropRect[0] + minCropSize;
		}
		else if(cropRect[2] > boundRight)
		{
			cropRect[2] = boundRight;
		}
	}

	protected void dragBottomEdge(float y)
	{
		cropRect[3] = savedRect[3] + y - anchorY;
		if(cropRect[3] < cropRect[1] + minCropSize)
		{
			cropRect[3] = cropRect[1] + minCropSize;
		}
		else if(cropRect[3] > boundBottom)
		{
			cropRect[3] = boundBottom;
		}
	}

	/**
	 * Width and height come from rect and are capped at the bound extent. The origin is rect's
	 * origin plus the offset from the anchor, clamped so the whole box stays in bounds. With left
	 * 100, anchor 150 and finger 180, the new left is 130.
	 */
	protected void moveRect(float[] rect, float x, float y)
	{
		float width = rect[2] - rect[0];
		if(width > boundRight - boundLeft)
		{
			width = boundRight - boundLeft;
		}
		float height = rect[3] - rect[1];
		if(height > boundBottom - boundTop)
		{
			height = boundBottom - boundTop;
		}
		cropRect[0] = rect[0] + x - anchorX;
		if(cropRect[0] < boundLeft)
		{
			cropRect[0] = boundLeft;
		}
		else if(cropRect[0] > boundRight - width)
		{
			cropRect[0] = boundRight - width;
		}
		cropRect[1] = rect[1] + y - anchorY;
		if(cropRect[1] < boundTop)
		{
			cropRect[1] = boundTop;
		}
		else if(cropRect[1] > boundBottom - height)
		{
			cropRect[1] = boundBottom - height;
		}
		cropRect[2] = cropRect[0] + width;
		cropRect[3] = cropRect[1] + height;
	}

	/**
	 * Distances are ordered like the handle indices, with the box centre last. The nearest point
	 * within touchSlop wins, and ties go to the lower index because the comparison is strict.
	 * Failing that, a press inside the box returns 8. A press at (110,95) on box
	 * (100,100)-(300,250) is about 11.2 from the top-left, so it returns 0.
	 */
	protected int hitTestHandle(final float x, final float y)
	{
		float[] distances = new float[]{
			ImageUtils.hypot(cropRect[0] - x, cropRect[1] - y), ImageUtils.hypot((cropRect[0] + cropRect[2]) / 2 - x, cropRect[1] - y), ImageUtils.hypot(cropRect[2] - x, cropRect[1] - y),
			ImageUtils.hypot(cropRect[2] - x, (cropRect[1] + cropRect[3]) / 2 - y), ImageUtils.hypot(cropRect[2] - x, cropRect[3] - y),
			ImageUtils.hypot((cropRect[0] + cropRect[2]) / 2 - x, cropRect[3] - y), ImageUtils.hypot(cropRect[0] - x, cropRect[3] - y),
			ImageUtils.hypot(cropRect[0] - x, (cropRect[1] + cropRect[3]) / 2 - y), ImageUtils.hypot((cropRect[0] + cropRect[2]) / 2 - x, (cropRect[1] + cropRect[3]) / 2 - y),};
		int minIndex = 0;
		float min = distances[0];
		for(int i = 1; i < distances.length; i++)
		{
			if(distances[i] < min)
			{
				minIndex = i;
				min = distances[i];
			}
		}
		if(min <= touchSlop)
		{
			return minIndex;
		}
		if(x < cropRect[0] || x > cropRect[2] || y < cropRect[1] || y > cropRect[3])
		{
			return -1;
		}
		return 8;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		if(bitmap == null || bitmap.isRecycled())
		{
			canvas.restore();
			return;
		}
		// With percent 0 this is startMatrix unchanged; with percent 1 the full target scale and
		// rotation are applied, about the pivot's view position. invalidate() asks for the next
		// frame.
		if(animating && !tween.isFinished())
		{
			final float percent = tween.getValue();
			drawMatrix.set(startMatrix);
			drawMatrix.postScale(1 + (targetScaleX - 1) * percent, 1 + (targetScaleY - 1) * percent, translateX + pivotX, translateY + pivotY);
			drawMatrix.postRotate(targetRotation * percent, translateX + pivotX, translateY + pivotY);
			canvas.drawBitmap(bitmap, drawMatrix, null);
			invalidate();
		}
		else
		{
			// Reached once the tween ends, so the flag clears itself and touches work again.
			animating = false;
			canvas.setDrawFilter(drawFilter);
			// Order matters: scale and rotate about the pivot in bitmap space, then move the
			// result by translate.
			drawMatrix.reset();
			drawMatrix.postScale(scaleX, scaleY, pivotX, pivotY);
			drawMatrix.postRotate(rotation, pivotX, pivotY);
			drawMatrix.postTranslate(translateX, translateY);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmap, drawMatrix, paint);
			float halfWidth = Math.abs(bitmapWidth * scaleX) / 2;
			float halfHeight = Math.abs(bitmapHeight * scaleY) / 2;
			// Swaps without a temporary: for half sizes 100 and 60, temp is 160, halfHeight
			// becomes 100 and halfWidth becomes 60.
			if(rotation % 180 != 0)
			{
				final float temp = halfWidth + halfHeight;
				halfHeight = (temp - halfHeight);
				halfWidth = (temp - halfHeight);
			}
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(shadeColor);
			// Four strips (left, top, right, bottom) fill the displayed bitmap's extent around the
			// box and leave the box itself unpainted.
			canvas.drawRect(translateX + pivotX - halfWidth, translateY + pivotY - halfHeight, cropRect[0], translateY + pivotY + halfHeight, paint);
			canvas.drawRect(cropRect[0], translateY + pivotY - halfHeight, cropRect[2], cropRect[1], paint);
			canvas.drawRect(cropRect[2], translateY + pivotY - halfHeight, translateX + pivotX + halfWidth, translateY + pivotY + halfHeight, paint);
			canvas.drawRect(cropRect[0], cropRect[3], cropRect[2], translateY + pivotY + halfHeight, paint);
			{
				if(gridWidth > 0)
				{
					paint.reset();
					paint.setStrokeCap(Paint.Cap.SQUARE);
					paint.setStrokeJoin(Paint.Join.BEVEL);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(gridWidth);
					paint.setColor(gridColor);
					paint.setPathEffect(pathEffect);
					paint.setAntiAlias(true);

					// Two vertical and two horizontal lines at one and two thirds of the box.
					float verticalThirdW = (cropRect[2] - cropRect[0]) / 3.0f;
					float verticalX1 = cropRect[0] + verticalThirdW;
					float verticalX2 = cropRect[0] + (cropRect[2] - cropRect[0]) * 2 / 3.0f;
					float horizontalThirdH = (cropRect[3] - cropRect[1]) / 3.0f;
					float horizontalY1 = cropRect[1] + horizontalThirdH;
					float horizontalY2 = cropRect[1] + (cropRect[3] - cropRect[1]) * 2 / 3.0f;

					canvas.drawLine(verticalX1, cropRect[1], verticalX1, cropRect[3], paint);
					canvas.drawLine(verticalX2, cropRect[1], verticalX2, cropRect[3], paint);
					canvas.drawLine(cropRect[0], horizontalY1, cropRect[2], horizontalY1, paint);
					canvas.drawLine(cropRect[0], horizontalY2, cropRect[2], horizontalY2, paint);
				}
			}
			if(borderWidth > 0)
			{
				paint.reset();
				paint.setStrokeCap(Paint.Cap.SQUARE);
				paint.setStrokeJoin(Paint.Join.BEVEL);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(borderWidth);
				paint.setColor(borderColor);
				canvas.drawRect(cropRect[0], cropRect[1], cropRect[2], cropRect[3], paint);
			}

			// Each handle is drawn with the canvas moved to its point, so the handle methods draw
			// around (0,0); the pressed one passes true.
			canvas.save();
			canvas.translate(cropRect[0], cropRect[1]);
			if(activeHandle == 0)
			{
				drawCornerHandle(canvas, true);
			}
			else
			{
				drawCornerHandle(canvas, false);
			}
			canvas.restore();

			canvas.save();
			canvas.translate((cropRect[0] + cropRect[2]) / 2, cropRect[1]);
			if(activeHandle == 1)
			{
				drawHorizontalHandle(canvas, true);
			}
			else
			{
				drawHorizontalHandle(canvas, false);
			}
			canvas.restore();

			canvas.save();
			canvas.translate(cropRect[2], cropRect[1]);
			if(activeHandle == 2)
			{
				drawTopRightHandle(canvas, true);
			}
			else
			{
				drawTopRightHandle(canvas, false);
			}
			canvas.restore();

			canvas.save();
			canvas.translate(cropRect[2], (cropRect[1] + cropRect[3]) / 2);
			if(activeHandle == 3)
			{
				drawVerticalHandle(canvas, true);
			}
			else
			{
				drawVerticalHandle(canvas, false);
			}
			canvas.restore();

			canvas.save();
			canvas.translate(cropRect[2], cropRect[3]);
			if(activeHandle == 4)
			{
				drawBottomRightHandle(canvas, true);
			}
			else
			{
				drawBottomRightHandle(canvas, false);
			}
			canvas.restore();

			canvas.save();
			canvas.translate((cropRect[0] + cropRect[2]) / 2, cropRect[3]);
			if(activeHandle == 5)
			{
				drawBottomHandle(canvas, true);
			}
			else
			{
				drawBottomHandle(canvas, false);
			}
			canvas.restore();

			canvas.save();
			canvas.translate(cropRect[0], cropRect[3]);
			if(activeHandle == 6)
			{
				drawBottomLeftHandle(canvas, true);
			}
			else
			{
				drawBottomLeftHandle(canvas, false);
			}
			canvas.restore();

			canvas.save();
			canvas.translate(cropRect[0], (cropRect[1] + cropRect[3]) / 2);
			if(activeHandle == 7)
			{
				drawLeftHandle(canvas, true);
			}
			else
			{
				drawLeftHandle(canvas, false);
			}
			canvas.restore();
		}
		canvas.restore();
	}

	/**
	 * Circle radius minCropSize / 2 rounded to whole pixels: 22.5 gives 23 idle, and 22.5 * 7/13 ≈
	 * 12.1 gives 12 pressed.
	 */
	public void drawCornerHandle(Canvas canvas, boolean isActive)
	{
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(handleColor);

		float radius = minCropSize / 2;
		if(isActive)
		{
			radius *= pressScale;
		}
		canvas.drawCircle(0, 0, (int)(radius + 0.5f), paint);
	}

	/**
	 * Used at the top and bottom midpoints: a rectangle 2 * triggerSize wide and 2 * spanSize
	 * tall, 46 x 52 idle and 24 x 28 pressed after rounding.
	 */
	public void drawHorizontalHandle(Canvas canvas, boolean isActive)
	{
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(handleColor);

		float triggerSize = minCropSize / 2;
		if(isActive)
		{
			triggerSize *= pressScale;
		}
		triggerSize = (int)(triggerSize + 0.5f);
		float spanSize = handleLength;
		if(isActive)
		{
			spanSize *= pressScale;
		}
		spanSize = (int)(spanSize + 0.5f);

		canvas.drawRect(-triggerSize, -spanSize, triggerSize, spanSize, paint);
	}

	/**
	 * Top-right, bottom-right and bottom-left reuse the corner circle; as separate overridable
	 * methods, each position can be restyled on its own.
	 */
	public void drawTopRightHandle(Canvas canvas, boolean isActive)
	{
		drawCornerHandle(canvas, isActive);
	}

	/**
	 * Used at the left and right midpoints, with the same sizes as drawHorizontalHandle but axes
	 * swapped: 52 x 46 idle.
	 */
	public void drawVerticalHandle(Canvas canvas, boolean isActive)
	{
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(handleColor);

		float triggerSize = minCropSize / 2;
		if(isActive)
		{
			triggerSize *= pressScale;
		}
		triggerSize = (int)(triggerSize + 0.5f);
		float spanSize = handleLength;
		if(isActive)
		{
			spanSize *= pressScale;
		}
		spanSize = (int)(spanSize + 0.5f);

		canvas.drawRect(-spanSize, -triggerSize, spanSize, triggerSize, paint);
	}

	public void drawBottomRightHandle(Canvas canvas, boolean isActive)
	{
		drawCornerHandle(canvas, isActive);
	}

	public void drawBottomHandle(Canvas canvas, boolean isActive)
	{
		drawHorizontalHandle(canvas, isActive);
	}

	public void drawBottomLeftHandle(Canvas canvas, boolean isActive)
	{
		drawCornerHandle(canvas, isActive);
	}

	public void drawLeftHandle(Canvas canvas, boolean isActive)
	{
		drawVerticalHandle(canvas, isActive);
	}
}
