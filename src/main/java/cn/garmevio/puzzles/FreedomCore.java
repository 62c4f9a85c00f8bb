/*
 * Draws collage content onto a canvas. The canvas is clipped, the background is filled, the base
 * image is drawn, then each collage shape is drawn over a filled rectangle with a blurred shadow,
 * and last a rotate handle is drawn for the selected shape. drawContent drives the pass and calls
 * drawShadow just before drawShape for each shape, so each shape sits on its own backing.
 * drawShadow and drawHandles share the inherited matrix, paint, path, tempPoint, screenPoint,
 * sourcePoints and mappedPoints2 scratch state, so one call's values are overwritten by the next.
 * The four public style fields are read on every shadow draw.
 */
package cn.garmevio.puzzles;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.garmevio.display.CoreViewV3;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.ImageUtils;

public class FreedomCore extends CoreViewV3 {

    public FreedomCore(Context context)
    {
        super(context);
    }

    /**
     * Read by drawShadow on every draw; the Java default 0 is a fully transparent color, so the
     * shadow shows nothing until this is set.
     */
    public int shadowColor; // 阴影颜色
    /**
     * Color of the rectangle filled over the shadow path; the default 0 is transparent, which
     * leaves the shadow visible inside the outline too.
     */
    public int fillColor;
    /**
     * Multiplies the shape's longer on-screen side to get how far each corner is pushed outward; 0
     * makes the backing rectangle match the shape exactly.
     */
    public float outlineRatio; // 阴影外围的尺寸，相对于阴影的宽或高
    /**
     * Multiplies the same on-screen side to get the blur radius; a product of 0 or less draws the
     * shadow with no blur.
     */
    public float blurRatio; // 阴影的模糊度，相对于阴影的宽或高

    /**
     * State saved here is restored at the end, so the clip set by clipToImage does not carry over
     * to later drawing on this canvas.
     */
    @Override
    protected void drawContent(Canvas canvas, int flag)
    {
        canvas.save();
        // 应用颜色抖动
        canvas.setDrawFilter(drawFilter);
        // 裁剪画布
        clipToImage(canvas);
        // 绘制背景色
        drawBackground(canvas, null, backgroundColor);
        // 绘制用户图片或滤镜效果图
        drawShape(canvas, baseShape2);
        // 绘制拼贴图
        int s = shapes.size();
        // List order sets stacking: a later shape covers earlier ones, and each shadow is drawn
        // right before its own shape, so it covers lower shapes but not the shape itself.
        for(int i = 0; i < s; ++i)
        {
            ShapeEx shape = shapes.get(i);
            // 绘制阴影
            drawShadow(canvas, shape);
            // 绘制拼贴图
            drawShape(canvas, shape);
        }
        // 绘制控制句柄
        if(selectedIndex >= 0 && selectedIndex < shapes.size() && !touching)
        {
            // Reached only for a valid selectedIndex while touching is false, so a value such as
            // -1 shows no handle.
            ShapeEx shape = shapes.get(selectedIndex);
            drawHandles(canvas, shape);
        }
        canvas.restore();
    }

