/*
 * Lets the user crop the image at imagePath inside a frame sized for a head icon or a cover image,
 * then saves the crop as a PNG and reports its path. The constructor stores the mode in the static
 * modeNone. initLayout sizes the frame from that mode and stacks the crop view and a dashed
 * overlay inside it, and the confirm click reads the same field to choose the output file. Confirm
 * notifies backClickListener.onPathChanged and closes the pop page, cancel goes through
 * MainActivity's back handling, and onBack recycles the held bitmaps.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.garmevio.h5Data.h5Utils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.qrcodepage.CutQRIconView;
import cn.garmevio.qrcodepage.QRUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

/**
 * 编辑头像图片
 */
public class EditHeadIconImgPage extends RelativeLayout implements IPage
{
	/**
	 * Mode values compared with modeNone. modeNone starts at -1, but every constructor overwrites
	 * it, so as a static it holds the mode of the most recently created page.
	 */
	public static int modeHead = 0;
	public static int modeCover = 1;
	public static int modeNone = -1;
	private Context context;
	private String imagePath;
	private DashView dashView;

	private Bitmap blankBitmap = null;
	private Bitmap backgroundBitmap = null;
	private CutQRIconView cutIconView;

	/**
	 * Default frame size, kept when the mode is neither head nor cover; in that case iconTopMargin
	 * stays -1.
	 */
	private int iconWidth = UtilsIni.getRealPixel(510);
	private int iconHeight = UtilsIni.getRealPixel(510);
	private int iconTopMargin = -1;

	private UserInfoManagerPage.OnBackClickListener backClickListener;
	private ImageButton cancelButton;
	private ImageButton confirmButton;

	public EditHeadIconImgPage(Context context, String path, Bitmap backgroundBitmap, int mode, UserInfoManagerPage.OnBackClickListener backClickListener)
	{
		super(context);
		this.context = context;
		imagePath = path;
		this.backgroundBitmap = backgroundBitmap;
		modeNone = mode;
		this.backClickListener = backClickListener;
		initLayout();
	}

	private void initLayout()
	{
		// Head mode makes a square frame from screen width. With screenWidth 1080, 1080 * 0.745 =
		// 804.6 is cast to 804 for both sides, and screenHeight 1920 gives a top margin of 424.
		if(modeNone == modeHead)
		{
			iconWidth = (int)(ShareData.screenWidth * (74.5 / 100));
			iconHeight = (int)(ShareData.screenWidth * (74.5 / 100));
			iconTopMargin = (int)(ShareData.screenHeight * (22.115 / 100));
		}
		else if(modeNone == modeCover)
		{
			// Cover mode makes a wide frame. With screenWidth 1080 and screenHeight 1920 it is 938
			// by 627, with a top margin of 546.
			iconWidth = (int)(ShareData.screenWidth * (86.9 / 100));

			iconHeight = (int)(ShareData.screenHeight * (32.68 / 100));
			iconTopMargin = (int)(ShareData.screenHeight * (28.45 / 100));
		}
		if(backgroundBitmap != null)
		{
			this.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		}
		else
		{
			// Without a background bitmap, a flat gray fills the page and a frame-sized bitmap is
			// painted the same gray; onBack recycles it.
			this.setBackgroundColor(0xff53535a);
			blankBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(blankBitmap);
			canvas.drawColor(0xff53535a);
		}
		RelativeLayout.LayoutParams layout;
		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.topMargin = (int)(ShareData.screenHeight * (2.8 / 100));
		cancelButton = new ImageButton(context);
		cancelButton.setImages(R.drawable.cancel, R.drawable.cancel_hover);
		cancelButton.setOnClickListener(clickListener);
		this.addView(cancelButton, layout);
		cancelButton.setId(1000);
		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout img = new RelativeLayout(getContext());
		this.addView(img, layout);
		// The frame container takes the mode's size, so the crop view and dashed overlay, both
		// MATCH_PARENT inside it, share its bounds.
		layout = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.topMargin = iconTopMargin;

		RelativeLayout image = new RelativeLayout(context);
		img.addView(image, layout);
		
		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		cutIconView = new CutQRIconView(context);
		cutIconView.setDef_space_size(0);
		cutIconView.setDef_max_size(2);//最大缩放
		image.addView(cutIconView, layout);

		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		dashView = new DashView(context);
		image.addView(dashView, layout);
		
		layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.bottomMargin = UtilsIni.getRealPixel(80);
		
		confirmButton = new ImageButton(context);
		confirmButton.setImages(R.drawable.puzzlewordtips_icon_ok_normal, R.drawable.puzzlewordtips_icon_ok_highlight);
		confirmButton.setOnClickListener(clickListener);
		this.addView(confirmButton, layout);
		confirmButton.setId(1001);
		
		// A null, empty or whitespace-only path leaves the crop view without a source.
		if(imagePath != null && !imagePath.trim().equals(""))
		{
			cutIconView.setGifAsJpgOrPng(true);
			cutIconView.setPreviewSource(imagePath);
		}
	}
	
