/*
 * Lists folders from ImageStore in a ListView. Each row shows a cover decoded from the folder's
 * first image, the folder's name and its image count. loadFolders copies the folder list and
 * refreshes the adapter, and a row tap hands the folder at that position to the listener. Covers
 * are cached in a static map that outlives the page until clearCache.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The album tab of the photo picker: one row per folder (cover, name, count). A tap hands the
 * folder to the OnItemClickListener.
 */
public class FolderPage extends RelativeLayout implements IPage
{
	public interface OnItemClickListener
	{
		public void onItemClick(ImageStore.FolderInfo folderInfo);
	}

	/**
	 * Keyed by folder name and shared by every FolderPage, so folders with the same name show the
	 * same cover.
	 */
	private static HashMap<String, Bitmap> sCovers = new HashMap<String, Bitmap>();

	private ListView mListView;
	private ArrayList<ImageStore.FolderInfo> mFolders = new ArrayList<ImageStore.FolderInfo>();
	private OnItemClickListener mListener;

	public FolderPage(Context context)
	{
		super(context);
		mListView = new ListView(context);
		// mAdapter is already set here, because field initializers run before the constructor
		// body, whatever their place in the file.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(mListener != null)
				{
					mListener.onItemClick(mFolders.get(position));
				}
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnItemClickListener(OnItemClickListener l)
	{
		mListener = l;
	}

	public void loadFolders()
	{
		// The list is copied, so later changes to the list ImageStore returns do not alter the
		// adapter's data.
		mFolders = new ArrayList<ImageStore.FolderInfo>(ImageStore.getFolders(getContext()));
		mAdapter.notifyDataSetChanged();
	}

	/** Frees the folder covers. */
	public static void clearCache()
	{
		// Recycled bitmaps must no longer be displayed, so call this only once no row shows them.
		for(Bitmap bmp : sCovers.values())
		{
			if(bmp != null && !bmp.isRecycled())
			{
				bmp.recycle();
			}
		}
		sCovers.clear();
	}

	private BaseAdapter mAdapter = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			return mFolders.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout row = (LinearLayout)convertView;
			if(row == null)
			{
				// This is 64 dp in pixels. At density 2 the cover is 128 px square, with 32 px
				// side padding and 16 px top and bottom padding.
				int size = (int)(getResources().getDisplayMetrics().density * 64);
				row = new LinearLayout(getContext());
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(size / 4, size / 8, size / 4, size / 8);
				ImageView cover = new ImageView(getContext());
				cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
				row.addView(cover, new LinearLayout.LayoutParams(size, size));
				TextView text = new TextView(getContext());
				text.setTextColor(0xffffffff);
				text.setPadding(size / 4, 0, 0, 0);
				// Child order matters: getView reads the cover at index 0 and the text at index 1
				// of a reused row.
				row.addView(text);
			}
			ImageStore.FolderInfo folder = mFolders.get(position);
			Bitmap cover = sCovers.get(folder.name);
			// A failed decode stores null, which the next bind treats as missing and decodes
			// again. Empty folders get no cover.
			if(cover == null && folder.images.size() > 0)
			{
				cover = ImageStore.decodeThumb(getContext(), folder.images.get(0));
				sCovers.put(folder.name, cover);
			}
			((ImageView)row.getChildAt(0)).setImageBitmap(cover);
			((TextView)row.getChildAt(1)).setText(folder.name + " (" + folder.images.size() + ")");
			return row;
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
		// Detaching the adapter stops row binding; onRestore reloads the folders.
		mListView.setAdapter(null);
	}

	@Override
	public void onRestore()
	{
		loadFolders();
	}

	@Override
	public boolean onBack()
	{
		return false;
	}
}
