/*
 * Shows a bitmap stretched to the view's width, with the height following the bitmap's aspect
 * ratio. Setting an image calls requestLayout so that onMeasure recomputes the height from the new
 * bitmap. Without a bitmap, both measuring and drawing fall back to the plain View behaviour.
 */
package cn.garmevio.AppMarket;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.garmevio.apiManage.utils.log.PLog;

public class ShareScaleImgView extends View {
	private Bitmap bitmap;

	public ShareScaleImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ShareScaleImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareScaleImgView(Context context){
		super(context);
	}

	public void setImageBitmap(Bitmap bm){
		PLog.logVerbose("setImageBitmap");
		bitmap = bm;
		requestLayout();
	}
	
	public void setImageResource(int resid){
		bitmap = BitmapFactory.decodeResource(getResources(), resid);
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(bitmap == null){
			super.onDraw(canvas);
			return;
		}

		int width = getWidth();
		// Multiplies before dividing so integer division loses less. For example, a width of 300
		// and a 600x400 bitmap give 400*300/600=200.
		int height = bitmap.getHeight() * width / bitmap.getWidth();

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Draws the whole bitmap into the rectangle from the top-left corner, ignoring padding.
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, width, height), null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(bitmap == null){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);

		// Only the width spec's size is used, and the height spec is ignored.
		int specHeight = bitmap.getHeight() * specWidth / bitmap.getWidth();

		int suggestedWidth = getSuggestedMinimumWidth();
		int suggestedHeight = getSuggestedMinimumHeight();

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		// Adds padding when the padded size exceeds the suggested minimum, and otherwise uses the
		// unpadded size. With a width of 300, padding of 10 and a minimum of 0, the result is 320.
		setMeasuredDimension(
				specWidth + paddingLeft + paddingRight > suggestedWidth?specWidth + paddingLeft + paddingRight:specWidth,
				specHeight + paddingTop + paddingBottom > suggestedHeight?specHeight + paddingTop + paddingBottom:specHeight
		);
	}
}