	/**
	 * Only the rotate handle is placed and drawn. Nothing appears for a null shape, a missing or
	 * disabled handle, or a shape whose box misses the base area. Candidate spots are the four
	 * corners pushed outward by the handle's pivot offsets, and the first in a fixed preference
	 * order that lies inside the narrowed visible box is used.
	 */
	@Override
    protected void drawHandles(Canvas canvas, ShapeEx shape)
    {
        if(shape != null)
        {
            // 设置变换矩阵
            matrix.reset();
            // The shape's pivot is converted by mapToView into np, which anchors both the scale
            // and the later rotation.
            tempPoint[0] = shape.x + shape.pivotX;
            tempPoint[1] = shape.y + shape.pivotY;
	        // 旋转中心点
			float[] np = new float[2];
            mapToView(np, tempPoint);
            // 将界面坐标转换为视图坐标
			matrix.postTranslate(np[0] - shape.pivotX, np[1] - shape.pivotY);
			// Translating first puts the pivot on np, and scaling about np keeps it there, so the
			// size is shape scale times base scale; rotation is left out here and applied about np
			// by matrix2.
			matrix.postScale(shape.scaleX * baseShape.scaleX, shape.scaleY * baseShape.scaleY, np[0], np[1]);
            // 计算拼贴四角的坐标
            sourcePoints[0] = 0;
            sourcePoints[1] = 0;
            sourcePoints[2] = shape.width;
            sourcePoints[3] = 0;
            sourcePoints[4] = shape.width;
            sourcePoints[5] = shape.height;
            sourcePoints[6] = 0;
            sourcePoints[7] = shape.height;
            // mappedPoints2 now holds the unrotated corners as pairs 0-1 top-left, 2-3 top-right,
            // 4-5 bottom-right, 6-7 bottom-left.
            matrix.mapPoints(mappedPoints2, sourcePoints);
            // 绘制旋转句柄
	        if(rotateHandle != null && rotateEnabled)
            {
				float[] handleCandidates = new float[8];
                // Each corner is pushed diagonally away from the shape by the handle pivot before
                // rotation, so the offset turns with the shape; with pivot (20, 20) a top-left
                // corner at (100, 50) becomes (80, 30).
                sourcePoints[0] = mappedPoints2[0] - rotateHandle.pivotX;
                sourcePoints[1] = mappedPoints2[1] - rotateHandle.pivotY;
                sourcePoints[2] = mappedPoints2[2] + rotateHandle.pivotX;
                sourcePoints[3] = mappedPoints2[3] - rotateHandle.pivotY;
                sourcePoints[4] = mappedPoints2[4] + rotateHandle.pivotX;
                sourcePoints[5] = mappedPoints2[5] + rotateHandle.pivotY;
                sourcePoints[6] = mappedPoints2[6] - rotateHandle.pivotX;
                sourcePoints[7] = mappedPoints2[7] + rotateHandle.pivotY;
                Matrix matrix2 = new Matrix();
                matrix2.postRotate(shape.degree, np[0], np[1]);
                matrix2.mapPoints(handleCandidates, sourcePoints);
                // 判断旋转句柄应该绘制在哪里
                float[] shapeCorners = new float[8];
                sourcePoints[0] = 0;
                sourcePoints[1] = 0;
                sourcePoints[2] = shape.width;
                sourcePoints[3] = 0;
                sourcePoints[4] = shape.width;
                sourcePoints[5] = shape.height;
                sourcePoints[6] = 0;
                sourcePoints[7] = shape.height;
                // matrix2 is reused only after the rotated candidates are stored in handleCandidates.
                setShapeMatrix(matrix2, shape);
                matrix2.mapPoints(shapeCorners, sourcePoints);
                // Mapped corners 0 and 2 of shape are read as its left-top and right-bottom.
                // If that box misses the area from 0 to baseShape's width and height, no handle is
                // drawn.
                if(shapeCorners[0] < baseShape.width && shapeCorners[1] < baseShape.height && shapeCorners[4] > 0 && shapeCorners[5] > 0)
                {
                    // Clamps the box to the base area, e.g. a left edge of -30 becomes 0 and a
                    // right edge past the base width becomes that width.
                    float minX = shapeCorners[0] < 0? 0: shapeCorners[0];
                    float minY = shapeCorners[1] < 0? 0: shapeCorners[1];
                    float maxX = shapeCorners[4] > baseShape.width? baseShape.width: shapeCorners[4];
                    float maxY = shapeCorners[5] > baseShape.height? baseShape.height: shapeCorners[5];
                    // Each side moves in by pivotX only when the box is wider than the handle;
                    // e.g. 0..300 with pivotX 20 becomes 20..280, while a 30-wide box with a
                    // 40-wide handle stays as is.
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
                    // Center of the narrowed box, used only by the nearest-candidate fallback.
                    float centerX = (minX + maxX) / 2;
                    float centerY = (minY + maxY) / 2;
                    // Preference order is bottom-right, then bottom-left, then top-left, each
                    // accepted only when strictly inside the narrowed box.
                    if(handleCandidates[4] > minX && handleCandidates[4] < maxX && handleCandidates[5] > minY && handleCandidates[5] < maxY)
                    {
                        tempPoint[0] = handleCandidates[4];
                        tempPoint[1] = handleCandidates[5];
                    }
                    else if(handleCandidates[6] > minX && handleCandidates[6] < maxX && handleCandidates[7] > minY && handleCandidates[7] < maxY)
                    {
                        tempPoint[0] = handleCandidates[6];
                        tempPoint[1] = handleCandidates[7];
                    }
                    else if(handleCandidates[0] > minX && handleCandidates[0] < maxX && handleCandidates[1] > minY && handleCandidates[1] < maxY)
                    {
                        tempPoint[0] = handleCandidates[0];
                        tempPoint[1] = handleCandidates[1];
                    }
                    else if((scaleHandle != null && scaleEnabled) || !(handleCandidates[2] > minX && handleCandidates[2] < maxX && handleCandidates[3] > minY && handleCandidates[3] < maxY))
                    {
                        // Used when the scale handle is shown or top-right is also outside;
                        // top-right's distance is 999999 while the scale handle is shown, so it
                        // loses to any nearer candidate.
                        float dist1 = ImageUtils.hypot(centerX - handleCandidates[0], centerY - handleCandidates[1]); // 左上
                        float dist2 = (scaleHandle == null || !scaleEnabled)? ImageUtils.hypot(centerX - handleCandidates[2], centerY - handleCandidates[3]): 999999;
                        float dist3 = ImageUtils.hypot(centerX - handleCandidates[4], centerY - handleCandidates[5]);
                        float dist4 = ImageUtils.hypot(centerX - handleCandidates[6], centerY - handleCandidates[7]);
                        float minDist = Math.min(Math.min(Math.min(dist1, dist2), dist3), dist4);
                        // Ties go to bottom-right, then top-right, bottom-left and top-left,
                        // following the order of these checks.
                        if(minDist == dist3)
                        {
                            tempPoint[0] = handleCandidates[4];
                            tempPoint[1] = handleCandidates[5];
                        }
                        else if(minDist == dist2)
                        {
                            tempPoint[0] = handleCandidates[2];
                            tempPoint[1] = handleCandidates[3];
                        }
                        else if(minDist == dist4)
                        {
                            tempPoint[0] = handleCandidates[6];
                            tempPoint[1] = handleCandidates[7];
                        }
                        else
                        {
                            tempPoint[0] = handleCandidates[0];
                            tempPoint[1] = handleCandidates[1];
                        }
                    }
                    else
                    {
                        // Reached only when the scale handle is off and the top-right candidate is
                        // inside the box.
                        tempPoint[0] = handleCandidates[2];
                        tempPoint[1] = handleCandidates[3];
                    }
                    // The chosen point goes through mapToShape, and the handle is then placed so
                    // its pivot lands on the result.
                    mapToShape(screenPoint, tempPoint);
                    rotateHandle.x = screenPoint[0] - rotateHandle.pivotX;
                    rotateHandle.y = screenPoint[1] - rotateHandle.pivotY;
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    // setShapeMatrix overwrites the shared matrix with the handle's own transform
                    // before its bitmap is drawn.
                    setShapeMatrix(matrix, rotateHandle);
                    canvas.drawBitmap(rotateHandle.bmp, matrix, paint);
                }
            }
        }
    }

