/*
 * Feeds the photo picker page from a fake media store and checks the pick order, the refusal of a
 * too-narrow photo and the enlarged preview. The photo method writes small two-colour PNGs. The
 * rows field holds the cursor rows that Media returns for every query. The test fills rows before
 * registering Media under the media store authority and clearing the image cache, so the page's
 * first query sees only these photos.
 */
package cn.garmevio.pagePhotoPicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.StyleBean;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerPageTest
{
	/**
	 * MatrixCursor takes each row's values by position against the column names the caller passes,
	 * so every row needs exactly as many entries as the query asks for columns.
	 */
	public static String[][] rows;

	/** The phone's media store, holding the photos the test writes. */
	public static class Media extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order)
		{
			// Uri, selection, args and order are ignored: every query gets all rows, unfiltered
			// and in array order.
			MatrixCursor cursor = new MatrixCursor(columns);
			for(String[] row : rows)
			{
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// Nothing is stored: inserts return null and deletes and updates report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	/**
	 * Returns the file's path, which also serves as the row's first value and as the path the
	 * picker hands back.
	 */
	static String photo(File dir, String name, int w, int h) throws Exception
	{
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.RED); // upper half red, lower half blue
		// For h = 400 the clip keeps rows 200 to 399, so only those are painted blue.
		canvas.clipRect(0, h / 2, w, h);
		canvas.drawColor(Color.BLUE);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Photos picked in the grid, in tap order, go to the listener on "next"; a long press shows one big. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picksPhotosFromTheMediaStore() throws Exception
	{
		MainActivity activity = AppStart.start();
		File dir = new File(activity.getCacheDir(), "DCIM/Camera");
		String a = photo(dir, "a.png", 300, 400), b = photo(dir, "b.png", 400, 300), c = photo(dir, "c.png", 100, 400);
		rows = new String[][]{{a, "Camera", "0", "1000", "3"}, {b, "Camera", "0", "1000", "2"}, {c, "Camera", "0", "1000", "1"}};
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ImageStore.clearCache(true);

		PhotoPickerPage page = (PhotoPickerPage)activity.showPage(2, true);
		page.setMode(1);
		page.setChooseMaxNumber(9);
		// A one-element array lets the anonymous listener store the picked paths through a final
		// local.
		final String[][] chosen = new String[1][];
		page.setOnChooseListener(new PhotoPickerPage.OnChooseImageListener()
		{
			@Override
			public void onChoose(String tag, String[] paths, StyleBean beans)
			{
				chosen[0] = paths;
			}
		});
		page.rebindPages();
		GridView grid = AppStart.find(page, GridView.class);
		assertEquals(3, grid.getAdapter().getCount());
		// Taps b before a, so the listener must get them in tap order, not grid order.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2); // 1:4, too narrow: refused
		((android.view.View)AppStart.findText(page, "下一步").getParent()).performClick();
		assertArrayEquals(new String[]{b, a}, chosen[0]);
		ShadowLooper.idleMainLooper();
		grid.getChildAt(1).performLongClick(); // b shows big
		ShadowLooper.idleMainLooper();
		View big = AppStart.find(page, ViewPager.class);
		// Draws the pager into an offscreen bitmap. Points 20 pixels above and below its centre
		// fall in the red and blue halves of b.
		Bitmap shot = Bitmap.createBitmap(big.getWidth(), big.getHeight(), Bitmap.Config.ARGB_8888);
		big.draw(new Canvas(shot));
		int x = shot.getWidth() / 2, y = shot.getHeight() / 2;
		assertEquals(Color.RED, shot.getPixel(x, y - 20));
		assertEquals(Color.BLUE, shot.getPixel(x, y + 20));
	}

}
