/*
 * Positions and draws shapes whose coordinates live in a space defined by baseShape, which is
 * itself offset and scaled within the view. mapToView and mapToShape convert points between the
 * two spaces. Each matrix builder maps the shape's centre into the view, then translates, scales
 * and rotates around that mapped centre. Drag helpers turn finger travel into shape movement,
 * either divided by baseShape's scale or applied as is.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Matrix;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;

public abstract class RelativeView extends BaseViewV3
{
	public RelativeView(Context context)
	{
		super(context, null);
	}

	protected ShapeEx shape;
	public ShapeEx baseShape;
	public ShapeEx cropShape;
	
	protected RelativeView()
	{
		super(null, null);
	}
	
	@Override
	protected void dragShape(ShapeEx shape, float x, float y)
	{
		// Finger travel in view pixels is divided by baseShape's scale so the shape follows the
		// finger on screen; with a base scale of 2, moving 40 pixels shifts the shape 20 units in
		// its own space.
		shape.x = startShapeX + (x - this.touchOffsetX) / baseShape.scaleX;
		shape.y = startShapeY + (y - this.touchOffsetY) / baseShape.scaleY;
	}
	
	/**
	 * Same as dragShape, but finger travel is applied one to one, without dividing by baseShape's
	 * scale.
	 */
	protected void dragShapeUnscaled(ShapeEx shape, float x, float y)
	{
		shape.x = startShapeX + (x - this.touchOffsetX);
		shape.y = startShapeY + (y - this.touchOffsetY);
	}
	
	protected void scaleByPointers(ShapeEx shape, float x1, float y1, float x2, float y2)
	{
		float midX = (x1 + x2) / 2;
		float midY = (y1 + y2) / 2;
		
		// 记录开始positions
		startDrag(shape, midX, midY);
		
		// 保存缩放倍数
		startScale(shape, x1, y1, x2, y2);
	}
	
	protected void translateByPointers(ShapeEx shape, float x1, float y1, float x2, float y2)
	{
		// Both pointers are reduced to their midpoint for the drag, while scaleShape receives the
		// full pointer pair.
		float midX = (x1 + x2) / 2;
		float midY = (y1 + y2) / 2;
		
		// 拖拽
		dragShapeUnscaled(shape, midX, midY);
		
		// 缩放
		scaleShape(shape, x1, y1, x2, y2);
	}
	
	@Override
	protected void prepareHandleScale(ShapeEx shape, float x, float y)
	{
		// Builds the same transform as setShapeMatrix, minus the flip, to find where the shape's
		// top-right corner (width, 0) lands on screen.
		Matrix shapeMatrix = new Matrix();
		
		// 计算中心
		float centerX = shape.x + shape.pivotX;
		float centerY = shape.y + shape.pivotY;
		float[] srcCenter = {centerX, centerY};
		float[] viewCenter = new float[2];
		mapToView(viewCenter, srcCenter);
		shapeMatrix.postTranslate(viewCenter[0] - shape.pivotX, viewCenter[1] - shape.pivotY);
		
		// 缩放、旋转
		shapeMatrix.postScale(shape.scaleX * baseShape.scaleX, shape.scaleY * baseShape.scaleY, viewCenter[0], viewCenter[1]);
		shapeMatrix.postRotate(shape.degree, viewCenter[0], viewCenter[1]);
		
		sourcePoints[0] = shape.width;
		sourcePoints[1] = 0;
		shapeMatrix.mapPoints(mappedPoints, sourcePoints);
		
		// Stores the gap between that corner and the touch, so the handle is measured from where
		// the finger went down.
		this.touchOffsetX = mappedPoints[0] - x;
		this.touchOffsetY = mappedPoints[1] - y;
		
		if(inverseMatrix == null)
			inverseMatrix = new Matrix();
		inverseMatrix.reset();
		
		shapeMatrix.invert(inverseMatrix);
		inverseMatrix.postScale(shape.scaleX, shape.scaleY, shape.pivotX, shape.pivotY);
		
		startScaleX = shape.scaleX;
		startScaleY = shape.scaleY;
	}
	
	protected void mapToView(float[] dst, float[] src)
	{
		// Only whole x,y pairs are processed, so a trailing odd element is ignored. Example:
		// pivotX 100, scaleX 2 and x 10 map 150 to (150 - 100) * 2 + 10 + 100 = 210.
		int count = src.length / 2 * 2;
		for(int i = 0; i < count; i += 2)
		{
			dst[i] = (src[i] - baseShape.pivotX) * baseShape.scaleX + baseShape.x + baseShape.pivotX;
			dst[i + 1] = (src[i + 1] - baseShape.pivotY) * baseShape.scaleY + baseShape.y + baseShape.pivotY;
		}
	}
	
	protected void mapToShape(float[] dst, float[] src)
	{
		int count = src.length / 2 * 2;
		for(int i = 0; i < count; i += 2)
		{
			// This is the inverse of mapToView: with the same base values, 210 maps back to (210 -
			// 10 - 100) / 2 + 100 = 150.
			dst[i] = (src[i] - baseShape.x - baseShape.pivotX) / baseShape.scaleX + baseShape.pivotX;
			dst[i + 1] = (src[i + 1] - baseShape.y - baseShape.pivotY) / baseShape.scaleY + baseShape.pivotY;
		}
	}
	
	@Override
	protected void setShapeMatrix(Matrix matrix, ShapeEx shape)
	{
		// 计算中心
		float centerX = shape.x + shape.pivotX;
		float centerY = shape.y + shape.pivotY;
		float[] srcCenter = {centerX, centerY};
		float[] viewCenter = new float[2];
		mapToView(viewCenter, srcCenter);
		
		// 重置
		matrix.reset();
		
		// 翻转
		if(shape.flip == Shape.Flip.VERTICAL)
		{
			// Mirrors y within the shape's own height (y becomes height - y), so the flipped
			// bitmap stays inside its original box before the later transforms run.
			float[] data = new float[]{
					1, 0, 0,
					0, -1, shape.height,
					0, 0, 1
			};
			matrix.setValues(data);
		}
		else if(shape.flip == Shape.Flip.HORIZONTAL)
		{
			float[] data = new float[]{
					-1, 0, shape.width,
					0, 1, 0,
					0, 0, 1
			};
			matrix.setValues(data);
		}
		
		// 平移、缩放、旋转
		matrix.postTranslate(viewCenter[0] - shape.pivotX, viewCenter[1] - shape.pivotY);
		matrix.postScale(shape.scaleX * baseShape.scaleX, shape.scaleY * baseShape.scaleY, viewCenter[0], viewCenter[1]);
		matrix.postRotate(shape.degree, viewCenter[0], viewCenter[1]);
	}
	
	protected void buildMatrixRaw(Matrix matrix, ShapeEx shape)
	{
		// 计算中心
		float centerX = shape.x + shape.pivotX;
		float centerY = shape.y + shape.pivotY;
		float[] srcCenter = {centerX, centerY};
		float[] viewCenter = new float[2];
		mapToView(viewCenter, srcCenter);
		
		// 重置
		matrix.reset();
		
		// 翻转
		if(shape.flip == Shape.Flip.VERTICAL)
		{
			float[] data = new float[]{
					1, 0, 0,
					0, -1, shape.height,
					0, 0, 1
			};
			matrix.setValues(data);
		}
		else if(shape.flip == Shape.Flip.HORIZONTAL)
		{
			float[] data = new float[]{
					-1, 0, shape.width,
					0, 1, 0,
					0, 0, 1
			};
			matrix.setValues(data);
		}
		
		// 平移、缩放、旋转
		matrix.postTranslate(viewCenter[0] - shape.pivotX, viewCenter[1] - shape.pivotY);
		// Unlike setShapeMatrix, only the shape's own scale is applied here, although the centre
		// is still mapped through baseShape.
		matrix.postScale(shape.scaleX, shape.scaleY, viewCenter[0], viewCenter[1]);
		matrix.postRotate(shape.degree, viewCenter[0], viewCenter[1]);
	}
}
