/*
 * Shows photos from ImageStore in a four-column grid, with a selection mark on chosen ones.
 * setFolder loads a folder's list and refreshes the grid. A tap runs chooseImage: the pre-choose
 * listener may take the tap, otherwise the photo's selected flag flips and the select listener may
 * undo it. A long press passes the whole list and the pressed photo to the browse listener.
 * Thumbnails are decoded on demand and kept in an LRU cache.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.R;

import java.util.ArrayList;

/**
 * The photo grid of the picker: the photos of one folder (or of all). A tap asks the pre-choose
 * listener first (it may take the photo itself), else toggles the photo and reports it to the
 * select listener, which may refuse it; a long press opens the big preview.
 */
public class ImagePage extends RelativeLayout implements IPage
{
	public interface OnPreChooseImageListener
	{
		public boolean onPreChoose(ImageStore.ImageInfo[] imgsInfo);
	}

	public interface OnImageSelectListener
	{
		public boolean onSelected(ImageStore.ImageInfo[] imgsInfo);
	}

	public interface OnBrowseImageListener
	{
		public void onBrowse(ArrayList<ImageStore.ImageInfo> imgList, ImageStore.ImageInfo info);
	}

	private static final int COLUMNS = 4;
	private GridView mGridView;
	private String mFolderName;
	private ArrayList<ImageStore.ImageInfo> mImages = new ArrayList<ImageStore.ImageInfo>();
	/**
	 * The cache counts entries, not bytes, since sizeOf is not overridden. It holds at most 4 × 16
	 * = 64 thumbnails and drops the least recently used first.
	 */
	private LruCache<String, Bitmap> mThumbs = new LruCache<String, Bitmap>(COLUMNS * 16);
	private OnPreChooseImageListener mPreChooseListener;
	private OnImageSelectListener mSelectListener;
	private OnBrowseImageListener mBrowseListener;

	public ImagePage(Context context)
	{
		super(context);
		mGridView = new GridView(context);
		mGridView.setNumColumns(COLUMNS);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				chooseImage(mImages.get(position));
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(mBrowseListener != null)
				{
					mBrowseListener.onBrowse(mImages, mImages.get(position));
				}
				// Returning true consumes the long press, so the item click does not also toggle
				// the photo.
				return true;
			}
		});
		addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// mAdapter is already set here, because field initializers run before the constructor
		// body. A null folder loads every photo.
		setFolder(null);
	}

	public void setOnPreChooseImageListener(OnPreChooseImageListener l)
	{
		mPreChooseListener = l;
	}

	public void setOnImageSelectListener(OnImageSelectListener l)
	{
		mSelectListener = l;
	}

	public void setOnBrowseImageListener(OnBrowseImageListener l)
	{
		mBrowseListener = l;
	}

	/** Shows the photos of the named folder; null shows all photos. */
	public void setFolder(String folderName)
	{
		mFolderName = folderName;
		mImages = ImageStore.getImages(getContext(), folderName);
		mAdapter.notifyDataSetChanged();
	}

	public void chooseImage(ImageStore.ImageInfo info)
	{
		// Both listeners take this one-element array.
		ImageStore.ImageInfo[] infos = new ImageStore.ImageInfo[]{info};
		if(mPreChooseListener != null && mPreChooseListener.onPreChoose(infos))
		{
			return;
		}
		// The flag is flipped before asking, so the select listener sees the new state. A false
		// answer flips it back.
		info.selected = !info.selected;
		if(mSelectListener != null && !mSelectListener.onSelected(infos))
		{
			info.selected = !info.selected;
		}
		mAdapter.notifyDataSetChanged();
	}

	/** The big preview may have changed selections. */
	public void onBrowseClosed()
	{
		// This only rebinds marks and thumbnails from the current flags; the photo list is not
		// reloaded.
		mAdapter.notifyDataSetChanged();
	}

	private BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mImages.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			FrameLayout cell = (FrameLayout)convertView;
			if(cell == null)
			{
				// Each cell is one quarter of the screen width: 1080 px gives 270 px cells with a
				// 90 px mark at the bottom right.
				int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
				cell = new FrameLayout(getContext());
				cell.setLayoutParams(new AdapterView.LayoutParams(size, size));
				ImageView thumb = new ImageView(getContext());
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				thumb.setPadding(2, 2, 2, 2);
				cell.addView(thumb, new FrameLayout.LayoutParams(size, size));
				ImageView mark = new ImageView(getContext());
				mark.setImageResource(R.drawable.pics_photo_choose_cloudalbum_sel);
				cell.addView(mark, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.RIGHT | Gravity.BOTTOM));
			}
			ImageStore.ImageInfo info = mImages.get(position);
			Bitmap bmp = mThumbs.get(info.path);
			if(bmp == null)
			{
				// Null decodes are not cached, so they are tried again on each bind.
				bmp = ImageStore.decodeThumb(getContext(), info);
				if(bmp != null)
				{
					mThumbs.put(info.path, bmp);
				}
			}
			((ImageView)cell.getChildAt(0)).setImageBitmap(bmp);
			// Index 1 is the mark, added second when the cell was built; the thumbnail is at index
			// 0.
			cell.getChildAt(1).setVisibility(info.selected ? VISIBLE : GONE);
			return cell;
		}
	};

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
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public void onClose()
	{
		mGridView.setAdapter(null);
		// Every cached thumbnail is dropped. onRestore reloads the same folder, and thumbnails are
		// decoded again as cells are bound.
		mThumbs.evictAll();
	}

	@Override
	public void onRestore()
	{
		setFolder(mFolderName);
	}

	@Override
	public boolean onBack()
	{
		return false;
	}
}
