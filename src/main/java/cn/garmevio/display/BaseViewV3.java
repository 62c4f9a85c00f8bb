/*
 * A touch-editing base whose onTouchEvent masks the action and dispatches each phase to abstract
 * handlers, storing the down point or first two pointer positions just before. Helper pairs let
 * subclasses move, rotate and scale a ShapeEx in view coordinates. Each start method snapshots
 * pointer geometry and the shape's position, scale or rotation into shared fields, and its
 * matching move method applies changes relative to that snapshot. Because the fields are shared, a
 * new start overwrites the snapshot of any gesture in progress. setShapeMatrix and hitTestShape
 * work directly in view space without a base canvas shape.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.tianutils.ImageUtils;

import java.util.ArrayList;

/**
 * Base for views that drag, rotate and scale a ShapeEx by touch. Gesture start state lives in
 * fields, so each start* or prepareHandleScale call must come before its matching move call.
 */
public abstract class BaseViewV3 extends View implements Cloneable
{
	protected boolean touchEnabled;
	
	protected float downX;
	protected float downY;
	
	protected float firstPointerX;
	protected float firstPointerY;
	protected float secondPointerX;
	protected float secondPointerY;
	
	protected float touchOffsetX;
	protected float touchOffsetY;
	protected float initialDistance;
	protected float initialAngle;
	protected float startShapeX;
	protected float startShapeY;
	protected float startScaleX;
	protected float startScaleY;
	protected float startRotation;
	
	/**
	 * Two-element buffers for a single point, reused by prepareHandleScale and scaleByHandle so a
	 * move allocates nothing.
	 */
	protected float[] mappedPoints = new float[]{0,0};
	protected float[] sourcePoints = new float[]{0,0};
	/**
	 * Created lazily on the first prepareHandleScale call and reused afterwards.
	 */
	protected Matrix inverseMatrix;
	
	public BaseViewV3(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initState();
	}
	public BaseViewV3(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initState();
	}

	protected void initState()
	{
		// Touch starts enabled. initState runs from the superclass constructor, so an override
		// here executes before any subclass field initializers.
		touchEnabled = true;
	}
	
	protected abstract void onSingleDown(MotionEvent event);
	protected abstract void onSingleMove(MotionEvent event);
	protected abstract void onSingleUp(MotionEvent event);
	protected abstract void onPointerDown(MotionEvent event);
	protected abstract void onMultiMove(MotionEvent event);
	protected abstract void onPointerUp(MotionEvent event);

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(touchEnabled)
		{
			// Masking strips the pointer index, so every secondary pointer going down or up
			// reaches a single case.
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				onSingleDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Always records pointer indexes 0 and 1, even when a third pointer caused this
				// event.
				firstPointerX = event.getX(0);
				firstPointerY = event.getY(0);
				secondPointerX = event.getX(1);
				secondPointerY = event.getY(1);
				onPointerDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if(event.getPointerCount() > 1)
				{
					onMultiMove(event);
				}
				else
				{
					onSingleMove(event);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onPointerUp(event);
				break;
			// ACTION_OUTSIDE is treated like a release. ACTION_CANCEL is not listed, so it reaches
			// no handler.
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP:
				onSingleUp(event);
				break;
			}
		}

