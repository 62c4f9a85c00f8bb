/*
 * A touch-driven Android view that paints a background color, an optional repeating tile, an image
 * bitmap, an overlay bitmap and a list of sticker shapes into a cached bitmap, and lets gestures
 * move, rotate and scale them. onDraw repaints the cache through drawCache only after
 * requestRedraw has marked it dirty. touchMode picks what a gesture moves: 1 moves baseShape, 4
 * moves imageShape, and 8 moves entries of shapes, with selection and corner handles. Each gesture
 * calls a begin method on finger down that saves its starting values in fields. The matching
 * update method reads those fields on each move, so a begin call must come before its update.
 * Selection changes are reported through ControlCallback.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.tianutils.ImageUtils;

import java.util.ArrayList;

@Deprecated
public class CoreView2 extends BaseView2
{
	/**
	 * Allocates the paint, path, matrices and point buffers once, so drawing and touch handling
	 * can reuse them. selectedIndex starts at -1, meaning no shape is selected. cacheBitmap,
	 * shapes, callback, drawFilter and xfermode are not set here.
	 */
	public CoreView2(Context context)
	{
		super(context);
		selectedIndex = -1;
		paint = new Paint();
		outlinePath = new Path();
		tempMatrix = new Matrix();
		inverseMatrix = new Matrix();
		mappedPoints = new float[8];
		sourcePoints = new float[8];
		viewPoint = new float[2];
		localPoint = new float[2];
		mappedOut = new float[2];
		mappedIn = new float[2];
	}

	/**
	 * Fraction of activeShape's longer scaled side that onSingleUp uses to limit how far
	 * imageShape's center may be dragged past activeShape's bounds.
	 */
	public float minRatio;
	/**
	 * Color that drawCache fills over activeShape's mapped area, clipped to the view, before any
	 * layer is painted.
	 */
	public int bgColor;
	public ShapeEx tileShape;
	public ShapeEx imageShape;
	public ShapeEx overlayShape;
	/**
	 * Painted in list order, so the last entry is on top. Selecting a shape moves it to the end of
	 * the list.
	 */
	public ArrayList<ShapeEx> shapes;

	/**
	 * 1 pans and pinch-scales baseShape, 4 transforms imageShape, and 8 selects and transforms
	 * entries of shapes. Any other value leaves dragShape null, so moves do nothing.
	 */
	protected int touchMode;
	/**
	 * Index into shapes of the outlined shape, or -1 when none is selected. It must be updated
	 * whenever shapes is reordered.
	 */
	protected int selectedIndex;

	/**
	 * While this is null, onDraw paints nothing.
	 */
	protected Bitmap cacheBitmap;
	/**
	 * Set by requestRedraw and cleared in onDraw after drawCache runs.
	 */
	protected boolean dirty;
	/**
	 * Called directly, without a null check, whenever the selection changes in mode 8, so it must
	 * be set before that mode is used.
	 */
	protected ControlCallback callback;
	protected ShapeEx rotateHandle;
	protected ShapeEx scaleHandle;
	protected boolean rotateEnabled;
	protected boolean scaleEnabled;
	/**
	 * True from the first finger down until up or cancel. While it is true, drawCache hides the
	 * handles.
	 */
	protected boolean dragging;
	protected boolean handleActive;
	/**
	 * 1 means the rotate handle is being dragged (rotate plus scale about the shape's center), and
	 * 2 means the scale handle is being dragged. Only read while handleActive is true.
	 */
	protected int handleType;

	protected PaintFlagsDrawFilter drawFilter;
	protected Paint paint;
	protected Path outlinePath;
	protected Matrix tempMatrix;
	protected Matrix inverseMatrix;
	protected float[] mappedPoints;
	protected float[] sourcePoints;
	protected float[] viewPoint;
	protected float[] localPoint;
	protected PorterDuffXfermode xfermode;
	/**
	 * Buffers used by beginHandleScale and updateHandleScale to map one point at a time.
	 */
	protected float[] mappedOut;
	protected float[] mappedIn;
	/**
	 * View-space center of the shape when a rotate-handle drag starts. It is passed as the fixed
	 * first point on every move, so the finger turns and scales the shape around this point.
	 */
	private float startX;
	private float startY;

	/**
	 * Paints nothing until cacheBitmap exists and activeShape has a positive size. Several
	 * invalidations without a requestRedraw reuse the cache without rebuilding it.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(cacheBitmap != null && activeShape.width > 0 && activeShape.height > 0)
		{
			if(dirty)
			{
				drawCache(cacheBitmap, touchMode);
				dirty = false;
			}
			canvas.save();
			canvas.setDrawFilter(drawFilter);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(cacheBitmap, 0, 0, paint);
			canvas.restore();
		}
	}

	/**
	 * Rebuilds the whole frame into bitmap, starting from full transparency. The order is
	 * background, tile, image, overlay, shapes, then the selection outline and handles, so each
	 * later layer covers the earlier ones.
	 */
	protected void drawCache(Bitmap bitmap, int touchMode)
	{
		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(drawFilter);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		// Maps activeShape's four corners into view space. Corner 0 (top-left) and corner 2 of the
		// point pairs (bottom-right, indices 4 and 5) then become the clip rectangle.
		setShapeMatrix(tempMatrix, activeShape);

		sourcePoints[0] = 0;
		sourcePoints[1] = 0;
		sourcePoints[2] = activeShape.width;
		sourcePoints[3] = 0;
		sourcePoints[4] = activeShape.width;
		sourcePoints[5] = activeShape.height;
		sourcePoints[6] = 0;
		sourcePoints[7] = activeShape.height;
		tempMatrix.mapPoints(mappedPoints, sourcePoints);
		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(0xFFFFFFFF);
		paint.setXfermode(xfermode);
		// The left and top edges are clamped to 0, and a fractional edge is moved half a pixel
		// inward. For example, 10.3 becomes 10.8, while 10.0 stays 10.0.
		if(mappedPoints[0] < 0)
		{
			mappedPoints[0] = 0;
		}
		else if(mappedPoints[0] != (int)mappedPoints[0])
		{
			mappedPoints[0] += 0.5f;
		}
		if(mappedPoints[1] < 0)
		{
			mappedPoints[1] = 0;
		}
		else if(mappedPoints[1] != (int)mappedPoints[1])
		{
			mappedPoints[1] += 0.5f;
		}
		// The right and bottom edges are truncated, then capped at baseShape's size. For example,
		// 200.7 becomes 200, and 900 on a base 720 wide becomes 720.
		mappedPoints[4] = (int)mappedPoints[4];
		mappedPoints[5] = (int)mappedPoints[5];
		if(mappedPoints[4] > baseShape.width)
		{
			mappedPoints[4] = baseShape.width;
		}
		if(mappedPoints[5] > baseShape.height)
		{
			mappedPoints[5] = baseShape.height;
		}
		canvas.clipRect(mappedPoints[0], mappedPoints[1], mappedPoints[4], mappedPoints[5]);
		canvas.drawColor(bgColor);

		// The tile covers activeShape's scaled extent around its view-space center, clipped to the
		// bitmap.
		if(tileShape != null)
		{
			localPoint[0] = activeShape.x + activeShape.pivotX;
			localPoint[1] = activeShape.y + activeShape.pivotY;
			transformPoints(viewPoint, localPoint);
			// Half-extents combine the active shape's scale and the base scale. For example, a
			// pivot of 200 with scales 1.5 and 2 gives 600 pixels on each side of the center.
			float extraX = activeShape.pivotX * activeShape.scaleX * baseShape.scaleX;
			float extraY = activeShape.pivotY * activeShape.scaleY * baseShape.scaleY;
			float sx = viewPoint[0] - extraX;
			float sy = viewPoint[1] - extraY;
			float cx = sx < 0 ? 0 : sx;
			float cy = sy < 0 ? 0 : sy;
			float ex = viewPoint[0] + extraX;
			float ey = viewPoint[1] + extraY;
			ex = ex > bitmap.getWidth() ? bitmap.getWidth() : ex;
			ey = ey > bitmap.getHeight() ? bitmap.getHeight() : ey;
			// Skips the tile when the clamped rectangle lies entirely outside the bitmap. For
			// example, viewPoint (300,400) with extents (250,350) on a 500x700 bitmap gives sx=50,
			// sy=50, ex=500, ey=700, and the tile is drawn.
			if(cx < bitmap.getWidth() && cy < bitmap.getHeight() && ex > 0 && ey > 0)
			{
				canvas.save();
				// Translating to the unclamped corner keeps the repeating pattern anchored at the
				// area's top-left even after the rectangle is clamped. The rectangle is therefore
				// given relative to (sx,sy): (0,0,450,650) in the example.
				canvas.translate(sx, sy);
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				BitmapShader bs = new BitmapShader(tileShape.bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setShader(bs);
				canvas.drawRect(cx - sx, cy - sy, ex - sx, ey - sy, paint);
				canvas.restore();
			}
		}
		if(imageShape != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			setShapeMatrix(tempMatrix, imageShape);
			canvas.drawBitmap(imageShape.bmp, tempMatrix, paint);
		}
		if(overlayShape != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			setShapeMatrix(tempMatrix, overlayShape);
			canvas.drawBitmap(overlayShape.bmp, tempMatrix, paint);
		}

		int i, len;
		len = shapes.size();
		for(i = 0; i < len; i++)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			ShapeEx shape = shapes.get(i);
			setShapeMatrix(tempMatrix, shape);
			canvas.drawBitmap(shape.bmp, tempMatrix, paint);
		}
		// The outline follows the selected shape's full matrix, including rotation.
		if(selectedIndex >= 0 && selectedIndex < shapes.size())
		{
			ShapeEx shape = shapes.get(selectedIndex);
			setShapeMatrix(tempMatrix, shape);

			sourcePoints[0] = 0;
			sourcePoints[1] = 0;
			sourcePoints[2] = shape.width;
			sourcePoints[3] = 0;
			sourcePoints[4] = shape.width;
			sourcePoints[5] = shape.height;
			sourcePoints[6] = 0;
			sourcePoints[7] = shape.height;
			tempMatrix.mapPoints(mappedPoints, sourcePoints);
			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xA0FFFFFF);
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeJoin(Paint.Join.MITER);
			paint.setStrokeWidth(2);
			outlinePath.reset();
			outlinePath.moveTo(mappedPoints[0], mappedPoints[1]);
			outlinePath.lineTo(mappedPoints[2], mappedPoints[3]);
			outlinePath.lineTo(mappedPoints[4], mappedPoints[5]);
			outlinePath.lineTo(mappedPoints[6], mappedPoints[7]);
			outlinePath.close();
			canvas.drawPath(outlinePath, paint);
			// Handles are placed only when no finger is down. This rebuilds the shape's box with
			// translation and the combined scale, but without rotation, around its view-space
			// center. Rotation is applied to each handle point separately.
			if(!dragging)
			{
				tempMatrix.reset();
				localPoint[0] = shape.x + shape.pivotX;
				localPoint[1] = shape.y + shape.pivotY;
				float[] center = new float[2];
				transformPoints(center, localPoint);
				tempMatrix.postTranslate(center[0] - shape.pivotX, center[1] - shape.pivotY);
				tempMatrix.postScale(shape.scaleX * baseShape.scaleX, shape.scaleY * baseShape.scaleY, center[0], center[1]);
				sourcePoints[0] = 0;
				sourcePoints[1] = 0;
				sourcePoints[2] = shape.width;
				sourcePoints[3] = 0;
				sourcePoints[4] = shape.width;
				sourcePoints[5] = shape.height;
				sourcePoints[6] = 0;
				sourcePoints[7] = shape.height;
				tempMatrix.mapPoints(mappedPoints, sourcePoints);
				if(rotateHandle != null && rotateEnabled)
				{
					// corners of the selected shape, grown by the handle size and rotated
					float[] pts = new float[8];
					// Pushes each corner outward by the handle's pivot offsets, then rotates the
					// corners by shape.degree around the center. pts holds the candidate
					// rotate-handle positions: 0 top-left, 2 top-right, 4 bottom-right, 6
					// bottom-left.
					sourcePoints[0] = mappedPoints[0] - rotateHandle.pivotX;
					sourcePoints[1] = mappedPoints[1] - rotateHandle.pivotY;
					sourcePoints[2] = mappedPoints[2] + rotateHandle.pivotX;
					sourcePoints[3] = mappedPoints[3] - rotateHandle.pivotY;
					sourcePoints[4] = mappedPoints[4] + rotateHandle.pivotX;
					sourcePoints[5] = mappedPoints[5] + rotateHandle.pivotY;
					sourcePoints[6] = mappedPoints[6] - rotateHandle.pivotX;
					sourcePoints[7] = mappedPoints[7] + rotateHandle.pivotY;
					Matrix matrix = new Matrix();
					matrix.postRotate(shape.degree, center[0], center[1]);
					matrix.mapPoints(pts, sourcePoints);
					// visible bounds of the active shape
					float[] bounds = new float[8];
					sourcePoints[0] = 0;
					sourcePoints[1] = 0;
					sourcePoints[2] = activeShape.width;
					sourcePoints[3] = 0;
					sourcePoints[4] = activeShape.width;
					sourcePoints[5] = activeShape.height;
					sourcePoints[6] = 0;
					sourcePoints[7] = activeShape.height;
					// The region a handle may sit in is activeShape's mapped box clamped to
					// baseShape. If that box lies fully outside the base, the rotate handle is not
					// drawn.
					setShapeMatrix(matrix, activeShape);
					matrix.mapPoints(bounds, sourcePoints);
					if(bounds[0] < baseShape.width && bounds[1] < baseShape.height && bounds[4] > 0 && bounds[5] > 0)
					{
						float left = bounds[0] < 0 ? 0 : bounds[0];
						float top = bounds[1] < 0 ? 0 : bounds[1];
						float right = bounds[4] > baseShape.width ? baseShape.width : bounds[4];
						float bottom = bounds[5] > baseShape.height ? baseShape.height : bounds[5];
						// Shrinks the region by the handle's pivot offsets on each axis, but only
						// when the region is wider or taller than the handle, so narrow regions
						// are not inverted.
						if(right - left > rotateHandle.width)
						{
							left += rotateHandle.pivotX;
							right -= rotateHandle.pivotX;
						}
						if(bottom - top > rotateHandle.height)
						{
							top += rotateHandle.pivotY;
							bottom -= rotateHandle.pivotY;
						}
						float centerX = (left + right) / 2;
						float centerY = (top + bottom) / 2;
						// Uses the first corner that lies inside the region, trying bottom-right,
						// bottom-left, top-left, then top-right. Top-right is left to the scale
						// handle whenever that handle is shown.
						if(pts[4] > left && pts[4] < right && pts[5] > top && pts[5] < bottom)
						{
							localPoint[0] = pts[4];
							localPoint[1] = pts[5];
						}
						else if(pts[6] > left && pts[6] < right && pts[7] > top && pts[7] < bottom)
						{
							localPoint[0] = pts[6];
							localPoint[1] = pts[7];
						}
						else if(pts[0] > left && pts[0] < right && pts[1] > top && pts[1] < bottom)
						{
							localPoint[0] = pts[0];
							localPoint[1] = pts[1];
						}
						else if((scaleHandle == null || !scaleEnabled) && pts[2] > left && pts[2] < right && pts[3] > top && pts[3] < bottom)
						{
							localPoint[0] = pts[2];
							localPoint[1] = pts[3];
						}
						else
						{
							float d0 = ImageUtils.hypot(centerX - pts[0], centerY - pts[1]);
							// When no corner fits, picks the corner nearest the region's center.
							// 999999 keeps top-right from winning while the scale handle is
							// enabled.
							float d2 = scaleHandle != null && scaleEnabled ? 999999 : ImageUtils.hypot(centerX - pts[2], centerY - pts[3]);
							float d4 = ImageUtils.hypot(centerX - pts[4], centerY - pts[5]);
							float d6 = ImageUtils.hypot(centerX - pts[6], centerY - pts[7]);
							float d = Math.min(Math.min(Math.min(d0, d2), d4), d6);
							// On equal distances, the order bottom-right, top-right, bottom-left,
							// top-left decides.
							if(d == d4)
							{
								localPoint[0] = pts[4];
								localPoint[1] = pts[5];
							}
							else if(d == d2)
							{
								localPoint[0] = pts[2];
								localPoint[1] = pts[3];
							}
							else if(d == d6)
							{
								localPoint[0] = pts[6];
								localPoint[1] = pts[7];
							}
							else
							{
								localPoint[0] = pts[0];
								localPoint[1] = pts[1];
							}
						}
						// Converts the chosen view point back into the coordinates that the
						// handle's x and y use. Subtracting the pivot centers the handle bitmap on
						// that point.
						inverseTransformPoints(viewPoint, localPoint);
						rotateHandle.x = viewPoint[0] - rotateHandle.pivotX;
						rotateHandle.y = viewPoint[1] - rotateHandle.pivotY;
						paint.reset();
						paint.setAntiAlias(true);
						paint.setFilterBitmap(true);
						buildShapeMatrix(tempMatrix, rotateHandle);
						canvas.drawBitmap(rotateHandle.bmp, tempMatrix, paint);
					}
				}
				// The scale handle always goes at the rotated top-right corner, pushed outward,
				// even when that corner falls outside the view.
				if(scaleHandle != null && scaleEnabled)
				{
					// Reads mappedPoints from the unrotated box computed above. The rotate-handle
					// block wrote only pts, bounds and sourcePoints, so that box is still intact
					// here.
					sourcePoints[0] = mappedPoints[0] - scaleHandle.pivotX;
					sourcePoints[1] = mappedPoints[1] - scaleHandle.pivotY;
					sourcePoints[2] = mappedPoints[2] + scaleHandle.pivotX;
					sourcePoints[3] = mappedPoints[3] - scaleHandle.pivotY;
					sourcePoints[4] = mappedPoints[4] + scaleHandle.pivotX;
					sourcePoints[5] = mappedPoints[5] + scaleHandle.pivotY;
					sourcePoints[6] = mappedPoints[6] - scaleHandle.pivotX;
					sourcePoints[7] = mappedPoints[7] + scaleHandle.pivotY;
					tempMatrix.reset();
					tempMatrix.postRotate(shape.degree, center[0], center[1]);
					tempMatrix.mapPoints(mappedPoints, sourcePoints);
					localPoint[0] = mappedPoints[2];
					localPoint[1] = mappedPoints[3];
					inverseTransformPoints(viewPoint, localPoint);
					scaleHandle.x = viewPoint[0] - scaleHandle.pivotX;
					scaleHandle.y = viewPoint[1] - scaleHandle.pivotY;
					paint.reset();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					buildShapeMatrix(tempMatrix, scaleHandle);
					canvas.drawBitmap(scaleHandle.bmp, tempMatrix, paint);
				}
			}
		}
	}

	/**
	 * Builds the view matrix for a handle bitmap: an optional flip, then centering its pivot on
	 * the mapped center, then rotation. No scale is applied, so handles keep their bitmap size at
	 * any zoom.
	 */
	protected void buildShapeMatrix(Matrix matrix, ShapeEx shape)
	{
		float[] center = new float[2];
		center[0] = shape.x + shape.pivotX;
		center[1] = shape.y + shape.pivotY;
		float[] mappedPoint = new float[2];
		transformPoints(mappedPoint, center);
		matrix.reset();
		// A vertical flip mirrors y within height, and a horizontal flip mirrors x within width.
		// For example, with height 40, local y=0 maps to 40. Any other flip value keeps the
		// identity matrix.
		if(shape.flip == Shape.Flip.VERTICAL)
		{
			matrix.setValues(new float[] {1, 0, 0, 0, -1, shape.height, 0, 0, 1});
		}
		else if(shape.flip == Shape.Flip.HORIZONTAL)
		{
			matrix.setValues(new float[] {-1, 0, shape.width, 0, 1, 0, 0, 0, 1});
		}
		matrix.postTranslate(mappedPoint[0] - shape.pivotX, mappedPoint[1] - shape.pivotY);
		matrix.postRotate(shape.degree, mappedPoint[0], mappedPoint[1]);
	}

	/**
	 * Tests a point against a handle using the same unscaled matrix it is drawn with, passing the
	 * nine matrix values and the handle's size to ProcessorV2.IsSelectTarget.
	 */
	protected boolean hitTest(ShapeEx shape, float x, float y)
	{
		float[] mValues = new float[9];
		Matrix matrix = new Matrix();
		buildShapeMatrix(matrix, shape);
		matrix.getValues(mValues);
		return ProcessorV2.IsSelectTarget(mValues, shape.width, shape.height, x, y);
	}

	/**
	 * Starts a one-finger gesture. In mode 4 dragShape can be null when there is no image, and
	 * moves then do nothing.
	 */
	@Override
	protected void onSingleDown(MotionEvent event)
	{
		dragging = true;
		switch(touchMode)
		{
			case 1:
				dragShape = baseShape;
				beginPan(downX, downY);
				break;
			case 4:
				dragShape = imageShape;
				beginPan(downX, downY);
				break;
			case 8:
				if(selectedIndex >= 0)
				{
					// Handles are tested only while a shape is selected, and the rotate handle
					// takes priority over the scale handle. Breaking here skips the shape hit test
					// below.
					if(rotateHandle != null && rotateEnabled && hitTest(rotateHandle, downX, downY))
					{
						dragShape = shapes.get(selectedIndex);
						handleActive = true;
						handleType = 1;
						float[] center = new float[2];
						center[0] = dragShape.x + dragShape.pivotX;
						center[1] = dragShape.y + dragShape.pivotY;
						float[] mappedPoint = new float[2];
						transformPoints(mappedPoint, center);
						startX = mappedPoint[0];
						startY = mappedPoint[1];
						// The shape's center becomes the first point and the finger the second, so
						// later moves rotate and scale about the center.
						beginRotateScale(mappedPoint[0], mappedPoint[1], downX, downY);
						break;
					}
					else if(scaleHandle != null && scaleEnabled && hitTest(scaleHandle, downX, downY))
					{
						dragShape = shapes.get(selectedIndex);
						handleActive = true;
						handleType = 2;
						beginHandleScale(downX, downY);
						break;
					}
				}
				int index = hitTestShape(shapes, downX, downY);
				if(index >= 0)
				{
					dragShape = shapes.get(index);
					// Moves the hit shape to the end of the list so it draws on top. The selection
					// then becomes the last index.
					shapes.remove(index);
					shapes.add(dragShape);
					selectedIndex = shapes.size() - 1;
					handleActive = false;
					beginPan(downX, downY);
					callback.onSelectionChanged(selectedIndex);
					requestRedraw();
				}
				else
				{
					// A tap on empty space clears the selection, and reports -1 only when
					// something was selected.
					if(selectedIndex >= 0)
					{
						selectedIndex = -1;
						callback.onSelectionChanged(selectedIndex);
						requestRedraw();
					}
					handleActive = false;
					dragShape = null;
				}
				break;
			default:
				dragShape = null;
				break;
		}
	}

	/**
	 * A second finger always ends any handle drag and starts a two-finger transform from the
	 * current pointer positions.
	 */
	@Override
	protected void onPointerDown(MotionEvent event)
	{
		dragging = true;
		handleActive = false;
		switch(touchMode)
		{
			case 1:
				dragShape = baseShape;
				beginMoveCenter(firstPointerX, firstPointerY, secondPointerX, secondPointerY);
				break;
			case 4:
				dragShape = imageShape;
				beginTransform(firstPointerX, firstPointerY, secondPointerX, secondPointerY);
				break;
			case 8:
				float px = (firstPointerX + secondPointerX) / 2;
				float py = (firstPointerY + secondPointerY) / 2;
				// Mode 8 hit-tests the midpoint between the two fingers, not either finger.
				int index = hitTestShape(shapes, px, py);
				if(index >= 0)
				{
					dragShape = shapes.get(index);
					shapes.remove(index);
					shapes.add(dragShape);
					selectedIndex = shapes.size() - 1;
					beginTransform(firstPointerX, firstPointerY, secondPointerX, secondPointerY);
					callback.onSelectionChanged(selectedIndex);
					requestRedraw();
				}
				else
				{
					if(selectedIndex >= 0)
					{
						if(selectedIndex >= 0)
						{
							selectedIndex = -1;
							callback.onSelectionChanged(selectedIndex);
							requestRedraw();
						}
						dragShape = null;
					}
				}
				break;
			default:
				dragShape = null;
				break;
		}
	}

	/**
	 * Does nothing unless a down event picked a dragShape. Mode 1 moves the base one to one; the
	 * other modes divide by the base scale through updateScaledPan.
	 */
	@Override
	protected void onSingleMove(MotionEvent event)
	{
		if(dragShape != null)
		{
			switch(touchMode)
			{
				case 1:
					updatePan(event.getX(), event.getY());
					requestRedraw();
					break;
				case 4:
					updateScaledPan(event.getX(), event.getY());
					requestRedraw();
					break;
				case 8:
					if(handleActive)
					{
						if(handleType == 1)
						{
							updateRotateScale(startX, startY, event.getX(), event.getY());
						}
						else if(handleType == 2)
						{
							updateHandleScale(event.getX(), event.getY());
						}
					}
					else
					{
						updateScaledPan(event.getX(), event.getY());
					}
					requestRedraw();
					break;
			}
		}
	}

	/**
	 * Uses pointers 0 and 1. Mode 1 pans and scales without rotating, while modes 4 and 8 also
	 * rotate.
	 */
	@Override
	protected void onMultiMove(MotionEvent event)
	{
		if(dragShape != null)
		{
			switch(touchMode)
			{
				case 1:
					updateMoveCenter(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					requestRedraw();
					break;
				case 4:
				case 8:
					updateTransform(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					requestRedraw();
					break;
			}
		}
	}

	/**
	 * Ends any gesture. Clearing dragShape makes later moves no-ops until the next down, and the
	 * redraw shows the handles again now that dragging is false.
	 */
	@Override
	protected void onSingleUp(MotionEvent event)
	{
		dragging = false;
		handleActive = false;
		switch(touchMode)
		{
			case 4:
				// Keeps imageShape's center inside activeShape's scaled box. The box is widened on
				// each side by the part of the image's half-extent that exceeds area.
				if(imageShape != null && imageShape == dragShape)
				{
					float area;
					if(activeShape.width > activeShape.height)
					{
						area = minRatio * activeShape.width * activeShape.scaleX;
					}
					else
					{
						area = minRatio * activeShape.height * activeShape.scaleY;
					}
					float extraX = activeShape.pivotX * activeShape.scaleX;
					float extraY = activeShape.pivotY * activeShape.scaleY;
					float left = activeShape.x + activeShape.pivotX - extraX;
					float top = activeShape.y + activeShape.pivotY - extraY;
					float right = activeShape.x + activeShape.pivotX + extraX;
					float bottom = activeShape.y + activeShape.pivotY + extraY;
					extraX = imageShape.pivotX * imageShape.scaleX;
					extraY = imageShape.pivotY * imageShape.scaleY;
					// Example: activeShape 400x300 at (0,0), pivot (200,150), scale 1, minRatio
					// 0.25 gives area 100 and a box of 0..400 by 0..300. Image half-extents 300
					// and 200 widen it to -200..600 by -100..400, so a center at x=700 is pulled
					// back to 600.
					if(extraX > area)
					{
						left -= extraX - area;
						right += extraX - area;
					}
					if(extraY > area)
					{
						bottom += extraY - area;
						top -= extraY - area;
					}
					float px = imageShape.x + imageShape.pivotX;
					float py = imageShape.y + imageShape.pivotY;
					if(px < left)
					{
						imageShape.x = left - imageShape.pivotX;
					}
					else if(px > right)
					{
						imageShape.x = right - imageShape.pivotX;
					}
					if(py < top)
					{
						imageShape.y = top - imageShape.pivotY;
					}
					else if(py > bottom)
					{
						imageShape.y = bottom - imageShape.pivotY;
					}
				}
				break;
		}
		dragShape = null;
		requestRedraw();
	}

	/**
	 * Lifting either finger ends the whole gesture through onSingleUp. The remaining finger moves
	 * nothing until a new down.
	 */
	@Override
	protected void onPointerUp(MotionEvent event)
	{
		onSecondPointerUp(event);
	}

	@Override
	protected void onSecondPointerUp(MotionEvent event)
	{
		onSingleUp(event);
	}

	/**
	 * A cancel is handled like a lift, including the imageShape clamp in mode 4.
	 */
	@Override
	protected void onSingleCancel(MotionEvent event)
	{
		dragging = false;
		handleActive = false;
		onSingleUp(event);
		dragShape = null;
	}

	/**
	 * Stores in initialAngle the angle in degrees from point 2 to point 1. It uses screen
	 * coordinates, so it turns the same way as Matrix.postRotate. Adding 180 covers the left
	 * half-plane, and equal x is forced to ±90 to avoid dividing by zero. Coinciding points give
	 * 90.
	 */
	protected void beginRotate(float x1, float y1, float x2, float y2)
	{
		if(y1 - y2 != 0)
		{
			initialAngle = (float)Math.toDegrees(Math.atan((double)(y1 - y2) / (x1 - x2)));
			// Example: point 1 (0,10) and point 2 (10,0) give atan(10/-10) = -45, and adding 180
			// gives 135.
			if(x1 < x2)
			{
				initialAngle += 180;
			}
		}
		else
		{
			if(x1 >= x2)
			{
				initialAngle = 0;
			}
			else
			{
				initialAngle = 180;
			}
		}
		if(x1 - x2 == 0)
		{
			if(y1 >= y2)
			{
				initialAngle = 90;
			}
			else
			{
				initialAngle = -90;
			}
		}
		// Snapshot of the shape's angle, so updates add the change in angle instead of
		// accumulating it.
		startRotation = dragShape.degree;
	}

	/**
	 * Computes the current angle the same way as beginRotate and sets degree to startRotation plus
	 * the change. For example, start 30, initial angle 0 and current angle 90 give 120. The result
	 * is not wrapped into 0..360.
	 */
	protected void updateRotate(float x1, float y1, float x2, float y2)
	{
		float angle;
		if(y1 - y2 != 0)
		{
			angle = (float)Math.toDegrees(Math.atan((double)(y1 - y2) / (x1 - x2)));
			if(x1 < x2)
			{
				angle += 180;
			}
		}
		else
		{
			if(x1 >= x2)
			{
				angle = 0;
			}
			else
			{
				angle = 180;
			}
		}
		if(x1 - x2 == 0)
		{
			if(y1 >= y2)
			{
				angle = 90;
			}
			else
			{
				angle = -90;
			}
		}
		angle = startRotation + angle;
		dragShape.degree = angle - initialAngle;
	}

	/**
	 * initialDistance keeps the starting distance; startScaleX and startScaleY keep the
	 * starting scaleX and scaleY.
	 */
	protected void beginScale(float x1, float y1, float x2, float y2)
	{
		initialDistance = ImageUtils.hypot(x1 - x2, y1 - y2);
		startScaleX = dragShape.scaleX;
		startScaleY = dragShape.scaleY;
	}

	protected void updateScale(float x1, float y1, float x2, float y2)
	{
		float d = ImageUtils.hypot(x1 - x2, y1 - y2);
		// Below 10 pixels of separation the scale is left unchanged. Otherwise it is the starting
		// scale times the ratio: an initial distance of 100 and a current distance of 150 give 1.5
		// times the start.
		if(d > 10)
		{
			d /= initialDistance;
			dragShape.setScale(startScaleX * d, startScaleY * d);
		}
	}

	/**
	 * With the rotate handle, the first point is the fixed center, so moving the finger around it
	 * rotates and moving it outward enlarges.
	 */
	protected void beginRotateScale(float x1, float y1, float x2, float y2)
	{
		beginRotate(x1, y1, x2, y2);
		beginScale(x1, y1, x2, y2);
	}

	protected void updateRotateScale(float x1, float y1, float x2, float y2)
	{
		updateRotate(x1, y1, x2, y2);
		updateScale(x1, y1, x2, y2);
	}

	/**
	 * Pans the midpoint one to one and pinch-scales, with no rotation. Mode 1 uses this for
	 * baseShape.
	 */
	protected void beginMoveCenter(float x1, float y1, float x2, float y2)
	{
		beginPan((x1 + x2) / 2, (y1 + y2) / 2);
		beginScale(x1, y1, x2, y2);
	}

	protected void updateMoveCenter(float x1, float y1, float x2, float y2)
	{
		updatePan((x1 + x2) / 2, (y1 + y2) / 2);
		updateScale(x1, y1, x2, y2);
	}

	/**
	 * Pans the midpoint, rotates and scales. updateTransform uses the base-scaled pan, so the
	 * shape follows the fingers at any zoom.
	 */
	protected void beginTransform(float x1, float y1, float x2, float y2)
	{
		beginPan((x1 + x2) / 2, (y1 + y2) / 2);
		beginRotate(x1, y1, x2, y2);
		beginScale(x1, y1, x2, y2);
	}

	protected void updateTransform(float x1, float y1, float x2, float y2)
	{
		updateScaledPan((x1 + x2) / 2, (y1 + y2) / 2);
		updateRotate(x1, y1, x2, y2);
		updateScale(x1, y1, x2, y2);
	}

	/**
	 * Maps the shape's local top-right corner (width,0) into view space with translation, combined
	 * scale and rotation. touchOffset stores corner minus finger, so later moves track the corner
	 * and the scale does not jump on the first move.
	 */
	protected void beginHandleScale(float x1, float y1)
	{
		Matrix matrix = new Matrix();
		float[] center = new float[2];
		center[0] = dragShape.x + dragShape.pivotX;
		center[1] = dragShape.y + dragShape.pivotY;
		float[] mappedPoint = new float[2];
		transformPoints(mappedPoint, center);
		matrix.postTranslate(mappedPoint[0] - dragShape.pivotX, mappedPoint[1] - dragShape.pivotY);
		matrix.postScale(dragShape.scaleX * baseShape.scaleX, dragShape.scaleY * baseShape.scaleY, mappedPoint[0], mappedPoint[1]);
		matrix.postRotate(dragShape.degree, mappedPoint[0], mappedPoint[1]);
		mappedIn[0] = dragShape.width;
		mappedIn[1] = 0;
		matrix.mapPoints(mappedOut, mappedIn);
		touchOffsetX = mappedOut[0] - x1;
		touchOffsetY = mappedOut[1] - y1;
		if(inverseMatrix == null)
		{
			inverseMatrix = new Matrix();
		}
		inverseMatrix.reset();
		matrix.invert(inverseMatrix);
		// The inverse takes view points back to local coordinates at scale 1, and the post-scale
		// about the pivot puts them back at the current scale. For example, width 100, pivot 50
		// and scaleX 1.5 map the corner to 125, which updateHandleScale turns back into 2*75/100 =
		// 1.5.
		inverseMatrix.postScale(dragShape.scaleX, dragShape.scaleY, dragShape.pivotX, dragShape.pivotY);
		startScaleX = dragShape.scaleX;
		startScaleY = dragShape.scaleY;
	}

	protected void updateHandleScale(float x, float y)
	{
		mappedIn[0] = touchOffsetX + x;
		mappedIn[1] = touchOffsetY + y;
		inverseMatrix.mapPoints(mappedOut, mappedIn);
		// Clamps at the pivot, so dragging past the center gives a scale of 0 rather than a
		// negative one. The y test is reversed because the corner sits above the pivot.
		if(mappedOut[0] < dragShape.pivotX)
		{
			mappedOut[0] = dragShape.pivotX;
		}
		if(mappedOut[1] > dragShape.pivotY)
		{
			mappedOut[1] = dragShape.pivotY;
		}
		// Sets the two axes independently from the corner's distance to the pivot, so the shape
		// can stretch unevenly. The formula assumes the pivot is at half the width and half the
		// height.
		dragShape.setScale(2 * (mappedOut[0] - dragShape.pivotX) / dragShape.width, 2 * (dragShape.pivotY - mappedOut[1]) / dragShape.height);
	}

	/**
	 * startShapeX and startShapeY hold the shape's offset at the start of the pan.
	 */
	protected void beginPan(float x, float y)
	{
		// Here touchOffset holds the finger's start position, while beginHandleScale uses the same
		// fields for a corner offset. Only one begin method's meaning is valid at a time.
		touchOffsetX = x;
		touchOffsetY = y;
		startShapeX = dragShape.x;
		startShapeY = dragShape.y;
	}

	/**
	 * Example: with baseShape.scaleX 2, a 100-pixel finger move shifts the shape's x by 50.
	 */
	protected void updateScaledPan(float x, float y)
	{
		dragShape.x = (x - touchOffsetX) / baseShape.scaleX + startShapeX;
		dragShape.y = (y - touchOffsetY) / baseShape.scaleY + startShapeY;
	}

	protected void updatePan(float x, float y)
	{
		dragShape.x = x - touchOffsetX + startShapeX;
		dragShape.y = y - touchOffsetY + startShapeY;
	}

	/**
	 * Marks the cache stale and invalidates the view, so the next onDraw rebuilds it once.
	 */
	public void requestRedraw()
	{
		dirty = true;
		invalidate();
	}

	/**
	 * Receives the new selected index, or -1 when the selection is cleared.
	 */
	public interface ControlCallback
	{
		void onSelectionChanged(int index);
	}
}