	private OnClickListener clickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// isHead stays true and path stays null unless a mode branch runs, so with neither
			// mode the listener receives true and null.
			boolean isHead = true;
			String path = null;
			if(v == cancelButton)
			{
				MainActivity.activity.onBackPressed();
			}
			else if(v == confirmButton)
			{
				if(EditHeadIconImgPage.modeNone == modeHead)
				{					
					// Example: for a path ending in /userinfo/headicon.png, dirPath is everything
					// before the last slash, fileName is headicon and suffixName is .png.
					// saveBitmap takes these parts separately.
					path = h5Utils.ensureFileExists(Utils.getStoragePath() + "/PocoJanePlus/appdata/userinfo/headicon.png");
					String dirPath = path.substring(0, path.lastIndexOf("/"));
					String fileName = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
					String suffixName = path.substring(path.lastIndexOf("."), path.length());
					// QRUtils.targetSize is passed for both sizes in either mode.
					h5Utils.saveBitmap(dirPath, fileName, cutIconView.getPreviewBitmap(QRUtils.targetSize, QRUtils.targetSize), suffixName, Bitmap.CompressFormat.PNG);
				}
				else if(EditHeadIconImgPage.modeNone == modeCover)
				{
					// Cover mode repeats the head steps with its own file name, and sets isHead
					// false so the listener can tell which image changed.
					isHead = false;
					path = h5Utils.ensureFileExists(Utils.getStoragePath() + "/PocoJanePlus/appdata/userinfo/covericon.png");
					String dirPath = path.substring(0, path.lastIndexOf("/"));
					String fileName = path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
					String suffixName = path.substring(path.lastIndexOf("."), path.length());
					h5Utils.saveBitmap(dirPath, fileName, cutIconView.getPreviewBitmap(QRUtils.targetSize, QRUtils.targetSize), suffixName, Bitmap.CompressFormat.PNG);
				}
				if(backClickListener != null)
				{
					backClickListener.onPathChanged(isHead, path);
				}
				// The listener is notified before the page closes through
				// MainActivity.closePopPage.
				MainActivity.activity.closePopPage(EditHeadIconImgPage.this);
			}
		}
	};
	
	/**
	 * Skips null and already recycled bitmaps, so onBack can run more than once.
	 */
	private void recycleBitmap(Bitmap bmp)
	{
		if(bmp != null && !bmp.isRecycled())
		{
			bmp.recycle();
		}
	}

	// 生成圆角矩形
	@SuppressWarnings("deprecation")
	private Drawable getShapeDrawable()
	{
		// Eight values give an x and y radius of 116 to each of the four corners, and are used for
		// both the outer and the inner outline.
		float[] pos = new float[]{116, 116, 116, 116, 116, 116, 116, 116};
		RectF rec = new RectF(0, 0, 0, 0);
		RoundRectShape roundRect = new RoundRectShape(pos, rec, pos);
		ShapeDrawable drawable = new ShapeDrawable(roundRect);
		drawable.getPaint().setColor(0XFFFFFFFF);
		drawable.getPaint().setStyle(Paint.Style.FILL);
		return drawable;
	}

	/**
	 * The key and result callbacks return false.
	 */
	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	/**
	 * Recycles both held bitmaps and returns false.
	 */
	@Override
	public boolean onBack()
	{
		recycleBitmap(backgroundBitmap);
		recycleBitmap(blankBitmap);
		return false;
	}

	/**
	 * The remaining lifecycle callbacks return false or do nothing.
	 */
	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public void onClose()
	{
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onDestroy()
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
	public void onRestore()
	{
	}
}
