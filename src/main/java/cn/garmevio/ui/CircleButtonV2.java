/*
 * A two-image toggle: setCheck swaps between the unchecked and checked images and records the
 * state that isChecked returns. A click does not change the state itself. The click handler,
 * attached only by setOnclickInterface, records a tracking event and reports the current state,
 * leaving it to the caller to call setCheck. Reading and setting the view id both go to the inner
 * ImageView.
 */
package cn.garmevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;

public class CircleButtonV2 extends LinearLayout {
	private ImageView imageView; // 主要的imageView

	private int viewId;

	OnCkickInterface listener;

	private boolean checked = false;// 该按钮是否被选中

	public interface OnCkickInterface {

		/**
		 * 切换触发方法
		 * 
		 * @param view
		 *            该控件
		 * @param checked
		 *            该控件状态
		 */
		public void onToggle(View view, boolean checked);
	}

	public void setOnclickInterface(OnCkickInterface listener) {
		this.listener = listener;

		// The handler is attached only when the ImageView exists, which is the case after the
		// three-argument constructor. Without a call to this method, clicks do nothing.
		if (imageView != null) {
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					TongJi.SensorsData.trackClick(R.string.编辑页_编辑背景_编辑背景_点击背景纹理, getContext());

					if (listener != null) {
						// Reports the state before the click, so tapping an unchecked button calls
						// onToggle(view, false).
						listener.onToggle(CircleButtonV2.this, checked);
					}
				}

			});
		}
	}

	private int uncheckedResId;// 非选中的时候的图片
	private int checkedResId;// 选中的时候的图片

	public CircleButtonV2(Context context, int uncheckedResId, final int checkedResId) {
		super(context);

		this.uncheckedResId = uncheckedResId;
		this.checkedResId = checkedResId;

		setGravity(Gravity.CENTER);

		init(uncheckedResId, checkedResId);
	}

	public CircleButtonV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化资源
	 * 
	 * @param uncheckedResId
	 *            非选中状态的图片
	 * @param checkedResId
	 *            选中状态的图片
	 */
	private void init(int uncheckedResId, final int checkedResId) {

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		imageView = new ImageView(getContext());
		imageView.setImageResource(uncheckedResId);
		addView(imageView, params);
	}

	@Override
	public int getId() {
		// Returns the child's id, so the id reported for this view is the one set through setId on
		// the image that receives clicks.
		return imageView.getId();
	}

	@Override
	public void setId(int id) {
		this.viewId = id;
		this.imageView.setId(id);
	}

	/**
	 * 切换选中的状态
	 * 
	 * @param checked
	 */
	public void setCheck(boolean checked) {
		// Both branches store the flag; only the image shown differs.
		if (checked) {
			imageView.setImageResource(checkedResId);
			this.checked = checked;
		} else {
			imageView.setImageResource(uncheckedResId);
			this.checked = checked;
		}
	}

	/**
	 * 判断是否选中
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setRes(int resId) {
		imageView.setImageResource(resId);
	}

}
