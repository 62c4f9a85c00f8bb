/*
 * Wraps one ImageView built from the three-argument constructor. A tap switches the image to the
 * click resource and then reports that resource id to the listener. The image never switches back
 * on its own; setRes replaces it with any resource.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CircleButton extends LinearLayout {
	private ImageView imageView;

	OnCkickInterface listener;

	public interface OnCkickInterface {
		public void onItemClick(int clickResId);
	}

	public void setOnclickInterface(OnCkickInterface listener) {
		this.listener = listener;
	}

	public CircleButton(Context context, int resId, final int clickResId) {
		super(context);
		initView(resId, clickResId);
	}


	/**
	 * This constructor builds no ImageView; initView runs only from the three-argument
	 * constructor.
	 */
	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView(int resId, final int clickResId) {
		
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			imageView = new ImageView(getContext());
			imageView.setImageResource(resId);	
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	
					// The image changes before the callback, so the listener already sees the
					// clicked image.
					imageView.setImageResource(clickResId);

					if (listener != null) {
						listener.onItemClick(clickResId);
					}
				}
			});
			addView(imageView,params);
		
	}

	public void setRes(int resId){
		imageView.setImageResource(resId);
	}
	
}
