/*
 * A deprecated base for touch-editable views that draw shapes inside a base shape serving as a
 * movable, scalable canvas. onTouchEvent routes each event by pointer count and raw action to
 * abstract handlers, first recording the down point or the first two pointer positions for them.
 * Shape matrices and the point mappings all read baseShape, so it must be set before hitTestShape,
 * setShapeMatrix, transformPoints or inverseTransformPoints is used. The gesture start fields are
 * left for subclasses to fill and read.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.imagecore.ProcessorV2;

import java.util.ArrayList;

@Deprecated
public abstract class BaseView2 extends View
{
	public BaseView2(Context context)
	{
		super(context);
	}

	public ShapeEx baseShape;
	public ShapeEx activeShape;
	
	protected boolean touchEnabled;
	
	protected ShapeEx dragShape;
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
	 * The list is walked from its last element to its first, so a later shape that overlaps an
	 * earlier one is picked. The method returns -1 for an empty list or when no shape contains the
	 * point.
	 */
	protected int hitTestShape(ArrayList<ShapeEx> shapeArray, float px, float py)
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

			if (ProcessorV2.IsSelectTarget(matrixValues, shape.width, shape.height, px, py))
			{
				result = i;
				break;
			}

		}

		return result;
	}
	
	protected void setShapeMatrix(Matrix matrix, ShapeEx shape)
	{
		// The shape's pivot, given in base-shape coordinates, is mapped into view space. Scale and
		// rotation are then applied about that mapped point.
		float[] center = new float[]{shape.x+shape.pivotX, shape.y+shape.pivotY};
		float[] mappedCenter = new float[2];
		
		transformPoints(mappedCenter, center);
		
		matrix.reset();
		if(shape.flip == Shape.Flip.VERTICAL)
		{
			// The flip matrices mirror inside the shape's own box: y' = -y + height sends
			// 0..height to height..0, and the horizontal case does the same with width.
			matrix.setValues(new float[]{1,0,0,0,-1,shape.height,0,0,1});
		}
		else if(shape.flip == Shape.Flip.HORIZONTAL)
		{
			matrix.setValues(new float[]{-1,0,shape.width,0,1,0,0,0,1});
		}
		// This translation places the shape's local pivot exactly on the mapped center.
		matrix.postTranslate(mappedCenter[0]-shape.pivotX, mappedCenter[1]-shape.pivotY);
		// Shape and base scales multiply. For example, shape 2 times base 0.5 draws at 1 on
		// screen.
		matrix.postScale(shape.scaleX*baseShape.scaleX, shape.scaleY*baseShape.scaleY, mappedCenter[0], mappedCenter[1]);
		matrix.postRotate(shape.degree, mappedCenter[0], mappedCenter[1]);
	}
	
	protected void transformPoints(float[] dst, float[] src)
	{
		// The length is rounded down to even, so a trailing unpaired value is skipped: a length of
		// 5 processes 4 values.
		int length = src.length / 2 * 2;

		for (int i = 0; i < length; i += 2)
		{
			// Scales about the base pivot, then offsets by the base position. With x 10, pivot 50
			// and scale 2, a source 60 becomes (60-50)*2+10+50 = 80.
			dst[i] = (src[i] - baseShape.pivotX) * baseShape.scaleX + baseShape.x + baseShape.pivotX;
			dst[i + 1] = (src[i + 1] - baseShape.pivotY) * baseShape.scaleY + baseShape.y + baseShape.pivotY;
		}
	}
	
	protected void inverseTransformPoints(float[] dst, float[] src)
	{
		int length = src.length / 2 * 2;

		for (int i = 0; i < length; i += 2)
		{
			// Inverse of transformPoints: the same base turns 80 back into (80-10-50)/2+50 = 60. A
			// base scale of 0 makes this a division by zero.
			dst[i] = (src[i] - baseShape.x - baseShape.pivotX) / baseShape.scaleX + baseShape.pivotX;
			dst[i + 1] = (src[i + 1] - baseShape.y - baseShape.pivotY) / baseShape.scaleY + baseShape.pivotY;
		}
	}
	
	protected abstract void onSingleDown(MotionEvent event);
	protected abstract void onPointerDown(MotionEvent event);
	protected abstract void onSingleMove(MotionEvent event);
	protected abstract void onMultiMove(MotionEvent event);
	protected abstract void onSingleUp(MotionEvent event);
	protected abstract void onPointerUp(MotionEvent event);
	protected abstract void onSecondPointerUp(MotionEvent event);
	protected abstract void onSingleCancel(MotionEvent event);

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(touchEnabled)
		{
			// Events carrying three or more pointers match no case and are consumed without any
			// handler being called.
			switch(event.getPointerCount())
			{
			case 1:
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					onSingleDown(event);
					break;
				case MotionEvent.ACTION_UP:
					onSingleUp(event);
					break;
				case MotionEvent.ACTION_MOVE:
					onSingleMove(event);
					break;
				// Any one-pointer action other than down, up or move, such as a cancel, goes to
				// onSingleCancel.
				default:
					onSingleCancel(event);
					break;
				}
				break;
			case 2:
				switch(event.getAction())
				{
				// getAction here is unmasked, so the pointer index stays in the value.
				// ACTION_POINTER_DOWN matches index 0 and ACTION_POINTER_2_DOWN matches index 1,
				// and likewise POINTER_1_UP and POINTER_2_UP tell which of the two pointers
				// lifted.
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					firstPointerX = event.getX(0);
					firstPointerY = event.getY(0);
					secondPointerX = event.getX(1);
					secondPointerY = event.getY(1);
					onPointerDown(event);
					break;
				case MotionEvent.ACTION_POINTER_1_UP:
					onPointerUp(event);
					break;
				case MotionEvent.ACTION_POINTER_2_UP:
					onSecondPointerUp(event);
					break;
				case MotionEvent.ACTION_MOVE:
					onMultiMove(event);
					break;
				}
				break;
			}
		}
		
		// Returns true even when touch is disabled, so this view keeps receiving the rest of the
		// gesture.
		return true;
	}
}
