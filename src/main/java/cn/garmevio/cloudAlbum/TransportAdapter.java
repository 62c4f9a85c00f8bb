/*
 * Adapter for a list of upload items: each row shows progress, destination title, file name, size
 * and a thumbnail loaded through Universal Image Loader. setItems keeps the caller's list
 * reference, getCount reads its size, and getView fills a row through bindView, reusing inflated
 * rows via a ViewHolder stored as the view's tag.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import cn.garmevio.widget.ImageViewX;
import cn.garmevio.widget.ImageViewX.Callback;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class TransportAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	// 显示的图片，手工传入照片的宽度
	private int imageSize = ShareData.scaleToScreen(210);
	// 图片显示选项
	DisplayImageOptions displayOptions = null;
	/**
	 * The row layout from CloudAlbumConfig must contain every id bindView looks up.
	 */
	private int itemLayoutRes = cn.garmevio.cloudAlbum.CloudAlbumConfig.transportItemLayout;

	public TransportAdapter(Context context)
	{
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 绑定View，itemLayoutId为item主布局
	private View bindView(int position, View convertView, ViewGroup parent, int itemLayoutId)
	{
		// Past the list end or for a null entry, convertView is returned unchanged, which may be
		// null.
		if(items == null || position >= items.size()) return convertView;
		final TransportImgsInfo item = items.get(position);
		if(item == null) return convertView;
		ViewHolder holder;
		// Only a fresh inflate does the findViewById lookups; recycled rows take their holder from
		// the tag.
		if(convertView == null)
		{
			convertView = inflater.inflate(itemLayoutId, parent, false);
			// 绑定View到ViewHolder
			holder = new ViewHolder();
			holder.image = (ImageViewX)convertView.findViewById(CloudAlbumConfig.transportImageId);
			holder.progressBar = (ProgressBar)convertView.findViewById(CloudAlbumConfig.transportProgressBarId);
			holder.statusText = (TextView)convertView.findViewById(CloudAlbumConfig.transportStatusTextId);
			holder.nameText = (TextView)convertView.findViewById(CloudAlbumConfig.transportNameTextId);
			holder.sizeText = (TextView)convertView.findViewById(CloudAlbumConfig.transportSizeTextId);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();
		holder.progressBar.setProgress(item.progress);
		holder.statusText.setText("上传至" + item.title);
		holder.nameText.setText("" + getFileName(item.path));
		holder.sizeText.setText("" + formatSize(item.size));
		final ProgressBar progressBar = holder.progressBar;
		// A null imageUrl fails the instanceof check, so no load starts for that row.
		Object obj = item.imageUrl;
		if(obj instanceof String)
		{
			loadImage(holder.image, (String)obj);
		}
		return convertView;
	}

	private String formatSize(long size)
	{
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		// Divides by 1024 and adds "M". For example, 2048 gives "2.0M", and 512 gives "0.5M".
		String p = decimalFormat.format(size / 1024F) + "M";
		return p;
	}

	private String getFileName(String imagePath)
	{
		String temp = "";
		if(imagePath != null)
		{
			// The substring keeps the last separator, so "/sdcard/a.jpg" yields "/a.jpg".
			int start = imagePath.lastIndexOf(File.separator, imagePath.length());
			temp = imagePath.substring(start);
		}
		return temp;
	}

	// 加载图片
	public void loadImage(final ImageViewX imageView, String imageUrl)
	{
		if(imageView == null || imageUrl == null) return;
		final String uri;
		if(imageUrl.startsWith("http:") || imageUrl.startsWith("https:")) uri = imageUrl;
		else if(imageUrl.startsWith("/")) uri = ImageDownloader.Scheme.FILE.wrap(imageUrl);
		else if(imageUrl.contains("/")) uri = ImageDownloader.Scheme.ASSETS.wrap(imageUrl);
		else uri = ImageDownloader.Scheme.DRAWABLE.wrap(imageUrl);
		// Options are built on the first load and shared by every row after.
		if(displayOptions == null)
		{
			displayOptions = ImageLoaderConfig.getDisplayOptions(Bitmap.Config.ARGB_8888);
		}
		// 开始加载图片
		ImageLoader.getInstance().displayImage(uri, imageView
				, new ImageSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height)
				, displayOptions, null);
		// 图片被回收后重新加载
		imageView.setBmppRecycleCallback(new Callback()
		{
			// When ImageViewX reports its bitmap recycled, the same uri and size are requested
			// again.
			@Override
			public void onBitmapRecycle()
			{
				ImageLoader.getInstance().displayImage(uri, imageView
						, new ImageSize(imageView.getLayoutParams().width, imageView.getLayoutParams().height)
						, displayOptions, null);
			}
		});
	}

	@Override
	public int getCount()
	{
		// 0 while no list is set.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return bindView(position, convertView, parent, itemLayoutRes);
	}

	private List<TransportImgsInfo> items;

	public void setItems(List<TransportImgsInfo> items)
	{
		this.items = items;
	}



	private static class ViewHolder
	{
		public ProgressBar progressBar;
		public TextView statusText;
		public TextView nameText;
		public TextView sizeText;
		public ImageViewX image;
	}
}
