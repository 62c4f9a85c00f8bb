/*
 * Draws a crop area made of layers: a background that is tiled or filled with a solid colour, a
 * second base image, an overlay, and a list of elements. Touch gestures move, scale and rotate
 * these layers. Drawing runs onDraw → drawContent → clip, background, layers, selection frame and
 * handles. While a finger is down it draws live; when idle it copies a cached bitmap, which is
 * repainted only after fitBaseToView sets needsRedraw. editMode picks what gestures act on: 1 the
 * base shape, 4 the second image, 8 the element list. The down handlers store the target in the
 * inherited shape field, and the move handlers then update it. Each lift goes through onSingleUp,
 * which clears gesture state and refits the base to the view.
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
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.SimpleHorizontalListView;

import java.util.ArrayList;

public class CoreViewV3 extends RelativeView
{
	public CoreViewV3(Context context)
	{
		super(context);
	}

	/**
	 * 底层图片
	 */
	public ShapeEx baseShape2;
	/**
	 * Tiled across the crop area when it has a bitmap; when null, drawBackground fills with
	 * backgroundColor instead, unless that colour is 0.
	 */
	public ShapeEx background;
	public ShapeEx overlayShape;
	/**
	 * List order is paint order, so later entries draw on top; selecting an element moves it to
	 * the end.
	 */
	public ArrayList<ShapeEx> shapes;
	/**
	 * Fraction of the crop area's longer scaled side, used in onSingleUp as the overlap kept
	 * between the second image and the crop area.
	 */
	public float marginRatio;

	/**
	 * 背景默认填充颜色
	 */
	public int backgroundColor;

	/**
	 * 控制图标&控制状态
	 */
	protected ShapeEx scaleHandle;
	protected ShapeEx rotateHandle;
	protected boolean scaleEnabled;
	protected boolean rotateEnabled;
	/**
	 * drawHandles clears and sets these; onSingleDown tests a handle for a hit only when it was
	 * drawn on the last idle frame.
	 */
	private boolean rotateHandlePlaced;
	private boolean scaleHandlePlaced;

	/**
	 * fitBaseToView handles only value 1; any other value leaves the base shape unchanged.
	 */
	protected int fitMode;

	/**
	 * 渲染状态控制
	 */
	protected int editMode;
	/**
	 * Created lazily at the base shape's size and reused for idle frames; needsRedraw tells onDraw
	 * to repaint it.
	 */
	protected Bitmap cachedBitmap;
	/**
	 * onDraw paints nothing until this is true.
	 */
	protected boolean canDraw;
	protected boolean needsRedraw;

	/**
	 * 元素选中事件回调
	 */
	protected ControlCallback callback;

	public interface ControlCallback
	{
		/**
		 * Receives the new index into shapes after a selection, or -1 when the selection is
		 * cleared.
		 */
		public void onSelectedIndexChanged(int selectedIndex);
	}

	/**
	 * 用户交互控制状态
	 */
	protected boolean touching;
	protected boolean handleDragging;    //是否拖动控制手柄
	/**
	 * 1 means the rotate handle is being dragged, 2 the scale handle; read only while
	 * handleDragging is true.
	 */
	protected int handleMode;    //缩放/旋转模式

	/**
	 * 控制元素选择
	 */
	protected int selectedIndex;

	//渲染
	protected PaintFlagsDrawFilter drawFilter;
	protected Paint paint;
	protected Matrix matrix;
	protected Path path;
	/**
	 * Two-element scratch points for mapping one position between shape and view space; several
	 * methods overwrite them, so values do not survive across calls.
	 */
	protected float[] tempPoint;
	protected float[] screenPoint;
	/**
	 * Eight-element scratch arrays holding four corners as x,y pairs in the order top-left,
	 * top-right, bottom-right, bottom-left; sourcePoints is the input, mappedPoints2 the mapped
	 * result.
	 */
	protected float[] mappedPoints2;    //刷新选择框时使用
	protected float[] sourcePoints;    //刷新选择框时使用
	/**
	 * Set in onSingleDown to the shape's view-space center when a rotate-handle drag starts, and
	 * used as the fixed pivot for every later rotateZoomShape call.
	 */
	protected float startX;
	protected float startY;

	/**
	 * Nothing is drawn until canDraw is set and the crop area has a positive size. While touching,
	 * content goes straight to the view each frame; when idle, the cache is repainted only if
	 * needsRedraw is set and is otherwise just copied.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(canDraw && cropShape.width > 0 && cropShape.height > 0)
		{
			if(touching) //编辑状态，画的慢点
			{
				drawContent(canvas, editMode);
			}
			else //保持状态直接弄张图存起来，这样快
			{
				// If the base shape has no size yet, no cache exists and the idle frame draws
				// nothing.
				if(cachedBitmap == null && baseShape.width > 0 && baseShape.height > 0)
				{
					cachedBitmap = Bitmap.createBitmap(baseShape.width, baseShape.height, Bitmap.Config.ARGB_8888);
				}
				if(cachedBitmap != null)
				{
					if(needsRedraw)
					{
						Canvas cacheCanvas = new Canvas(cachedBitmap);
						// The cache is reused between frames, so it is cleared before repainting
						// to keep old content from remaining under transparent areas.
						cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
						drawContent(cacheCanvas, editMode);
						needsRedraw = false;
					}
					canvas.save();
					paint.reset();
					canvas.drawBitmap(cachedBitmap, 0, 0, paint);
					canvas.restore();
				}
			}
		}
	}

	/**
	 * 实时绘制内容
	 */
	protected void drawContent(Canvas canvas, int editMode)
	{
		// Paint order sets stacking: background, second image, overlay, then elements in list
		// order, with the selection frame and handles last so they stay on top.
		canvas.save();
		canvas.setDrawFilter(drawFilter);

		clipToImage(canvas);
		drawBackground(canvas, background, backgroundColor);

		drawShape(canvas, baseShape2);
		drawShape(canvas, overlayShape);

		int size = shapes.size();
		for(int i = 0; i < size; ++i)
		{
			drawShape(canvas, shapes.get(i));
		}

		if(selectedIndex >= 0 && selectedIndex < shapes.size())
		{
			ShapeEx shape = shapes.get(selectedIndex);
			drawSelectionFrame(canvas, shape);
			// Skipping handles during a gesture also keeps the placement flags from the last idle
			// draw.
			if(!touching)
			{
				drawHandles(canvas, shape);
			}
		}

		canvas.restore();
	}

	protected void clipToImage(Canvas canvas)
	{
		// Only the mapped top-left and bottom-right corners are used, so the clip is the
		// axis-aligned rectangle they span, limited to the base shape's size.
		setShapeMatrix(matrix, cropShape);
		sourcePoints[0] = 0;
		sourcePoints[1] = 0;
		sourcePoints[2] = cropShape.width;
		sourcePoints[3] = 0;
		sourcePoints[4] = cropShape.width;
		sourcePoints[5] = cropShape.height;
		sourcePoints[6] = 0;
		sourcePoints[7] = cropShape.height;
		matrix.mapPoints(mappedPoints2, sourcePoints);

		// A fractional left or top edge is moved half a pixel inward, e.g. 10.3 becomes 10.8; a
		// negative edge is clamped to 0.
		if(mappedPoints2[0] < 0)
			mappedPoints2[0] = 0;
		else if(mappedPoints2[0] != (int)mappedPoints2[0])
			mappedPoints2[0] += 0.5f;

		if(mappedPoints2[1] < 0)
			mappedPoints2[1] = 0;
		else if(mappedPoints2[1] != (int)mappedPoints2[1])
			mappedPoints2[1] += 0.5f;

		// Right and bottom are truncated, e.g. 250.7 becomes 250, then capped at the base shape's
		// width and height.
		mappedPoints2[4] = (int)mappedPoints2[4];
		mappedPoints2[5] = (int)mappedPoints2[5];
		if(mappedPoints2[4] > baseShape.width)
			mappedPoints2[4] = baseShape.width;
		if(mappedPoints2[5] > baseShape.height)
			mappedPoints2[5] = baseShape.height;

		canvas.clipRect(mappedPoints2[0], mappedPoints2[1], mappedPoints2[4], mappedPoints2[5]);
	}

	protected void drawBackground(Canvas canvas, ShapeEx shape, int color)
	{
		if(shape != null)
		{
			// The crop area's on-view rectangle is built around its mapped pivot, using pivot
			// times both scales as half-width and half-height.
			tempPoint[0] = cropShape.x + cropShape.pivotX;
			tempPoint[1] = cropShape.y + cropShape.pivotY;
			mapToView(screenPoint, tempPoint);

			float halfWidth = cropShape.pivotX * cropShape.scaleX * baseShape.scaleX;
			float halfHeight = cropShape.pivotY * cropShape.scaleY * baseShape.scaleY;
			float pt0X = screenPoint[0] - halfWidth;
			float pt0Y = screenPoint[1] - halfHeight;
			float pt1X = halfWidth + screenPoint[0];
			float pt1Y = screenPoint[1] + halfHeight;
			// u0/u1 give the rectangle in texture space. Clipping a view edge below shifts u0 by
			// the same amount, so the repeating tiles stay anchored at the unclipped corner.
			// Example: pt0X of -30 gives u0X 30 and pt0X 0; the canvas is translated by -30, so
			// drawing starts 30 into the pattern, as if unclipped.
			float u0X = 0, u0Y = 0, u1X = pt1X - pt0X, u1Y = pt1Y - pt0Y;

			if(pt0X < 0)
			{
				u0X -= pt0X;
				pt0X = 0;
			}
			if(pt0Y < 0)
			{
				u0Y -= pt0Y;
				pt0Y = 0;
			}
			if(pt1X > baseShape.width)
			{
				u1X -= pt1X - baseShape.width;
				pt1X = baseShape.width;
			}
			if(pt1Y > baseShape.height)
			{
				u1Y -= pt1Y - baseShape.height;
				pt1Y = baseShape.height;
			}

			// Nothing is drawn when the rectangle lies entirely outside the base shape's area.
			if(pt0X >= baseShape.width || pt0Y >= baseShape.height || pt1X <= 0 || pt1Y <= 0)
				return;

			canvas.save();
			canvas.translate(pt0X - u0X, pt0Y - u0Y);
			if(shape.bmp != null)
			{
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				BitmapShader bs = new BitmapShader(shape.bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setShader(bs);
				canvas.drawRect(u0X, u0Y, u1X, u1Y, paint);
			}
			canvas.restore();
		}
		else if(color != 0)
			canvas.drawColor(color);
	}

	/**
	 * 绘制元素
	 */
	protected void drawShape(Canvas canvas, ShapeEx shape)
	{
		// Shapes with no bitmap are skipped; the bitmap is drawn through the matrix setShapeMatrix
		// builds for the shape.
		if(shape != null && shape.bmp != null)
		{
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			setShapeMatrix(matrix, shape);
			canvas.drawBitmap(shape.bmp, matrix, paint);
		}
	}

	protected void drawSelectionFrame(Canvas canvas, ShapeEx shape)
	{
		if(shape != null)
		{
			// The frame is the shape's bitmap bounds mapped through its matrix, drawn as four
			// lines in translucent white, two pixels wide.
			setShapeMatrix(matrix, shape);
			sourcePoints[0] = 0;
			sourcePoints[1] = 0;
			sourcePoints[2] = shape.width;
			sourcePoints[3] = 0;
			sourcePoints[4] = shape.width;
			sourcePoints[5] = shape.height;
			sourcePoints[6] = 0;
			sourcePoints[7] = shape.height;
			matrix.mapPoints(mappedPoints2, sourcePoints);

			paint.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xA0FFFFFF);
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeJoin(Paint.Join.MITER);
			paint.setStrokeWidth(2);

			canvas.drawLine(mappedPoints2[0], mappedPoints2[1], mappedPoints2[2], mappedPoints2[3], paint);
			canvas.drawLine(mappedPoints2[2], mappedPoints2[3], mappedPoints2[4], mappedPoints2[5], paint);
			canvas.drawLine(mappedPoints2[4], mappedPoints2[5], mappedPoints2[6], mappedPoints2[7], paint);
			canvas.drawLine(mappedPoints2[6], mappedPoints2[7], mappedPoints2[0], mappedPoints2[1], paint);
		}
	}

	protected void drawHandles(Canvas canvas, ShapeEx shape)
	{
		// Both flags are cleared first so that a handle not shown this time can't be hit by
		// onSingleDown.
		rotateHandlePlaced = false;
		scaleHandlePlaced = false;
		if(shape != null)
		{
			// This matrix only translates and scales around the view-space center, leaving
			// rotation out. The corners are rotated later, after being pushed outward by the
			// handle's half-size so the handle sits just outside the frame.
			matrix.reset();
			tempPoint[0] = shape.x + shape.pivotX;
			tempPoint[1] = shape.y + shape.pivotY;
			float[] center = new float[2];
			mapToView(center, tempPoint);
			matrix.postTranslate(center[0] - shape.pivotX, center[1] - shape.pivotY);
			matrix.postScale(shape.scaleX * baseShape.scaleX, shape.scaleY * baseShape.scaleY, center[0], center[1]);
			sourcePoints[0] = 0;
			sourcePoints[1] = 0;
			sourcePoints[2] = shape.width;
			sourcePoints[3] = 0;
			sourcePoints[4] = shape.width;
			sourcePoints[5] = shape.height;
			sourcePoints[6] = 0;
			sourcePoints[7] = shape.height;
			matrix.mapPoints(mappedPoints2, sourcePoints);

			if(rotateHandle != null && rotateEnabled)
			{
				float[] temp = new float[8];
				sourcePoints[0] = mappedPoints2[0] - rotateHandle.pivotX;
				sourcePoints[1] = mappedPoints2[1] - rotateHandle.pivotY;
				sourcePoints[2] = mappedPoints2[2] + rotateHandle.pivotX;
				sourcePoints[3] = mappedPoints2[3] - rotateHandle.pivotY;
				sourcePoints[4] = mappedPoints2[4] + rotateHandle.pivotX;
				sourcePoints[5] = mappedPoints2[5] + rotateHandle.pivotY;
				sourcePoints[6] = mappedPoints2[6] - rotateHandle.pivotX;
				sourcePoints[7] = mappedPoints2[7] + rotateHandle.pivotY;

				// Corners are rotated by the shape's degree around its center, giving each
				// candidate handle center in view space.
				Matrix m = new Matrix();
				m.postRotate(shape.degree, center[0], center[1]);
				m.mapPoints(temp, sourcePoints);

				float[] tempValues = new float[8];
				sourcePoints[0] = 0;
				sourcePoints[1] = 0;
				sourcePoints[2] = cropShape.width;
				sourcePoints[3] = 0;
				sourcePoints[4] = cropShape.width;
				sourcePoints[5] = cropShape.height;
				sourcePoints[6] = 0;
				sourcePoints[7] = cropShape.height;
				// The same matrix object is reset to map the crop area, whose corners bound where
				// the rotate handle may go.
				setShapeMatrix(m, cropShape);
				m.mapPoints(tempValues, sourcePoints);

				// If the crop area does not overlap the base area at all, the rotate handle is
				// neither drawn nor placed.
				if(tempValues[0] < baseShape.width && tempValues[1] < baseShape.height && tempValues[4] > 0 && tempValues[5] > 0)
				{
					float imageX0 = tempValues[0] < 0 ? 0 : tempValues[0];
					float imageY0 = tempValues[1] < 0 ? 0 : tempValues[1];
					float imageX1 = tempValues[4] > baseShape.width ? baseShape.width : tempValues[4];
					float imageY1 = tempValues[5] > baseShape.height ? baseShape.height : tempValues[5];

					// The visible area is shrunk by half a handle on each side, only when it is
					// wide or tall enough, so that a handle centered inside it fits.
					if(imageX1 - imageX0 > rotateHandle.width)
					{
						imageX0 += rotateHandle.pivotX;
						imageX1 -= rotateHandle.pivotX;
					}
					if(imageY1 - imageY0 > rotateHandle.height)
					{
						imageY0 += rotateHandle.pivotY;
						imageY1 -= rotateHandle.pivotY;
					}

					// Corners are tried in the order bottom-right, bottom-left, top-left.
					// Top-right is left for the scale handle when that is active; otherwise
					// top-right is taken by the final else when it is visible.
					float centerX = (imageX0 + imageX1) / 2;
					float centerY = (imageY0 + imageY1) / 2;

					//优先选可见区域内的角放旋转手柄，都不在时选离可见区域中心最近的角
					if(temp[4] > imageX0 && temp[4] < imageX1 && temp[5] > imageY0 && temp[5] < imageY1)
					{
						tempPoint[0] = temp[4];
						tempPoint[1] = temp[5];
					}
					else if(temp[6] > imageX0 && temp[6] < imageX1 && temp[7] > imageY0 && temp[7] < imageY1)
					{
						tempPoint[0] = temp[6];
						tempPoint[1] = temp[7];
					}
					else if(temp[0] > imageX0 && temp[0] < imageX1 && temp[1] > imageY0 && temp[1] < imageY1)
					{
						tempPoint[0] = temp[0];
						tempPoint[1] = temp[1];
					}
					else if(((scaleHandle != null && scaleEnabled) || (!(temp[2] > imageX0 && temp[2] < imageX1 && temp[3] > imageY0 && temp[3] < imageY1))))
					{
						float d0 = ImageUtils.hypot(centerX - temp[0], centerY - temp[1]);
						// A huge distance keeps top-right from winning while the scale handle uses
						// it. Ties go to bottom-right, then top-right, bottom-left, top-left.
						// Example: visible area (0,0)-(100,100) with corners at (-20,-20),
						// (120,-20), (120,120), (-20,120) puts all four about 99 away, so
						// bottom-right is chosen.
						float d1 = (scaleHandle != null && scaleEnabled) ? 999999 : ImageUtils.hypot(centerX - temp[2], centerY - temp[3]);
						float d2 = ImageUtils.hypot(centerX - temp[4], centerY - temp[5]);
						float d3 = ImageUtils.hypot(centerX - temp[6], centerY - temp[7]);
						d0 = Math.min(d0, d1);
						d0 = Math.min(d0, d2);
						d0 = Math.min(d0, d3);
						if(d0 == d2)
						{
							tempPoint[0] = temp[4];
							tempPoint[1] = temp[5];
						}
						else if(d0 == d1)
						{
							tempPoint[0] = temp[2];
							tempPoint[1] = temp[3];
						}
						else if(d0 == d3)
						{
							tempPoint[0] = temp[6];
							tempPoint[1] = temp[7];
						}
						else
						{
							tempPoint[0] = temp[0];
							tempPoint[1] = temp[1];
						}
					}
					else
					{
						// Reached only when the scale handle is inactive and the top-right corner
						// is inside the visible area.
						tempPoint[0] = temp[2];
						tempPoint[1] = temp[3];
					}
					// The chosen view point is mapped back to shape space; the handle's x,y is its
					// top-left, hence the pivot subtraction.
					mapToShape(screenPoint, tempPoint);
					rotateHandle.x = screenPoint[0] - rotateHandle.pivotX;
					rotateHandle.y = screenPoint[1] - rotateHandle.pivotY;

					paint.reset();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					buildMatrixRaw(matrix, rotateHandle);
					canvas.drawBitmap(rotateHandle.bmp, matrix, paint);
					rotateHandlePlaced = true;
				}
			}

			// The scale handle always goes on the top-right corner, pushed out and rotated like
			// the rotate candidates. mappedPoints2 still holds the unrotated frame here because
			// the rotate block wrote only to other arrays.
			if(scaleHandle != null && scaleEnabled)
			{
				sourcePoints[0] = mappedPoints2[0] - scaleHandle.pivotX;
				sourcePoints[1] = mappedPoints2[1] - scaleHandle.pivotY;
				sourcePoints[2] = mappedPoints2[2] + scaleHandle.pivotX;
				sourcePoints[3] = mappedPoints2[3] - scaleHandle.pivotY;
				sourcePoints[4] = mappedPoints2[4] + scaleHandle.pivotX;
				sourcePoints[5] = mappedPoints2[5] + scaleHandle.pivotY;
				sourcePoints[6] = mappedPoints2[6] - scaleHandle.pivotX;
				sourcePoints[7] = mappedPoints2[7] + scaleHandle.pivotY;
				matrix.reset();
				matrix.postRotate(shape.degree, center[0], center[1]);
				matrix.mapPoints(mappedPoints2, sourcePoints);
				tempPoint[0] = mappedPoints2[2];
				tempPoint[1] = mappedPoints2[3];
				mapToShape(screenPoint, tempPoint);
				scaleHandle.x = screenPoint[0] - scaleHandle.pivotX;
				scaleHandle.y = screenPoint[1] - scaleHandle.pivotY;

				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				buildMatrixRaw(matrix, scaleHandle);
				canvas.drawBitmap(scaleHandle.bmp, matrix, paint);
				scaleHandlePlaced = true;
			}
		}
	}

	/*
	  +-----------------------------------------------------+
	  | 交互控制
	  +-----------------------------------------------------+
	 */
	@Override
	protected void onSingleDown(MotionEvent event)
	{
		// Any editMode other than 1, 4 or 8 clears the target, so later moves do nothing.
		touching = true;
		switch(editMode)
		{
			case 1: //操作底图
				shape = baseShape;
				startDrag(shape, downX, downY);
				break;

			case 4: //操作第二层图片
				shape = baseShape2;
				startDrag(shape, downX, downY);
				break;

			case 8: //操作元素
				if(selectedIndex >= 0)
				{
					// Handles are checked before shapes, rotate first, so a handle lying over
					// another element takes the touch.
					if(rotateHandle != null && rotateEnabled && rotateHandlePlaced && hitTest(rotateHandle, downX, downY))
					{
						shape = shapes.get(selectedIndex);
						handleDragging = true;
						handleMode = 1; //旋转手柄
						float centerX = shape.x + shape.pivotX;
						float centerY = shape.y + shape.pivotY;
						// This local array shadows the screenPoint field, leaving the field's
						// scratch value untouched.
						float[] screenPoint = new float[2];
						mapToView(screenPoint, new float[] { centerX, centerY });
						startX = screenPoint[0];
						startY = screenPoint[1];
						startRotateZoom(shape, screenPoint[0], screenPoint[1], downX, downY);
						break;
					}
					else if(scaleHandle != null && scaleEnabled && scaleHandlePlaced && hitTest(scaleHandle, downX, downY))
					{
						shape = shapes.get(selectedIndex);
						handleDragging = true;
						handleMode = 2; //缩放手柄
						prepareHandleScale(shape, downX, downY);
						break;
					}
				}

				// The hit element is moved to the end of the list so it draws on top and is
				// selected at the last index; the callback gets the new index.
				int index = hitTestShape(shapes, downX, downY);
				if(index >= 0)
				{
					shape = shapes.get(index);
					shapes.remove(index);
					shapes.add(shape);
					selectedIndex = shapes.size() - 1;
					handleDragging = false;
					startDrag(shape, downX, downY);
					callback.onSelectedIndexChanged(selectedIndex);
					invalidate();
				}
				else
				{
					// Tapping empty space clears any selection, reports -1 to the callback and
					// leaves no target for moves.
					if(selectedIndex >= 0)
					{
						selectedIndex = -1;
						callback.onSelectedIndexChanged(selectedIndex);
						invalidate();
					}
					handleDragging = false;
					shape = null;
				}
				break;
			default:
				shape = null;
				break;
		}
	}

	@Override
	protected void onSingleMove(MotionEvent event)
	{
		if(touching && shape != null)
		{
			switch(editMode)
			{
				case 1:
					dragShapeUnscaled(shape, event.getX(), event.getY());
					invalidate();
					break;
				case 4:
					dragShape(shape, event.getX(), event.getY());
					invalidate();
					break;
				case 8:
					// While a handle is dragged, rotate mode turns about the pivot stored at down
					// time and scale mode follows the finger; otherwise the element itself is
					// dragged.
					if(handleDragging)
					{
						if(handleMode == 1)
							rotateZoomShape(shape, startX, startY, event.getX(), event.getY());
						else if(handleMode == 2)
							scaleByHandle(shape, event.getX(), event.getY());
					}
					else
						dragShape(shape, event.getX(), event.getY());
					invalidate();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onSingleUp(MotionEvent event)
	{
		if(touching)
		{
			switch(editMode)
			{
				case 4:
					if(baseShape2 != null)
					{
						// After the second image is dragged, its center is clamped so it keeps an
						// overlap of m with the crop area. Example: crop x 0, pivotX 100, scaleX 1
						// gives x0 0 and x1 200. marginRatio 0.1 on a 200 by 100 crop gives m 20.
						// An image with pivotX 50 and scaleX 2 has half-width 100, so the bounds
						// widen by 80 to -80..280. A center at 300 is pulled back to 280, leaving
						// the image's left edge 20 inside the crop.
						if(baseShape2 == shape)
						{
							float m = 0;
							if(cropShape.width > cropShape.height)
								m = marginRatio * cropShape.width * cropShape.scaleX;
							else
								m = marginRatio * cropShape.height * cropShape.scaleY;

							// Pivot times scale is treated as half the scaled size, both for the
							// crop area and for the second image.
							float w = cropShape.pivotX * cropShape.scaleX;
							float h = cropShape.pivotY * cropShape.scaleY;
							float x0 = cropShape.x + cropShape.pivotX - w;
							float y0 = cropShape.y + cropShape.pivotY - h;
							float x1 = cropShape.x + cropShape.pivotX + w;
							float y1 = cropShape.y + cropShape.pivotY + h;

							float pivotX = baseShape2.pivotX * baseShape2.scaleX;
							float pivotY = baseShape2.pivotY * baseShape2.scaleY;
							// If the image's scaled half-size is no more than m, the bounds stay
							// the crop rectangle itself.
							if(pivotX > m)
							{
								x0 -= (pivotX - m);
								x1 += (pivotX - m);
							}
							if(pivotY > m)
							{
								y0 -= (pivotY - m);
								y1 += (pivotY - m);
							}

							float x = baseShape2.x + baseShape2.pivotX;
							float y = baseShape2.y + baseShape2.pivotY;
							if(x < x0)
								baseShape2.x = x0 - baseShape2.pivotX;
							else if(x > x1)
								baseShape2.x = x1 - baseShape2.pivotX;
							if(y < y0)
								baseShape2.y = y0 - baseShape2.pivotY;
							else if(y > y1)
								baseShape2.y = y1 - baseShape2.pivotY;
						}
					}
					break;
				default:
					break;
			}
		}
		// Every lift ends the gesture and refits the base, which also marks the cache dirty so the
		// idle frame shows the result.
		touching = false;
		handleDragging = false;
		shape = null;
		refreshLayout();
	}

	@Override
	protected void onPointerDown(MotionEvent event)
	{
		// A second finger cancels any handle drag and switches the target to two-finger handling.
		touching = true;
		handleDragging = false;
		switch(editMode)
		{
			case 1:
				shape = baseShape;
				scaleByPointers(shape, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
				break;

			case 4:
				shape = baseShape2;
				startMultiTouch(shape, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
				break;

			case 8:
				// Elements are hit-tested at the midpoint between the two fingers; a hit is
				// brought to the top and selected, as with a single tap.
				int index = hitTestShape(shapes, (firstPointerX + secondPointerX) / 2.0f, (firstPointerY + secondPointerY) / 2.0f);
				if(index >= 0)
				{
					shape = shapes.get(index);
					shapes.remove(index);
					shapes.add(shape);
					selectedIndex = shapes.size() - 1;
					startMultiTouch(shape, firstPointerX, firstPointerY, secondPointerX, secondPointerY);
					callback.onSelectedIndexChanged(selectedIndex);
					invalidate();
				}
				else if(selectedIndex >= 0)
				{
					if(selectedIndex >= 0)
					{
						selectedIndex = -1;
						callback.onSelectedIndexChanged(selectedIndex);
						invalidate();
					}
					shape = null;
				}
				break;
			default:
				shape = null;
				break;
		}
	}

	@Override
	protected void onMultiMove(MotionEvent event)
	{
		// Only the first two pointers are read. Moves do nothing once a lift has cleared touching,
		// or when the down left no target.
		if(touching && shape != null)
		{
			switch(editMode)
			{
				case 1:
					translateByPointers(shape, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					invalidate();
					break;
				case 4:
				case 8:
					multiTouchMove(shape, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					invalidate();
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void onPointerUp(MotionEvent event)
	{
		// Lifting any one finger runs the full single-up path, so the remaining finger does
		// nothing until a new down.
		onSingleUp(event);
	}

	protected boolean hitTest(ShapeEx shape, float x, float y)
	{
		// The handle's matrix is flattened to its nine values and passed, with the handle size and
		// touch point, to ProcessorV2.IsSelectTarget, whose result is returned as is.
		float[] matrix = new float[9];
		Matrix m = new Matrix();
		buildMatrixRaw(m, shape);
		m.getValues(matrix);
		return ProcessorV2.IsSelectTarget(matrix, shape.width, shape.height, x, y);
	}

	/**
	 * 按当前控件尺寸重新适配并刷新
	 */
	public void refreshLayout()
	{
		fitBaseToView(getWidth(), getHeight());
	}

	protected void fitBaseToView(int measuredWidth, int measuredHeight)
	{
		// The cache is marked dirty and a redraw requested even when there is nothing to fit.
		needsRedraw = true;
		invalidate();

		if(baseShape == null || cropShape == null)
			return;

		switch(fitMode)
		{
			case 1: //居中适配
				// w and h are the crop area's current on-view size. The base scale is multiplied
				// by the smaller view-to-crop ratio, and scaleY is set equal to scaleX. Example: a
				// 1080x1920 view, base scale 1 and a 2000x1000 crop at scale 1 give ratios 0.54
				// and 1.92, so the scale becomes 0.54. Fitting again gives ratio 1, leaving it
				// unchanged.
				float w = baseShape.scaleX * cropShape.width * cropShape.scaleX;
				float h =  baseShape.scaleY * cropShape.height * cropShape.scaleY;
				if(w > 0 && h > 0)
				{
					w = measuredWidth / w;
					h = measuredHeight / h;
					float factor = w < h ? w : h;
					// Centering uses the base's unscaled width and height.
					baseShape.x = (measuredWidth - baseShape.width) / 2.0f;
					baseShape.y = (measuredHeight - baseShape.height) / 2.0f;
					baseShape.scaleX *= factor;
					baseShape.scaleY = baseShape.scaleX;
				}
				break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = 0;
		int heightMode = 0;
		int width = 0;
		int height = 0;

		// Each spec is resolved through SimpleHorizontalListView.resolveMeasureSpec and only its
		// size is kept, so the measured size is the resolved size whatever the mode. The base is
		// then refitted to that size.
		widthMode = SimpleHorizontalListView.resolveMeasureSpec(widthMode, widthMeasureSpec);
		heightMode = SimpleHorizontalListView.resolveMeasureSpec(heightMode, heightMeasureSpec);

		width = View.MeasureSpec.getSize(widthMode);
		height = View.MeasureSpec.getSize(heightMode);

		setMeasuredDimension(width, height);

		fitBaseToView(width, height);
	}

}
