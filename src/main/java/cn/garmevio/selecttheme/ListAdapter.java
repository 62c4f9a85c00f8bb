/*
 * Feeds a list of bitmaps to a ListView, each row one full-width ImageView whose item is the
 * bitmap and whose id is its position.
 */
package cn.garmevio.selecttheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

/**
 * The template thumbnails of the select-theme page, one image a row.
 */
public class ListAdapter extends BaseAdapter
{
	private Context context;
	private List<Bitmap> bitmaps;

	public ListAdapter(Context context, List<Bitmap> bitmaps)
	{
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount()
	{
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position)
	{
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused only when it is an ImageView; any other view is replaced by a
		// new one.
		ImageView imageView = convertView instanceof ImageView ? (ImageView)convertView : new ImageView(context);
		imageView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
		// With the wrap-content height this lets the row height follow the bitmap's aspect ratio.
		imageView.setAdjustViewBounds(true);
		imageView.setImageBitmap(bitmaps.get(position));
		return imageView;
	}
}
