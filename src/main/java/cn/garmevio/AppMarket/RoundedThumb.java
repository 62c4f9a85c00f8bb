/*
 * Draws a fixed-size thumbnail with rounded corners. onDraw first fills a white rounded rectangle.
 * When a bitmap is set, it then scales that bitmap to cover the view, crops it and paints it
 * inside a rounded path. Both setImageBitmap overloads store the bitmap and call invalidate, so
 * the next draw uses it.
 */
package cn.garmevio.AppMarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.utils.Utils;

public class RoundedThumb extends View {
	protected Bitmap bitmap = null;
	
	public RoundedThumb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public RoundedThumb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置要显示的图片
	 * @param bm
	 */
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		invalidate();
	}
	
	public void setImageBitmap(int resid) {
		this.setImageBitmap(BitmapFactory.decodeResource(getResources(), resid));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		int w = getWidth();
		int h = getHeight();
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(0, 0, w, h), 10, 10, paint);
		if (bitmap != null) {
			float scale;
			// Keeps the larger ratio so the image covers both sides. For a 100x100 view and a
			// 200x400 bitmap, the width ratio is 0.5, and 400*0.5=200 is not below 100, so 0.5
			// stays.
			scale = (float)w / (float)bitmap.getWidth();
			if((float)bitmap.getHeight() * scale < h) {
				scale = (float)h/(float)bitmap.getHeight();
			}
			
			// This is the source area that fills the view after scaling, clamped to the bitmap. In
			// the example, ceil(100/0.5)=200 on both sides.
			int imgw = (int)Math.ceil((float)w / scale);
			int imgh = (int)Math.ceil((float)h / scale);
			if(imgw < 0) {
				imgw = 0;
			}
			if(imgw > bitmap.getWidth()) {
				imgw = bitmap.getWidth();
			}
			if(imgh < 0) {
				imgh = 0;
			}
			if(imgh > bitmap.getHeight()) {
				imgh = bitmap.getHeight();
			}
			Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // The crop is anchored at the bottom-right corner, here x=0 and y=400-200=200.
            Bitmap showBmp = Bitmap.createBitmap(bitmap, bitmap.getWidth() - imgw, bitmap.getHeight() - imgh, imgw, imgh, matrix, true);
			Path path = new Path();
			// The path is inset by one pixel, so a thin white edge shows around the image.
			path.addRoundRect(new RectF(1, 1, w-1, h-1), 10, 10, Path.Direction.CW);
			paint.setShader(new BitmapShader(showBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			canvas.drawPath(path, paint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both measure specs and reports the same value for width and height.
		setMeasuredDimension(Utils.getRealPixel(72), Utils.getRealPixel(72));
	}
}
