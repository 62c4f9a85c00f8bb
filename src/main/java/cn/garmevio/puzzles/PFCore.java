/*
 * Renders the whole collage into a cache bitmap. The bitmap is cleared and clipped to the active
 * shape's mapped box, clamped to the base area. Then bgColor is filled, the user image is drawn,
 * each collage shape is drawn over its shadow, and finally the rotate handle is drawn for the
 * selected shape. drawShadow grows each shape's rectangle, draws it blurred in shadowColor, then
 * fills it in fillColor. Both methods share the inherited tempMatrix, paint, sourcePoints,
 * mappedPoints, localPoint and viewPoint scratch state, so values left by one call are overwritten
 * by the next.
 */
package cn.garmevio.puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import cn.garmevio.display.CoreView2;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.ImageUtils;

@Deprecated
public class PFCore extends CoreView2 {

    public PFCore(Context context)
    {
        super(context);
    }

    /**
     * Read by drawShadow; the default 0 is fully transparent.
     */
    public int shadowColor; // 阴影颜色
    public int fillColor;
    /**
     * Zero leaves the backing rectangle the same size as the shape.
     */
    public float outlineRatio; // 阴影外围的尺寸，相对于阴影的宽或高
    /**
     * A product of 0 or less draws no blur.
     */
    public float blurRatio; // 阴影的模糊度，相对于阴影的宽或高