    /**
     * Builds the shape's rotated outline grown by outlineRatio, draws it in shadowColor with an
     * OUTER blur, then fills the same path with fillColor. The draw filter is off for the whole
     * method and set back to drawFilter at the end, so the drawShape call that follows uses it
     * again.
     */
    protected void drawShadow(Canvas canvas, ShapeEx shape)
    {
        // 关闭颜色抖动
        canvas.setDrawFilter(null);
        matrix.reset();
        tempPoint[0] = shape.x + shape.pivotX;
        tempPoint[1] = shape.y + shape.pivotY;
        mapToView(screenPoint, tempPoint);
        // Same translate-then-scale about the converted pivot as in drawHandles, giving unrotated
        // view-space corners in mappedPoints2.
        matrix.postTranslate(screenPoint[0] - shape.pivotX, screenPoint[1] - shape.pivotY);
        matrix.postScale(shape.scaleX * baseShape.scaleX, shape.scaleY * baseShape.scaleY, screenPoint[0], screenPoint[1]);
        sourcePoints[0] = 0;
        sourcePoints[1] = 0;
        sourcePoints[2] = shape.width;
        sourcePoints[3] = 0;
        sourcePoints[4] = shape.width;
        sourcePoints[5] = shape.height;
        sourcePoints[6] = 0;
        sourcePoints[7] = shape.height;
        matrix.mapPoints(mappedPoints2, sourcePoints);
        // 绘制阴影
        float dim = shape.width > shape.height? shape.width * shape.scaleX * baseShape.scaleX: shape.height * shape.scaleY * baseShape.scaleY;
        float blur = dim * blurRatio;
        dim = dim * outlineRatio;
        // Corners are grown before rotation so the larger rectangle keeps the shape's angle.
        sourcePoints[0] = mappedPoints2[0] - dim;
        sourcePoints[1] = mappedPoints2[1] - dim;
        sourcePoints[2] = mappedPoints2[2] + dim;
        sourcePoints[3] = mappedPoints2[3] - dim;
        sourcePoints[4] = mappedPoints2[4] + dim;
        sourcePoints[5] = mappedPoints2[5] + dim;
        sourcePoints[6] = mappedPoints2[6] - dim;
        sourcePoints[7] = mappedPoints2[7] + dim;
        matrix.reset();
        matrix.postRotate(shape.degree, screenPoint[0], screenPoint[1]);
        matrix.mapPoints(mappedPoints2, sourcePoints);
        // The same path is drawn twice below, once for the shadow and once for the fill, so both
        // cover the same grown rectangle.
        path.reset();
        path.moveTo(mappedPoints2[0], mappedPoints2[1]);
        path.lineTo(mappedPoints2[2], mappedPoints2[3]);
        path.lineTo(mappedPoints2[4], mappedPoints2[5]);
        path.lineTo(mappedPoints2[6], mappedPoints2[7]);
        path.close();
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(shadowColor);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
        // BlurMaskFilter expects a radius above zero, so a zero blur sets none. OUTER blurs only
        // outside the path.
        if(blur > 0) paint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.OUTER));
        canvas.drawPath(path, paint);
	    // 绘制填充
        paint.reset();
        // With OUTER the shadow paints only outside the path, and this anti-aliased fill covers
        // the inside.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
        canvas.drawPath(path, paint);
        // 颜色抖动
        canvas.setDrawFilter(drawFilter);
    }
}
