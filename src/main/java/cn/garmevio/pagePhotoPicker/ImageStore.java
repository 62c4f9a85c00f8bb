package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The phone's photos as the MediaStore lists them, newest first, grouped into folders (buckets).
 * The scan is cached until clearCache or setNeedRefresh(true); callers match chosen paths against
 * the cached entries.
 */
public class ImageStore
{
	public static class ImageInfo
	{
		public String path;
		public String folderName;
		public int rotation;
		public long size;
		public long lastModified;
		public boolean selected;
	}

	public static class FolderInfo
	{
		public String name;
		public ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
	}

	private static final int THUMB_SIZE = 200;
	private static ArrayList<ImageInfo> sImages;
	private static ArrayList<FolderInfo> sFolders;
	private static boolean sNeedRefresh = false;

	public static synchronized void setNeedRefresh(boolean needRefresh)
	{
		sNeedRefresh = needRefresh;
	}

	public static void clearCache()
	{
		clearCache(false);
	}

	/**
	 * Drops the cached image list; with clearFolders also the folder list, so both are built again
	 * on the next call.
	 */
	public static synchronized void clearCache(boolean clearFolders)
	{
		sImages = null;
		if(clearFolders)
		{
			sFolders = null;
		}
	}

	/** All photos of all folders, newest first. */
	public static synchronized ArrayList<ImageInfo> getAllImages(Context context)
	{
		if(sImages == null || sNeedRefresh)
		{
			sNeedRefresh = false;
			sFolders = null;
			sImages = scan(context);
		}
		return sImages;
	}

	public static ArrayList<ImageInfo> getImages(Context context)
	{
		return getImages(context, null);
	}

	/** The photos of one folder; a null folder gives all photos. */
	public static synchronized ArrayList<ImageInfo> getImages(Context context, String folderName)
	{
		ArrayList<ImageInfo> all = getAllImages(context);
		if(folderName == null)
		{
			return all;
		}
		for(FolderInfo folder : getFolders(context))
		{
			if(folderName.equals(folder.name))
			{
				return folder.images;
			}
		}
		return new ArrayList<ImageInfo>();
	}

	/** Folders in the order of their newest photo. */
	public static synchronized ArrayList<FolderInfo> getFolders(Context context)
	{
		ArrayList<ImageInfo> all = getAllImages(context);
		if(sFolders == null)
		{
			sFolders = new ArrayList<FolderInfo>();
			for(ImageInfo info : all)
			{
				FolderInfo folder = null;
				for(FolderInfo f : sFolders)
				{
					if(f.name.equals(info.folderName))
					{
						folder = f;
						break;
					}
				}
				if(folder == null)
				{
					folder = new FolderInfo();
					folder.name = info.folderName;
					sFolders.add(folder);
				}
				folder.images.add(info);
			}
		}
		return sFolders;
	}

	private static ArrayList<ImageInfo> scan(Context context)
	{
		ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
		String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while(cursor != null && cursor.moveToNext())
			{
				ImageInfo info = new ImageInfo();
				info.path = cursor.getString(0);
				if(info.path == null)
				{
					continue;
				}
				info.folderName = cursor.getString(1);
				if(info.folderName == null)
				{
					info.folderName = new java.io.File(info.path).getParentFile().getName();
				}
				info.rotation = cursor.getInt(2);
				info.size = cursor.getLong(3);
				info.lastModified = cursor.getLong(4);
				list.add(info);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			sNeedRefresh = true;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * A new small bitmap of the photo, turned by its rotation; the caller owns (and recycles) it.
	 * Null when the file can't be read.
	 */
	public static Bitmap decodeThumb(Context context, ImageInfo info)
	{
		if(info == null || info.path == null)
		{
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(info.path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while(opts.outWidth / (opts.inSampleSize * 2) >= THUMB_SIZE && opts.outHeight / (opts.inSampleSize * 2) >= THUMB_SIZE)
		{
			opts.inSampleSize *= 2;
		}
		Bitmap bmp = BitmapFactory.decodeFile(info.path, opts);
		if(bmp != null && info.rotation % 360 != 0)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(info.rotation);
			Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			if(rotated != bmp)
			{
				bmp.recycle();
			}
			bmp = rotated;
		}
		return bmp;
	}
}
