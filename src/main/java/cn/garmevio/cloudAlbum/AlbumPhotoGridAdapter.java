/*
 * Shows one folder's photos as square thumbnails and, while the static
 * CloudAlbumInnerLayout.downloading flag is on, lets taps select or deselect photos. A tap toggles
 * PhotoInfo.selected, adds or removes the photoId in the static
 * CloudAlbumInnerLayout.selectedKeys, shows or hides the badge and notifies the callback. The
 * photos list is used directly and must be non-null. When an ImageViewX reports that its bitmap
 * was recycled, the thumbnail is loaded again.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.garmevio.storage2.entity.PhotoInfo;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import cn.garmevio.widget.ImageViewX;
import cn.garmevio.widget.ImageViewX.Callback;

import java.util.List;

public class AlbumPhotoGridAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	List<PhotoInfo> photos ;
	private ImageLoader imageLoader;
	DisplayImageOptions displayOptions = null;
	int itemSize = ShareData.toScreenSize(236);
	private GridAdpterCallback callback;

	
	public static class ViewHolder2 {
		public ImageViewX coverImage;
		public ImageView badge;
	}
	
	public AlbumPhotoGridAdapter(Context context, List<PhotoInfo> photos, ImageLoader imageLoader,GridAdpterCallback callback){		
		this.photos = photos;
		this.callback = callback;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
		// Replaces the field's initial value with a third of the screen width less a small gap;
		// for a 1080 screen that is 360 minus toPixelSize(3).
		itemSize = ShareData.screenWidth/3 - ShareData.toPixelSize(3);
		setBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	public void setBitmapConfig(Bitmap.Config bitmapconfig){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showStubImage(CloudAlbumConfig.thumbDefaultImg);
		builder.showImageForEmptyUri(CloudAlbumConfig.thumbDefaultImg);
		builder.showImageOnFail(CloudAlbumConfig.thumbDefaultImg);
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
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
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder2 holder;
		if(convertView == null){
			holder = new ViewHolder2();
			convertView = inflater.inflate(CloudAlbumConfig.photoGridItemLayout, null);
			holder.coverImage = (ImageViewX) convertView.findViewById(CloudAlbumConfig.photoGridItemImage);
			holder.badge = (ImageView) convertView.findViewById(CloudAlbumConfig.photoGridItemBadge);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize,itemSize));

			convertView.setTag(holder);
		}else
			holder = (ViewHolder2) convertView.getTag();
		
		// The size suffix is appended before the checks below, so they test the suffixed string.
		String url = photos.get(position).thumbBaseUrl + "_s260";    //加载缩略图  260 	
		if(!TextUtils.isEmpty(url) && !url.equals(""))
		{
			if(!url.startsWith("http:") && !url.startsWith("https:"))
			{
				if(url.contains("/"))
				{
					url = ImageDownloader.Scheme.ASSETS.wrap(url);
				}
				else
				{
					try {
						// With the "_s260" suffix this parse cannot succeed, so a source with no
						// scheme and no slash ends as null and the placeholder shows.
						Integer.parseInt(url);
						url = ImageDownloader.Scheme.DRAWABLE.wrap(url);
					}
					catch(Exception ex){
						url = null;
					}
				}
			}
		}
		else
		{
			url = null;
		}
		// A final copy is needed so the recycle callback can reload the same URI later.
		final String imageUrl = url ;
		imageLoader.displayImage( url,holder.coverImage, new ImageSize(itemSize,itemSize),displayOptions, null);	 
		// Reloads through the ImageLoader singleton rather than the instance passed in.
		holder.coverImage.setBmppRecycleCallback(new Callback(){
			@Override
			public void onBitmapRecycle() {
				ImageLoader.getInstance().displayImage(imageUrl, holder.coverImage, new ImageSize(itemSize,itemSize),displayOptions, null);
			}
		});		 
		if(CloudAlbumInnerLayout.downloading){
			if (photos.get(position).selected) {
				holder.badge.setVisibility(View.VISIBLE);
			}else{
				holder.badge.setVisibility(View.GONE);	
			}
			
			holder.coverImage.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(photos.get(position).selected == false){
						// The static key set and the PhotoInfo flag are changed together, so the
						// selection survives adapter rebuilds.
						CloudAlbumInnerLayout.selectedKeys.add(photos.get(position).photoId);
						holder.badge.setVisibility(View.VISIBLE);
						photos.get(position).selected = true;
					}else{
						CloudAlbumInnerLayout.selectedKeys.remove(photos.get(position).photoId);
						holder.badge.setVisibility(View.GONE);
						photos.get(position).selected = false;
					}
					if(callback != null)
						callback.onSelectionChanged();
				}
			});
			// Outside taps, this also fires on every bind while selecting, so the callback runs
			// during scrolling too.
			if(callback != null)
				callback.onSelectionChanged();
		}
		else{
			holder.badge.setVisibility(View.GONE);
			// Setting a null listener still leaves the view clickable, and setClickable(false)
			// then lets taps fall through to the grid's item click listener.
			holder.coverImage.setOnClickListener(null);
			holder.coverImage.setClickable(false);
		}
		
		return convertView;
	}

	public interface GridAdpterCallback
	{
		void onSelectionChanged();
	}
	
}