		// Consumes every event, including when touch is disabled.
		return true;
	}
	
	protected void startDrag(ShapeEx shape, float pointerX, float pointerY)
	{
		touchOffsetX = pointerX;
		touchOffsetY = pointerY;
		startShapeX = shape.x;
		startShapeY = shape.y;
	}
	protected void dragShape(ShapeEx shape, float pointerX, float pointerY)
	{
		// The shape moves by the pointer's travel since startDrag: start x 100 and pointer 40,
		// then pointer 70 gives 130.
		shape.x = pointerX - touchOffsetX + startShapeX;
		shape.y = pointerY - touchOffsetY + startShapeY;
	}
	protected void startRotate(ShapeEx shape, float pointerX1, float pointerY1, float pointerX2, float pointerY2)
	{
		// Computes the angle of the vector from pointer 2 to pointer 1. atan covers -90..90, and
		// 180 is added when that vector points left. Vertical and horizontal vectors are
		// special-cased to ±90 and 0 or 180. For example, (0,0) and (10,10) give atan(1) = 45,
		// plus 180 = 225.
		if (pointerX1 - pointerX2 == 0)
		{
			if (pointerY1 >= pointerY2)
			{
				initialAngle = 90;
			}
			else
			{
				initialAngle = -90;
			}
		}
		else if (pointerY1 - pointerY2 != 0)
		{
			initialAngle = (float)Math.toDegrees(Math.atan((double)(pointerY1 - pointerY2) / (pointerX1 - pointerX2)));
			if (pointerX1 < pointerX2)
			{
				initialAngle += 180;
			}
		}
		else
		{
			if (pointerX1 >= pointerX2)
			{
				initialAngle = 0;
			}
			else
			{
				initialAngle = 180;
			}
		}
		
		startRotation = shape.degree;
	}
	protected void rotateShape(ShapeEx shape, float pointerX1, float pointerY1, float pointerX2, float pointerY2)
	{
		float angle = 0;
		
		if (pointerX1 - pointerX2 == 0)
		{
			if (pointerY1 >= pointerY2)
			{
				angle = 90;
			}
			else
			{
				angle = -90;
			}
		}
		else if (pointerY1 - pointerY2 != 0)
		{
			angle = (float)Math.toDegrees(Math.atan((double)(pointerY1 - pointerY2) / (pointerX1 - pointerX2)));
			if (pointerX1 < pointerX2)
			{
				angle += 180;
			}
		}
		else
		{
			if (pointerX1 >= pointerX2)
			{
				angle = 0;
			}
			else
			{
				angle = 180;
			}
		}
		// Adds the change in finger angle to the rotation saved at start. For example, start
		// rotation 10, initial angle 45 and current angle 90 give 55.
		shape.degree = startRotation + angle - initialAngle;
	}
	protected void startScale(ShapeEx shape, float pointerX1, float pointerY1, float pointerX2, float pointerY2)
	{
		initialDistance = ImageUtils.hypot(pointerX1 - pointerX2, pointerY1 - pointerY2);
		startScaleX = shape.scaleX;
		startScaleY = shape.scaleY;
	}
	protected void scaleShape(ShapeEx shape, float pointerX1, float pointerY1, float pointerX2, float pointerY2)
	{
		float distance = ImageUtils.hypot(pointerX1 - pointerX2, pointerY1 - pointerY2);
		// While the pointers are 10 pixels apart or less, the scale is left unchanged.
		if (distance > 10)
		{
			// Both axes grow by the same distance ratio, and each clamp rescales the other axis to
			// keep the aspect. For example, start 1 and 2, distances 100 to 150, maxScale 2:
			// ratioY 3 clamps to 2 and ratioX becomes 1. The clamps run in a fixed order, so a
			// later one can override an earlier one.
			float ratioX = distance / initialDistance * startScaleX;
			float ratioY = distance / initialDistance * startScaleY;
			if (ratioX > shape.maxScale)
			{
				ratioX = shape.maxScale;
				ratioY = ratioX / startScaleX * startScaleY;
			}
			if (ratioY > shape.maxScale)
			{
				ratioY = shape.maxScale;
				ratioX = ratioY / startScaleY * startScaleX;
			}
			if (ratioX < shape.minScale)
			{
				ratioX = shape.minScale;
				ratioY = ratioX / startScaleX * startScaleY;
			}
			if (ratioY < shape.minScale)
			{
				ratioY = shape.minScale;
				ratioX = ratioY / startScaleY * startScaleX;
			}
			shape.setScale(ratioX, ratioY);
		}
	}
	
	protected void startRotateZoom(ShapeEx shape, float pointerX1, float pointerY1, float pointerX2, float pointerY2)
	{
		startRotate(shape, pointerX1, pointerY1, pointerX2, pointerY2);
		startScale(shape, pointerX1, pointerY1, pointerX2, pointerY2);
	}
	
	protected void rotateZoomShape(ShapeEx shape, float pointerX1, float pointerY1, float pointerX2, float pointerY2)
	{
		rotateShape(shape, pointerX1, pointerY1, pointerX2, pointerY2);
		scaleShape(shape, pointerX1, pointerY1, pointerX2, pointerY2);
	}
	
	protected void startMultiTouch(ShapeEx shape, float pointerX1, float pointerY1, float pointerX2, float pointerY2)
	{
		// Drag follows the midpoint of the two pointers, while rotate and scale use the pointer
		// pair.
		startDrag(shape, (pointerX1 + pointerX2) / 2, (pointerY1 + pointerY2) / 2);
		startRotate(shape, pointerX1, pointerY1, pointerX2, pointerY2);
		startScale(shape, pointerX1, pointerY1, pointerX2, pointerY2);
	}
	protected void multiTouchMove(ShapeEx shape, float pointerX1, float pointerY1, float pointerX2, float pointerY2)
	{
		dragShape(shape, (pointerX1 + pointerX2) / 2, (pointerY1 + pointerY2) / 2);
		rotateShape(shape, pointerX1, pointerY1, pointerX2, pointerY2);
		scaleShape(shape, pointerX1, pointerY1, pointerX2, pointerY2);
	}
	
	/**
	 * Maps the shape's local top-right corner (width, 0) into view coordinates. The pointer's
	 * offset from that corner is stored so the handle does not jump. The inverse matrix is
	 * rescaled about the pivot so that scaleByHandle reproduces the starting scale. Example: width
	 * 200, pivot 100, scale 1.5 maps the corner to 250, and (250-100)*2/200 = 1.5.
	 */
	protected void prepareHandleScale(ShapeEx shape, float pointerX, float pointerY)
	{
		Matrix shapeMatrix = new Matrix();
		// This matrix leaves out shape.flip, unlike setShapeMatrix. The corner it maps is the
		// unflipped top-right.
		shapeMatrix.postTranslate(shape.x, shape.y);
		shapeMatrix.postScale(shape.scaleX, shape.scaleY, shape.x + shape.pivotX, shape.y + shape.pivotY);
		shapeMatrix.postRotate(shape.degree, shape.x + shape.pivotX, shape.y + shape.pivotY);
		sourcePoints[0] = shape.width;
		sourcePoints[1] = 0;
		shapeMatrix.mapPoints(mappedPoints, sourcePoints);
		touchOffsetX = mappedPoints[0] - pointerX;
		touchOffsetY = mappedPoints[1] - pointerY;
		
		if (inverseMatrix == null)
		{
			inverseMatrix = new Matrix();
		}
		inverseMatrix.reset();
		// If the shape matrix cannot be inverted, for example at scale 0, inverseMatrix stays as
		// the identity from the reset and only the following scale applies.
		shapeMatrix.invert(inverseMatrix);
		inverseMatrix.postScale(shape.scaleX, shape.scaleY, shape.pivotX, shape.pivotY);
		startScaleX = shape.scaleX;
		startScaleY = shape.scaleY;
	}

	/**
	 * Requires prepareHandleScale first, since inverseMatrix is created there. minScale and maxScale are
	 * not applied here.
	 */
	protected void scaleByHandle(ShapeEx shape, float pointerX, float pointerY)
	{
		sourcePoints[0] = touchOffsetX + pointerX;
		sourcePoints[1] = touchOffsetY + pointerY;
		
		inverseMatrix.mapPoints(mappedPoints, sourcePoints);
		
		// Clamping to the pivot stops the scale from going negative. With pivot 100 and width 200,
		// a handle mapped to 80 clamps to 100, which gives x scale 0. The y check works the same
		// way, since the corner lies above the pivot.
		if (mappedPoints[0] < shape.pivotX)
		{
			mappedPoints[0] = shape.pivotX;
		}
		if (mappedPoints[1] > shape.pivotY)
		{
			mappedPoints[1] = shape.pivotY;
		}
		
		shape.setScale((mappedPoints[0] - shape.pivotX) * 2 / shape.width, (shape.pivotY - mappedPoints[1]) * 2 / shape.height);
	}
	
	/**
	 * Expects startMultiTouch, or startDrag plus startScale, to have stored the midpoint, shape
	 * position and scale. Besides scaling, it shifts the shape so the zoom is centered on the
	 * finger midpoint rather than on the shape's pivot.
	 */
	protected void scaleCenteredShape(ShapeEx shape, float pointerX1, float pointerY1, float pointerX2, float pointerY2)
	{
		float distance = ImageUtils.hypot(pointerX1 - pointerX2, pointerY1 - pointerY2);
		float extraX = 0;
		float extraY = 0;
		if (distance > 10)
		{
			float ratio = distance / initialDistance;
			float ratioX = distance / initialDistance * startScaleX;
			float ratioY = distance / initialDistance * startScaleY;
			if (ratioX > shape.maxScale)
			{
				ratioX = shape.maxScale;
				ratioY = ratioX / startScaleX * startScaleY;
			}
			if (ratioY > shape.maxScale)
			{
				ratioY = shape.maxScale;
				ratioX = ratioY / startScaleY * startScaleX;
			}
			if (ratioX < shape.minScale)
			{
				ratioX = shape.minScale;
				ratioY = ratioX / startScaleX * startScaleY;
			}
			if (ratioY < shape.minScale)
			{
				ratioY = shape.minScale;
				ratioX = ratioY / startScaleY * startScaleX;
			}
			shape.setScale(ratioX, ratioY);
			// The ratio is recomputed from the clamped scale, falling back to the y axis when the
			// x start scale is 0. If both are 0, the raw distance ratio is kept.
			if(startScaleX != 0)
			{
				ratio = ratioX / startScaleX;
			}
			else if(startScaleY != 0)
			{
				ratio = ratioY / startScaleY;
			}
			// The shift is the pivot's offset from the start midpoint times the growth. For
			// example, pivot at 200, midpoint 150 and ratio 2 add 50, so the pivot ends up 100
			// from the midpoint.
			extraX = (startShapeX + shape.pivotX - touchOffsetX) * (ratio - 1);
			extraY = (ratio - 1) * (startShapeY + shape.pivotY - touchOffsetY);
		}
		
		// At 10 pixels or less, extraX and extraY stay 0 and only the midpoint translation
		// applies.
		shape.x = (pointerX1 + pointerX2) / 2 - touchOffsetX + startShapeX + extraX;
		shape.y = (pointerY1 + pointerY2) / 2 - touchOffsetY + startShapeY + extraY;
	}
	
	protected void setShapeMatrix(Matrix matrix, ShapeEx shape)
	{
		// The flip is applied in the shape's local box first. Translation, scale and rotation then
		// act in view space about the shape's pivot.
		matrix.reset();
		if (shape.flip == Shape.Flip.VERTICAL)
		{
			matrix.setValues(new float[]{1, 0, 0, 0, -1, shape.height, 0, 0, 1});
		}
		else if (shape.flip == Shape.Flip.HORIZONTAL)
		{
			matrix.setValues(new float[]{-1, 0, shape.width, 0, 1, 0, 0, 0, 1});
		}
		matrix.postTranslate(shape.x, shape.y);
		matrix.postScale(shape.scaleX, shape.scaleY, shape.x + shape.pivotX, shape.y + shape.pivotY);
		matrix.postRotate(shape.degree, shape.x + shape.pivotX, shape.y + shape.pivotY);
	}
	
	/**
	 * Accepts a list of any ShapeEx subtype and checks it from the end, so the later of two
	 * overlapping shapes is picked. It returns -1 when nothing is hit.
	 */
	protected int hitTestShape(ArrayList<? extends ShapeEx> shapeArray, float pointerX, float pointerY)
	{
		int result = -1;
		ShapeEx shape;
		int shapeCount = shapeArray.size();
		Matrix matrix;
		float[] matrixValues = new float[9];
		
		matrix = new Matrix();

		for (int i = shapeCount - 1; i >= 0; i--)
		{
			shape = shapeArray.get(i);
			setShapeMatrix(matrix, shape);
			matrix.getValues(matrixValues);

			if (ProcessorV2.IsSelectTarget(matrixValues, shape.width, shape.height, pointerX, pointerY))
			{
				result = i;
				break;
			}

		}

		return result;
	}
}
