/*
 * Page shell that hosts AppMarketLayout and receives icon loads. The constructor registers itself
 * as instance and as callback of a fresh CacheImages loader. Each loaded bitmap is copied, pushed
 * to the matching visible row and appended to AppMarketCache.imageCache. onClose quits that
 * loader, stops image saving, clears AppMarketCache and instance, and ends the page statistics.
 * Most other IPage hooks return false without acting.
 */
package cn.garmevio.AppMarket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.garmevio.PickImages.AsynImage;
import cn.garmevio.PickImages.AsynImageLoader;
import cn.garmevio.PickImages.CacheImages;
import cn.garmevio.PickImages.ImgAndPath;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.statistics.ThirdStatistics;

public class AppMarketPage2 extends FrameLayout implements AsynImage.ImageLoaderCallback, IPage {

	private AppMarketLayout layout;
	/**
	 * Set by the constructor and set to null by onClose; AppMarketLayoutClickListener reaches
	 * goBack through it.
	 */
	public static AppMarketPage2 instance;
	public static AsynImageLoader imageLoader;
	/**
	 * Title of the app whose download was last confirmed in a row dialog; cleared by onBack.
	 */
	public static String currentAppName;

	public void goBack() {
		MainActivity.activity.onBackPressed();
	}

	public void updateItemImage(String path, Bitmap bitmap) {
		layout.updateItemImage(path, bitmap);
	}

	@Override
	public void onLoadSucceeded(String key, Bitmap bitmap) {
		// copy returns a new mutable ARGB_8888 bitmap, and that copy is the one shown and cached.
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		updateItemImage(key, bitmap);

		// Skipped while imageCache is null, e.g. after clear() and before any row calls
		// getCachedBitmap. Once more than 30 entries exist, the oldest at index 0 is removed, so
		// the 31st add drops the first.
		if (AppMarketCache.imageCache != null) {
			AppMarketCache.imageCache.add(new ImgAndPath(key, bitmap));
			if (AppMarketCache.imageCache.size() > 30) {
				AppMarketCache.imageCache.remove(0);
			}
		}
	}

	@Override
	public void onLoadFailed(String path, Throwable e) {
	}

	@Override
	public boolean onStop() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onResume() {
		return false;
	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean onBack() {
		currentAppName = null;
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClose() {

		if (imageLoader != null) {
			imageLoader.quit();
			imageLoader = null;
		}

		ImageSaveUtils.stopSaving();

		AppMarketCache.clear();
		instance = null;

		ThirdStatistics.endPage(getContext(), "精品推荐");
	}

	@Override
	public boolean onStart() {
		return false;
	}

	public boolean onRestart() {
		return false;
	}

	protected AppMarketPage2() {
		super(null);
	}

	public AppMarketPage2(Context context) {
		super(context);
		instance = this;
		ThirdStatistics.startPage(context, "精品推荐");
		// A loader quit when an earlier page closed is not reused: the rows ask CacheImages for it.
		CacheImages.imageLoader = null;
		// The callback is set before AppMarketLayout is built and starts loading.
		imageLoader = CacheImages.getImageLoader();
		imageLoader.setCallback(this);
		layout = new AppMarketLayout(context);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
