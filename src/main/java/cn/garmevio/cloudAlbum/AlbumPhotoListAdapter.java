/*
 * Lists one section per folder, each with a trimmed title and a MyGridView backed by an
 * AlbumPhotoGridAdapter made from that folder's photos. A new grid adapter is built each time
 * getView runs, so selection has to live in PhotoInfo.selected and the static selectedKeys. Grid
 * selection changes, photo taps made outside download mode and long presses are passed to
 * ListAdapterCallback. setFolderPhotos must be called before the list is drawn.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garmevio.storage2.entity.PhotoInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumPhotoListAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	Map<String, List<PhotoInfo>> folderPhotos;
	List<String> folderNames = new ArrayList<String>();
	String folderName;
	ListAdapterCallback callback;

	public static class ViewHolder {
		public TextView titleText;
		public MyGridView gridView;
	}

	public AlbumPhotoListAdapter(String folderName, Context context,
			ImageLoader imageLoader, ListAdapterCallback callback) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.folderName = folderName;
		this.callback = callback;
	}

	public void setFolderPhotos(
			Map<String, List<PhotoInfo>> folderName2infoArray) {
		folderPhotos = folderName2infoArray;
		folderNames.clear();
		// Section order is the key set's iteration order of whatever map is passed in.
		folderNames.addAll(folderName2infoArray.keySet());
	}

	@Override
	public int getCount() {
		return folderNames.size();
	}

	@Override
	public Object getItem(int position) {
		return folderNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Trimming is only for the title; map lookups use the untrimmed key.
		final String folderTrim = folderNames.get(position).toString().trim();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					CloudAlbumConfig.photoListItemLayout, null);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(CloudAlbumConfig.photoListItemTitle);
			holder.gridView = (MyGridView) convertView
					.findViewById(CloudAlbumConfig.photoListItemGrid);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.titleText.setText(folderTrim);

		if (holder.gridView != null) {
			// Grid selection changes are forwarded to this adapter's callback as onGridChanged.
			final AlbumPhotoGridAdapter gridAdapter = new AlbumPhotoGridAdapter(
					context, folderPhotos.get(folderNames.get(position)),
					imageLoader, new AlbumPhotoGridAdapter.GridAdpterCallback() {

						@Override
						public void onSelectionChanged() {
							if (callback != null)
								callback.onGridChanged();
						}
					});
			holder.gridView.setAdapter(gridAdapter);
			holder.gridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position2, long id) {
							// position is the folder's row and position2 the photo within it; both
							// branches refresh both adapters, and only outside download mode is
							// the tap reported.
							if(CloudAlbumInnerLayout.downloading)
							{
								AlbumPhotoListAdapter.this.notifyDataSetChanged();
								gridAdapter.notifyDataSetChanged();
							}
							else if (!CloudAlbumInnerLayout.downloading) {
								AlbumPhotoListAdapter.this.notifyDataSetChanged();
								gridAdapter.notifyDataSetChanged();
								if (callback != null) {
									callback.onPhotoClicked(folderName,
											folderPhotos.get(
													folderNames.get(position))
													.get(position2),
											folderPhotos);
								}
							}
						}
					});
			holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position2, long id) {
					// Unlike the other listeners, this one calls callback without a null check, so
					// long presses need a non-null callback.
					CloudAlbumInnerLayout.selectedKeys.add(folderPhotos.get(folderNames.get(position)).get(position2).photoId);
					folderPhotos.get(folderNames.get(position)).get(position2).selected = true;
					callback.onItemLongClicked();	
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
		}
		return convertView;
	}

	public interface ListAdapterCallback {
		public void onPhotoClicked(String folderName, PhotoInfo photo,
				Map<String, List<PhotoInfo>> folderPhotos);

		public void onGridChanged();
		
		public void onItemLongClicked();
	}
}
