/*
 * Pages through full-size photos in a ViewPager. instantiateItem inflates a page, loads photoUrl
 * at screen width with EXACTLY scaling, reloads it when ImageViewX reports that its bitmap was
 * recycled, and attaches a tap handler that toggles the static showBars flag and reports it to the
 * callback. destroyItem removes the page view that instantiateItem returned. The photos list must
 * be non-null because getCount reads its size directly.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.garmevio.storage2.entity.PhotoInfo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import cn.garmevio.widget.ImageViewX;
import cn.garmevio.widget.ImageViewX.Callback;

import java.util.List;

public class AlbumPhotoPagerAdapter extends PagerAdapter{

	private LayoutInflater inflater;
	List<PhotoInfo> photos;
	DisplayImageOptions displayOptions;
	PagerAdpterCallback callback;
	private WindowManager windowManager;
	int screenWidth;
	ImageLoader imageLoader;
	/**
	 * Static, so every pager instance shares it and its last value carries over to the next pager.
	 */
	static boolean showBars = true;
	
	public AlbumPhotoPagerAdapter(Context context, List<PhotoInfo> photos, ImageLoader imageLoader,PagerAdpterCallback callback)
	{
		this.photos = photos;
		this.callback = callback;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		setBitmapConfig(Bitmap.Config.ARGB_8888);
		windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
	}
	
	public void setBitmapConfig(Bitmap.Config bitmapconfig){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showStubImage(CloudAlbumConfig.photoDefaultImg);
		builder.showImageForEmptyUri(CloudAlbumConfig.photoDefaultImg);
		builder.showImageOnFail(CloudAlbumConfig.photoDefaultImg);
		// EXACTLY scales each page down to the target size while decoding.
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(bitmapconfig);
		displayOptions = builder.build();
	}
	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its own root view, so identity comparison is enough.
		return view == object;
	}
    
	@Override
	public Object instantiateItem(ViewGroup container,final int position) {
		View view = inflater.inflate(CloudAlbumConfig.photoPagerItemLayout, null);
		final ImageViewX imageView = (ImageViewX) view.findViewById(CloudAlbumConfig.photoPagerItemImage);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Read again for each page; the recycle callback reads this shared field, not a copy.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		imageLoader.displayImage(photos.get(position).photoUrl, imageView,new ImageSize(screenWidth,imageView.getLayoutParams().height), displayOptions, null); 
		imageView.setBmppRecycleCallback(new Callback(){
			@Override
			public void onBitmapRecycle() {
				imageLoader.displayImage(photos.get(position).photoUrl, imageView,new ImageSize(screenWidth,imageView.getLayoutParams().height), displayOptions, null); 
			}
		});
		imageView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The callback gets the value before it flips: the first tap passes true and sets
				// false, the second passes false and sets true. callback must be non-null.
				if(showBars)
				{
					callback.onFullScreenToggled(showBars);
					showBars = false;
				}
				else
				{
					callback.onFullScreenToggled(showBars);
					showBars = true;
				}
			}
		});
		((ViewPager)container).addView(view,0);
		// The returned view becomes the key passed to isViewFromObject and destroyItem.
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
	
	public interface PagerAdpterCallback{
		void onFullScreenToggled(boolean isFullScreen);
	}
}
