/*
 * Shows the crop screen as a black RelativeLayout with a two-button bar along the bottom and a
 * ClipView filling the space above it. init must be called after construction: it sets the
 * callback, an optional backdrop and the image path for ClipView. On ok the page asks ClipView for
 * the cropped bitmap and stays open if it gets null; otherwise the callback receives the bitmap
 * and the page closes through MainActivity. Cancel and back close the page without calling the
 * callback.
 */
package cn.garmevio.clipImagePage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.puzzle.RotationImg;

/**
 * Pop page that crops a chosen photo: a ClipView over the blurred screen, with cancel and ok.
 * Ok hands the square inside the crop frame to the clipCallBack and closes the page.
 */
public class ClipPage extends RelativeLayout implements IPage
{
	public interface clipCallBack
	{
		public void onClip(Bitmap bmp);
	}

	private ClipView clipView;
	private TextView cancelBtn;
	private TextView okBtn;
	private clipCallBack callBack;

	public ClipPage(Context context)
	{
		super(context);
		setBackgroundColor(0xff000000);
		LinearLayout bottomBar = new LinearLayout(context);
		// The clip view is laid out with an ABOVE rule that points at this id, so the two values
		// must stay equal.
		bottomBar.setId(0x7001);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bottomBar, params);
		// Both buttons share clickListener, which tells them apart by comparing the view with
		// okBtn.
		cancelBtn = addButton(bottomBar, "取消");
		okBtn = addButton(bottomBar, "确定");

		clipView = new ClipView(context, null);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, 0x7001);
		addView(clipView, params);
	}

	private TextView addButton(LinearLayout bar, String text)
	{
		TextView btn = new TextView(getContext());
		btn.setText(text);
		btn.setTextColor(0xffffffff);
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(0, 30, 0, 30);
		btn.setOnClickListener(clickListener);
		// Width 0 with weight 1 gives each button an equal half of the bar.
		bar.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return btn;
	}

	/** bg: the screen behind (may be null); img: the photo to crop. */
	public void init(Bitmap bg, RotationImg img, clipCallBack cb)
	{
		callBack = cb;
		// A recycled bitmap cannot be drawn, so in that case, as with null, the black background
		// stays.
		if(bg != null && !bg.isRecycled())
		{
			setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
		}
		// img must be non-null, and only its path is used.
		clipView.setImage(img.path);
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == okBtn)
			{
				Bitmap bmp = clipView.getClipBitmap();
				if(bmp == null)
				{
					// Returning here keeps the page open, and no callback fires.
					return;
				}
				if(callBack != null)
				{
					callBack.onClip(bmp);
				}
			}
			// Reached for cancel and for an ok that produced a bitmap.
			MainActivity.activity.closePopPage(ClipPage.this);
		}
	};

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public void onClose()
	{
	}

	@Override
	public void onRestore()
	{
	}

	@Override
	public boolean onBack()
	{
		// Back behaves like cancel and never reaches the callback; true is returned after the page
		// is closed.
		MainActivity.activity.closePopPage(this);
		return true;
	}
}
