/*
 * Adapter for a flat list of folders; each row shows the folder name and a cover image loaded by
 * URI through the shared ImageLoader.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.storage2.entity.FolderInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import cn.garmevio.widget.ImageViewX;

import java.util.List;

class FolderNameAdapter extends BaseAdapter
{
	private Context context;
	private List<FolderInfo> folders;
	ImageLoader imageLoader;
	/**
	 * folders is held as passed and must be non-null, since getCount reads its size directly.
	 */
	public FolderNameAdapter(Context context,List<FolderInfo> folders){
		this.context = context;
		this.folders = folders;
		imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount()
	{
		return folders.size();
	}

	@Override
	public Object getItem(int position)
	{
		return folders.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows get no holder, so both subviews are looked up again on every call.
		if ( convertView == null )
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(CloudAlbumConfig.folderNameItem, null);
		}
		TextView folderName = (TextView)convertView.findViewById(CloudAlbumConfig.folderNameText);
		ImageViewX cover = (ImageViewX)convertView.findViewById(CloudAlbumConfig.folderCoverImage);
		folderName.setText(folders.get(position).mFolderName);
		// Passes the cover URI to ImageLoader as is, with none of the scheme mapping the transport
		// adapter applies and with the loader's default options.
		imageLoader.displayImage(folders.get(position).mCoverImgUrl,cover);
		return convertView;
	}
}
