/*
 * Full-screen overlay that shows an animated loading image centered on a backdrop and passes taps
 * on that backdrop to one registered callback. The constructor stores the mode before building the
 * views because initView picks the backdrop color from it: mode 0 gives opaque white and any other
 * value gives a translucent dark tint.
 */
package cn.garmevio.h5WebView;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.janeplus.R;

public class H5LoadingLayout extends RelativeLayout {
	private RelativeLayout container;
	private ImageView loadingImage;
	private int mode = -1;
	private int modeDefault = 0;
	private int modeAlt = 1;

	private onClick onClickListener; // View点击监听器

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only taps on the inner container reach the callback, and a tap with no listener set
			// does nothing.
			if (v == container) {
				if (onClickListener != null) {
					onClickListener.onTap();
				}
			}
		}
	};
	boolean isLoading = false;

	public H5LoadingLayout(Context context, int mode) {
		super(context);
		this.mode = mode;
		initView();
	}

	// view点击监听器
	public interface onClick {
		public void onTap();
	}

	public void setOnCkickListener(onClick listener) {
		onClickListener = listener;
	}


	private void initView() {
		LayoutParams param = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		container = new RelativeLayout(getContext());
		container.setOnClickListener(clickListener);

		if (mode == modeDefault) {
			container.setBackgroundColor(0xffffffff);
		} else {
			container.setBackgroundColor(0x33000000);
		}

		this.addView(container, param);
		
		param = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingImage = new ImageView(getContext());
		container.addView(loadingImage, param);
		
		loadingImage.setBackgroundResource(R.drawable.h5loading);
        // The cast assumes the h5loading resource is a frame animation set as the image
        // background. The animation starts as soon as the view is built.
        AnimationDrawable ad = (AnimationDrawable)loadingImage.getBackground();
        ad.start();
	}
	
	/**
	 * Removes the container's children, which include the spinning image, while the backdrop stays
	 * in place.
	 */
	public void clearContainer() {
		container.removeAllViews();
	}

	
}
