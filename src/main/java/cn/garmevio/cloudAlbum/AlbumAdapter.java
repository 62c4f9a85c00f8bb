/*
 * Feeds a list or grid of album folders, each cell showing a cover image, a photo count, a badge
 * and the folder name. The constructor builds the image display options and works out a square
 * cell width from the screen. getView inflates a cell once, stores its child views in a ViewHolder
 * tag and sizes it, then bindView fills the cell on every call. bindView hands the cover source to
 * loadImage, which turns it into a URI for the image loader. Nothing shows until setFolders
 * supplies the list, because getCount returns 0 while it is null.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import cn.garmevio.widget.ImageViewX;

import java.io.Serializable;
import java.util.List;

public class AlbumAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<FolderInfo> folders;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private FrameLayout.LayoutParams itemLayoutParams;
	private WindowManager windowManager;
	private int itemWidth;

	public AlbumAdapter(Context context, ImageLoader imageLoader){
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
		setBitmapConfig(Bitmap.Config.ARGB_8888);
		// Subtracts four gaps of 4% of the display width, then splits the rest into three columns.
		// Example: with both widths 1080, 1080*4/100 = 43 in integer math, times 4 = 172, and
		// (1080-172)/3 = 302.
		itemWidth = (ShareData.screenWidth - windowManager.getDefaultDisplay().getWidth()*4/100*4)/3;
	}
	
	/**
	 * Kept as the tag of each inflated cell, so recycled cells skip the findViewById lookups.
	 */
	class ViewHolder{
		public ImageViewX coverImage;
		public ImageView badge;
		public TextView countText;
		public TextView nameText;
	}

    /**
     * 将文件夹信息绑定到列表项
     */
    private void bindView(int position, ViewHolder holder) {
 			
 			final FolderInfo folder = folders.get(position);
 			// A null entry returns before any field is touched, so a recycled cell keeps what its
 			// previous binding set.
 			if(folder == null) return;

			// A null or "0" count ends the test early.
			// Empty or zero-count folders show no count and no badge.
			if(folder.mPhotoCount == null || folder.mPhotoCount.equals("0") || "".equals(folder.mFolderName)){
				holder.countText.setText("");
				holder.badge.setVisibility(View.GONE);
				
				// getView always assigns itemLayoutParams before it calls bindView, so this puts
				// back the square size from the most recent inflation.
				holder.coverImage.setLayoutParams(itemLayoutParams);
				holder.badge.setLayoutParams(itemLayoutParams);

			}
			else{
				holder.countText.setText(folder.mPhotoCount);
				holder.badge.setVisibility(View.VISIBLE);
			}
			holder.nameText.setText(folder.mFolderName);
			loadImage(holder.coverImage, folder.mCoverImgUrl);
        }
    
	/**
	 * Builds the one options object used for every cover: the default thumbnail for loading, empty
	 * URI and failure, power-of-two downsampling, and memory and disk caching. Calling it again
	 * only affects loads started afterwards.
	 */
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
	
	/**
	 * A source starting with "http:" or "https:" is used as is. Any other source containing "/" is an assets
	 * path, and a bare integer is a drawable id. Anything else leaves url null, so the loader
	 * shows the empty-URI placeholder.
	 */
	public void loadImage(ImageViewX view, String source)
	{
		if(view != null)
		{
			String url = null;
			if(!TextUtils.isEmpty(source) && !source.equals(""))
			{
				if(!source.startsWith("http:") && !source.startsWith("https:"))
				{
					if(source.contains("/"))
					{
						url = ImageDownloader.Scheme.ASSETS.wrap(source);
					}
					else
					{
						try {
							// The parsed value is discarded; the parse only checks that the source
							// is a number. Example: "12345" becomes a drawable URI, while
							// "cover.jpg" throws, the exception is swallowed and url stays null.
							Integer.parseInt(source);
							url = ImageDownloader.Scheme.DRAWABLE.wrap(source);
						}
						catch(Exception ex){}
					}
				}
				else
				{
					url = source;
				}
			}
			// The decode size comes from the view's layout params, which getView set to itemWidth
			// by itemWidth.
			imageLoader.displayImage(url, view, new ImageSize(view.getLayoutParams().width, view.getLayoutParams().height), displayOptions, null);
		}
	}

	public void setFolders(List<FolderInfo> folders) {
		this.folders = folders;
	}
	
	@Override
	public int getCount() {
		return folders == null ? 0 : folders.size();
	}

	@Override
	public Object getItem(int position) {		
		// With no list this returns 0 boxed as an Integer, not null.
		return folders == null ?0:(Serializable) folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// No parent is given when inflating, so the cell's layout params are set explicitly
			// below.
			convertView = inflater.inflate(CloudAlbumConfig.albumItemLayout, null);
			holder.coverImage = (ImageViewX) convertView.findViewById(CloudAlbumConfig.albumItemCover);
			holder.badge = (ImageView) convertView.findViewById(CloudAlbumConfig.albumItemBadge);
			holder.countText = (TextView) convertView.findViewById(CloudAlbumConfig.albumItemCount);
			holder.nameText = (TextView) convertView.findViewById(CloudAlbumConfig.albumItemName);
			
            // A new params object is made per inflation and also stored in the field that bindView
            // reuses.
            itemLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemWidth);
			holder.coverImage.setLayoutParams(itemLayoutParams);
			holder.badge.setLayoutParams(itemLayoutParams);
			// The cell is 8/5 of its width tall, leaving room for the text under the cover; a 302
			// width gives 302 + 906/5 = 483.
			int itemHeight = itemWidth + itemWidth * 3/5;   //文本高度
			
	        AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth,itemHeight);
	        convertView.setLayoutParams(params);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(position, holder);
		return convertView;
	}
	
}
