/*
 * Shows a full-screen progress view while either the image and template caches are cleared or
 * template data is reset, then closes itself. startClearing picks the mode, sets the status text
 * and an optional background, and calls runClearTask. runClearTask does the work on a new thread
 * and posts every view change to the main looper. busy makes onBack return true while the work
 * runs, and onClose stops the spinner and recycles the background unless setRecly(false) was
 * called.
 */
package cn.garmevio.settingPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CacheClearLoadingPage extends RelativeLayout implements IPage
{
	/**
	 * True from the start of runClearTask until the work ends; onBack returns it.
	 */
	private volatile boolean busy = false;
	private Context context;
	private TextView statusText;
	private ImageView loadingImage;
	private LinearLayout contentLayout;
	/**
	 * Set on each run by startClearing: true restores templates and reparses data, false clears
	 * the image and template caches.
	 */
	private boolean resetMode = false;
	private Bitmap background;
	/**
	 * When false, onClose leaves the background bitmap for its caller to recycle.
	 */
	private boolean recycleBitmap = true;
	/**
	 * Bound to the main looper, so posts from the worker thread touch views on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public CacheClearLoadingPage(Context context)
	{
		super(context);
		this.context = context;
		initViews();
	}

	public void initViews()
	{
		setBackgroundResource(R.drawable.puzzle_page_pg);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(contentLayout, contentParams);

		// An 88 dp square box; CENTER_INSIDE keeps the drawable inside it without enlarging it.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(Utils.dpToPx(88F), Utils.dpToPx(88F));
		loadingImage = new ImageView(getContext());
		loadingImage.setImageResource(R.drawable.save_puzzle_alterview_loading_image);
		loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		loadingImage.setId(10);
		contentLayout.addView(loadingImage, imageParams);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = Utils.dpToPx(5F);
		statusText = new TextView(getContext());
		statusText.setTextColor(0xffffffff);
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		contentLayout.addView(statusText, textParams);
	}

	public void setRecly(boolean value)
	{
		this.recycleBitmap = value;
	}

	public void startClearing(Bitmap bitmap, boolean resetMode)
	{
		this.resetMode = resetMode;
		if(resetMode)
		{
			statusText.setText("正在重置中...");
		}
		else
		{
			statusText.setText("正在清理缓存中...");
		}
		// A null or already recycled bitmap is ignored, and the default background from initViews
		// stays in place.
		if(bitmap != null && !bitmap.isRecycled())
		{
			this.background = bitmap;
			if(this.background != null && !this.background.isRecycled())
			{
				setBackgroundDrawable(new BitmapDrawable(background));
			}
		}
		runClearTask();
	}

	public void runClearTask()
	{
		// Set before the thread starts, so onBack returns true from the moment this is called, not
		// only once the thread runs.
		busy = true;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				busy = true;
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Starts the spinner on the main thread; it keeps running until
						// cancelAnimation is called.
						SlibTransAnimation.rotateContinuously(loadingImage, 400L, null);
					}
				});

				if(resetMode)
				{
					reloadData();
				}
				else
				{
					clearImageCaches();
				}

				// Cleared before the success UI is posted, so onBack returns false again during
				// the success display.
				busy = false;

				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(resetMode)
						{
							statusText.setText("重置成功");
						}
						else
						{
							statusText.setText("清理缓存成功");
						}

						SlibTransAnimation.cancelAnimation(loadingImage);
						loadingImage.setImageResource(R.drawable.share_state_success);
					}
				});

				// Closes the page 1000 ms after this post, giving the success icon and text about
				// a second on screen.
				mainHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						MainActivity.activity.closePopPage(CacheClearLoadingPage.this);
					}
				}, 1000L);
			}
		}).start();
	}

	private void reloadData()
	{
		// Data is reparsed only when restoreHiddenTemplates reports true.
		if(ModelManageUtils.restoreHiddenTemplates(context))
		{
			ParseJsonUtils.parseDataJson(getContext());
		}
	}

	// Keeps the user's head and cover icons while the disc cache is cleared
	private void clearImageCaches()
	{
		if(ImageLoader.getInstance() != null)
		{
			// The cached head icon is moved out to userinfo/headicon.png so clearDiscCache below
			// does not delete it; if the file is missing or the move fails, newHeadIconPath stays
			// null and the icon is cleared with the rest.
			String newHeadIconPath = null;
			String poco_user_headIcon = Configure.getPocoHeadIcon();
			if(!TextUtils.isEmpty(poco_user_headIcon))
			{
				String cachePath = ImageLoaderConfig.getCachePath(poco_user_headIcon);
				if(FileUtils.existsOnSdCard(cachePath))
				{
					if(FileUtils.moveFile(cachePath, FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/userinfo/headicon.png"))
					{
						newHeadIconPath = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/userinfo/headicon.png";
					}
				}
			}

			String newCoverPath = null;
			String poco_user_bg_cover = Configure.getPocoCoverIcon();
			if(!TextUtils.isEmpty(poco_user_bg_cover))
			{
				// Backslashes are stripped from the cover URL before the lookup, and the stripped
				// form is reused when moving the file back, so both moves resolve to the same
				// cache path.
				poco_user_bg_cover = poco_user_bg_cover.replace("\\", "");
				String coverCachePath = ImageLoaderConfig.getCachePath(poco_user_bg_cover);
				if(FileUtils.existsOnSdCard(coverCachePath))
				{
					if(FileUtils.moveFile(coverCachePath, FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/userinfo/covericon.png"))
					{
						newCoverPath = FileUtils.getSdCardPath() + "/PocoJanePlus/appdata/userinfo/covericon.png";
					}
				}
			}

			// Both saved icons are outside the cache at this point; the moves below return them to
			// their original cache paths.
			ImageLoader.getInstance().clearDiscCache();

			if(!TextUtils.isEmpty(newHeadIconPath))
			{
				FileUtils.moveFile(newHeadIconPath, ImageLoaderConfig.getCachePath(poco_user_headIcon));
			}
			if(!TextUtils.isEmpty(newCoverPath))
			{
				FileUtils.moveFile(newCoverPath, ImageLoaderConfig.getCachePath(poco_user_bg_cover));
			}
		}
		// Template cache clearing runs even when ImageLoader has no instance.
		clearModelCache();
	}

	public void clearModelCache()
	{
		// The boolean result is not acted on.
		if(ModelManageUtils.clearTemplatesAndReload(context))
		{

		}
	}

	@Override
	public boolean onBack()
	{
		// True only while the clearing work is still in progress.
		return busy;
	}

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
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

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
	public void onClose()
	{
		// Stops the spinner in case the page closes before the worker's success post cancels it.
		SlibTransAnimation.cancelAnimation(loadingImage);
		setBackgroundDrawable(null);
		// Recycles only when this page owns the bitmap and it is still live; nulling the field
		// prevents a second recycle.
		if(recycleBitmap && background != null && !background.isRecycled())
		{
			background.recycle();
			background = null;
		}
	}

	@Override
	public void onRestore()
	{
	}
}
