/*
 * Base screen for the album views. Its constructor prepares the shared image loader, a Handler,
 * the screen size, an inflater and a fresh config. Subclasses build their views in initViews and
 * supply the progress, refresh and ready hooks. buildDisplayOptions gives them image options that
 * use one resource for loading, empty and failed images.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 描述：云相册基本布局界面
 */
public abstract class CloudAlbumBaseLayout extends RelativeLayout {
	protected Drawable placeholder = null;
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader = null;
	protected String userId = null;
	protected String accessToken = null;
	protected Context context;
	protected Handler handler = null;
	protected WindowManager windowManager;
	protected int screenWidth;
	protected int screenHeight;
	protected CloudAlbumConfig1 config;
	
	public CloudAlbumBaseLayout(Context context){
		super(context);
		// The loader is the process-wide singleton, so clearing its memory cache here affects
		// every screen that uses it.
		imageLoader = ImageLoader.getInstance();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.resume();
		}
		config = new CloudAlbumConfig1();
		
		// The Handler is bound to the looper of the thread that runs this constructor, so work
		// posted through it runs on that thread.
		handler = new Handler();
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The screen size is read once here, when the layout is built.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/** 设置图片显示 */

	public DisplayImageOptions buildDisplayOptions(Bitmap.Config bitmapConfig, int id) {
		final DisplayImageOptions.Builder displayImageOptsBuilder = new DisplayImageOptions.Builder();
		displayImageOptsBuilder.showStubImage(id);
		displayImageOptsBuilder.showImageForEmptyUri(id);
		displayImageOptsBuilder.showImageOnFail(id);
		displayImageOptsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		displayImageOptsBuilder.cacheInMemory(true);
		displayImageOptsBuilder.cacheOnDisk(true);
		displayImageOptsBuilder.bitmapConfig(bitmapConfig);
		return displayImageOptsBuilder.build();
	}
	
	protected abstract void initViews();
	protected abstract void setProgressVisible(boolean visible);
	protected abstract void bindRefresh(CloudAlbumRefreshInterface refreshAble,final boolean hasMore);
	
	protected abstract void onReady();

}