    @Override
    protected void drawCache(Bitmap bitmap, int flag)
    {
        // The canvas wraps the given bitmap, so everything drawn here lands in it.
        Canvas canvas = new Canvas(bitmap);
        // 应用颜色抖动
        canvas.setDrawFilter(drawFilter);
        // CLEAR sets every pixel to transparent before any clip, so nothing from the previous
        // cached frame remains.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        // 裁剪画布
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
        // The clip uses corners 0 and 2 of activeShape. A negative left or top becomes 0, and a
        // fractional one moves half a pixel inward, e.g. 10.3 becomes 10.8 while 10.0 stays. Right
        // and bottom are only capped at the base size.
        if(mappedPoints[0] < 0) mappedPoints[0] = 0;
        else if(mappedPoints[0] != (int)mappedPoints[0]) mappedPoints[0] += 0.5f;
        if(mappedPoints[1] < 0) mappedPoints[1] = 0;
        else if(mappedPoints[1] != (int)mappedPoints[1]) mappedPoints[1] += 0.5f;
        if(mappedPoints[4] > baseShape.width) mappedPoints[4] = baseShape.width;
        if(mappedPoints[5] > baseShape.height) mappedPoints[5] = baseShape.height;
        canvas.clipRect(mappedPoints[0], mappedPoints[1], mappedPoints[4], mappedPoints[5]);
        // 绘制背景色
        canvas.drawColor(bgColor);
        // 绘制用户图片或滤镜效果图
        if(imageShape != null)
        {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // imageShape uses its own transform and sits under every collage shape.
            setShapeMatrix(tempMatrix, imageShape);
            canvas.drawBitmap(imageShape.bmp, tempMatrix, paint);
        }
        // 绘制拼贴图
        int s = shapes.size();
        // List order sets stacking, and each shadow is drawn right before its own shape.
        for(int i = 0; i < s; ++i)
        {
            ShapeEx shape = shapes.get(i);
            // 绘制阴影
            drawShadow(canvas, shape);
            // 设置变换矩阵
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            setShapeMatrix(tempMatrix, shape);
            canvas.drawBitmap(shape.bmp, tempMatrix, paint);
        }
	    // 绘制旋转句柄
	    if(selectedIndex >= 0 && selectedIndex < shapes.size() && !dragging && rotateHandle != null && rotateEnabled)
	    {
		    // Reached only for a valid selection while not dragging and with the rotate handle
		    // present and enabled.
		    ShapeEx shape = shapes.get(selectedIndex);
		    // 转换为屏幕坐标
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
		    // handleCandidates aliases mappedPoints; it keeps its values because the active
		    // corners go into the separate activeCorners array. Candidates here are the plain
		    // mapped corners with no outward offset.
		    float[] handleCandidates = mappedPoints;
			float[] activeCorners = new float[8];
			sourcePoints[0] = 0;
			sourcePoints[1] = 0;
			sourcePoints[2] = activeShape.width;
			sourcePoints[3] = 0;
			sourcePoints[4] = activeShape.width;
			sourcePoints[5] = activeShape.height;
			sourcePoints[6] = 0;
			sourcePoints[7] = activeShape.height;
			Matrix matrix = new Matrix();
			setShapeMatrix(matrix, activeShape);
			matrix.mapPoints(activeCorners, sourcePoints);
		    // The visible box comes from activeShape, not the selected shape; no handle is drawn
		    // when that box misses the base area.
		    if(activeCorners[0] < baseShape.width && activeCorners[1] < baseShape.height && activeCorners[4] > 0 && activeCorners[5] > 0)
		    {
			    float minX = activeCorners[0] < 0? 0: activeCorners[0];
			    float minY = activeCorners[1] < 0? 0: activeCorners[1];
			    float maxX = activeCorners[4] > baseShape.width? baseShape.width: activeCorners[4];
			    float maxY = activeCorners[5] > baseShape.height? baseShape.height: activeCorners[5];
			    if(maxX - minX > rotateHandle.width)
			    {
				    minX += rotateHandle.pivotX;
				    maxX -= rotateHandle.pivotX;
			    }
			    if(maxY - minY > rotateHandle.height)
			    {
				    minY += rotateHandle.pivotY;
				    maxY -= rotateHandle.pivotY;
			    }
			    float centerX = (minX + maxX) / 2;
			    float centerY = (minY + maxY) / 2;
			    // Bottom-right wins when strictly inside. Otherwise the nearest of top-left,
			    // bottom-right and bottom-left to the box center wins, and top-right is never a
			    // candidate. Ties favor bottom-right, then bottom-left.
			    if(handleCandidates[4] > minX && handleCandidates[4] < maxX && handleCandidates[5] > minY && handleCandidates[5] < maxY)
			    {
				    localPoint[0] = handleCandidates[4];
				    localPoint[1] = handleCandidates[5];
			    }
			    else
			    {
				    float dist1 = ImageUtils.hypot(centerX - handleCandidates[0], centerY - handleCandidates[1]); // 左上
				    float dist3 = ImageUtils.hypot(centerX - handleCandidates[4], centerY - handleCandidates[5]);
				    float dist4 = ImageUtils.hypot(centerX - handleCandidates[6], centerY - handleCandidates[7]);
				    float minDist = Math.min(Math.min(dist1, dist3), dist4);
				    if(minDist == dist3)
				    {
					    localPoint[0] = handleCandidates[4];
					    localPoint[1] = handleCandidates[5];
				    }
				    else if(minDist == dist4)
				    {
					    localPoint[0] = handleCandidates[6];
					    localPoint[1] = handleCandidates[7];
				    }
				    else
				    {
					    localPoint[0] = handleCandidates[0];
					    localPoint[1] = handleCandidates[1];
				    }
			    }
			    // The chosen point goes through inverseTransformPoints, the handle's pivot is
			    // placed on it, and its transform comes from buildShapeMatrix.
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
    }

    /**
     * Draws the grown, rotated outline with a SOLID blur, which keeps the inside filled and blurs
     * outward, then fills the same path in fillColor. The draw filter is off meanwhile and
     * restored to drawFilter at the end.
     */
    protected void drawShadow(Canvas canvas, ShapeEx shape)
    {
        // 关闭颜色抖动
        canvas.setDrawFilter(null);
        tempMatrix.reset();
        localPoint[0] = shape.x + shape.pivotX;
        localPoint[1] = shape.y + shape.pivotY;
        transformPoints(viewPoint, localPoint);
        tempMatrix.postTranslate(viewPoint[0] - shape.pivotX, viewPoint[1] - shape.pivotY);
        tempMatrix.postScale(shape.scaleX * baseShape.scaleX, shape.scaleY * baseShape.scaleY, viewPoint[0], viewPoint[1]);
        sourcePoints[0] = 0;
        sourcePoints[1] = 0;
        sourcePoints[2] = shape.width;
        sourcePoints[3] = 0;
        sourcePoints[4] = shape.width;
        sourcePoints[5] = shape.height;
        sourcePoints[6] = 0;
        sourcePoints[7] = shape.height;
        tempMatrix.mapPoints(mappedPoints, sourcePoints);
        // 绘制阴影
        float dim = shape.width > shape.height? shape.width * shape.scaleX * baseShape.scaleX: shape.height * shape.scaleY * baseShape.scaleY;
        float blur = dim * blurRatio;
        dim = dim * outlineRatio;
        sourcePoints[0] = mappedPoints[0] - dim;
        sourcePoints[1] = mappedPoints[1] - dim;
        sourcePoints[2] = mappedPoints[2] + dim;
        sourcePoints[3] = mappedPoints[3] - dim;
        sourcePoints[4] = mappedPoints[4] + dim;
        sourcePoints[5] = mappedPoints[5] + dim;
        sourcePoints[6] = mappedPoints[6] - dim;
        sourcePoints[7] = mappedPoints[7] + dim;
        tempMatrix.reset();
        // Rotating about the converted pivot after growing keeps the outline at the shape's angle.
        tempMatrix.postRotate(shape.degree, viewPoint[0], viewPoint[1]);
        tempMatrix.mapPoints(mappedPoints, sourcePoints);
        outlinePath.reset();
        outlinePath.moveTo(mappedPoints[0], mappedPoints[1]);
        outlinePath.lineTo(mappedPoints[2], mappedPoints[3]);
        outlinePath.lineTo(mappedPoints[4], mappedPoints[5]);
        outlinePath.lineTo(mappedPoints[6], mappedPoints[7]);
        outlinePath.close();
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadowColor);
        paint.setStrokeCap(Paint.Cap.SQUARE); // Paint.Cap.ROUND, or SQUARE 线条端点形状
        paint.setStrokeJoin(Paint.Join.MITER); // 结合处的弧度
        if(blur > 0) paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.SOLID)); // SOLID、OUTER、INNER、NORMAL
        canvas.drawPath(outlinePath, paint);
	    // 绘制填充
        paint.reset();
        // Covers the solid inside of the shadow when fillColor is opaque, leaving only the blur
        // beyond the outline visible.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        paint.setStrokeCap(Paint.Cap.SQUARE); // Paint.Cap.ROUND, or SQUARE 线条端点形状
        paint.setStrokeJoin(Paint.Join.MITER); // 结合处的弧度
        canvas.drawPath(outlinePath, paint);
        // 颜色抖动
        canvas.setDrawFilter(drawFilter);
    }
}
