/*
 * Shows a scrolling list of template thumbnails and opens the photo picker for the one tapped. The
 * constructor loads every non-font preview, decodes each preview's thumbnail from assets and keeps
 * only those that decode, recording which preview each row came from. A tap stores the row
 * position in MainActivity.selectedTheme, decodes the saved screen background to screen size when
 * it exists, and hands the matching preview and that bitmap to MainActivity. The lifecycle
 * callbacks do nothing and return false.
 */
package cn.garmevio.selecttheme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.utils.AssertManagerUtils;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import cn.garmevio.tianutils.ShareData;
public class SelectThemePage extends RelativeLayout implements IPage
{
	private ListView listView;
	private ListAdapter adapter;

	public SelectThemePage(final Context context)
	{
		super(context);
		final List<TemplatePreview> previews = TemplatePreviewUtils.loadNonFontPreviews();
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		// Preview index of each list row, so rows map back to previews when some thumbnails are skipped.
		final List<Integer> previewIndexes = new ArrayList<Integer>();
		if(previews != null)
		{
			for(int i = 0; i < previews.size(); i++)
			{
				final TemplatePreview preview = previews.get(i);
				// When loadAssetBitmap returns null the preview gets no row, so the row count can
				// be smaller than the preview count.
				Bitmap previewBitmap = AssertManagerUtils.loadAssetBitmap(context, preview.getThumb_120());
				if(previewBitmap != null)
				{
					bitmaps.add(previewBitmap);
					previewIndexes.add(i);
				}
			}
		}
		listView = new ListView(context);
		adapter = new ListAdapter(context, bitmaps);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// This stores the row position, not the preview index: with previews 0, 1 and 2
				// where preview 1 has no thumbnail, tapping row 1 stores 1 but opens preview 2.
				MainActivity.selectedTheme = position;
				Bitmap bitmap = null;
				// With no saved screenBg.img the bitmap stays null and the picker receives null.
				if(FileUtils.existsOnSdCard(Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img"))
				{
					bitmap = BitmapFactoryUtils.decodeFitBitmap(
						getContext(),
						Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img",
						ShareData.screenWidth, ShareData.screenHeight
					);
				}
				// previewIndexes turns the row back into its preview; in the example above, row 1
				// maps to index 2.
				MainActivity.activity.showTemplatePhotoPicker(previews.get(previewIndexes.get(position)), bitmap);
			}
		});
		addView(this.listView);
	}

	public void setSelection(int position)
	{
		// A position at or past the row count is ignored rather than passed to the ListView.
		if(listView != null && position < listView.getCount())
		{
			listView.setSelection(position);
		}
	}

	public int getSelectedItemPosition()
	{
		// Returns whatever the ListView reports, which is ListView.INVALID_POSITION when nothing
		// is selected; 0 is returned only when there is no list.
		if(listView != null)
		{
			return listView.getSelectedItemPosition();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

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
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onClose()
	{

	}

	@Override
	public void onRestore()
	{

	}
}
