/*
 * Static helpers for decoding and resizing images, registering saved files with the media store,
 * reading version strings and handling small UI tasks. Image files go through a chain of decoders:
 * a hand-read BMP header or the native alpha reader for non-JPEG paths, then ImageUtils2Java, then
 * BitmapFactory. JPEG and .dat results are rotated by the angle from getExifRotation.
 * scanMediaFile inserts a MediaStore row before it broadcasts a scan request, and the version
 * getters read the package info or the meta-data bundle from getMetaData, returning a fixed value
 * in debug mode.
 */
package cn.garmevio.utils;

import java.lang.reflect.Field;

import android.widget.TextView;

import android.widget.EditText;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.garmevio.config.Configure;
import cn.garmevio.image.filter;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.pagePhotoPicker.ImageStore;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils extends UtilsIni
{
	/**
	 * Registers a file with the media store and asks the scanner to index it. A null path does
	 * nothing. The ImageStore cache clear and the broadcast happen only when the path starts with
	 * the external storage root and a context is given.
	 */
	public static void scanMediaFile(Context context, String path)
	{
		if(path != null)
		{
			Uri mediaUri = insertImageToMediaStore(context, path);
			if(mediaUri == null)
			{
				mediaUri = Uri.parse("file://" + path);
			}
			File root = Environment.getExternalStorageDirectory();
			if(root != null)
			{
				String rootPath = root.getPath();
				if(rootPath != null && path.startsWith(rootPath))
				{
					if(context != null)
					{
						ImageStore.clearCache();
						Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
						context.sendBroadcast(scanFileIntent);
					}
				}
			}
		}
	}

	public static boolean isBrowserAvailable(Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(android.net.Uri.parse("http://"));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_INTENT_FILTERS);
		int size = 0;
		if (list != null) {
			size = list.size();
		}
		return size > 0;
	}

	/**
	 * Returns the content URI of a new external-images row for an existing file. It returns null
	 * if the file is missing, the resolver is null or the insert throws. DATE_TAKEN is stored in
	 * milliseconds, while DATE_MODIFIED and DATE_ADDED are stored in seconds, hence the division:
	 * 5,432 ms stores 5.
	 */
	public static Uri insertImageToMediaStore(Context context, String srcPath)
	{
		Uri uri = null;
		File srcFile = new File(srcPath);
		if(srcFile.exists())
		{
			ContentResolver cr = context.getContentResolver();
			int orientation = getExifRotation(srcPath);
			long dateTaken = System.currentTimeMillis();
			long length = srcFile.length();
			String title = srcFile.getName();
			// The capacity of seven matches the seven columns put below.
			ContentValues values = new ContentValues(7);
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
			values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
			values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
			values.put(MediaStore.Images.ImageColumns.DATA, srcPath);
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
			values.put(MediaStore.Images.ImageColumns.SIZE, length);
			try
			{
				if(cr != null) uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			catch(Throwable e)
			{
			}
		}
		return uri;
	}
	
	/**
	 * Decodes a file into a bitmap, or fills only outWidth and outHeight when
	 * option.inJustDecodeBounds is set. The result may be null. option is the caller's object, and
	 * any change made to it here stays visible to the caller.
	 */
	public static Bitmap decodeBitmap(String path, BitmapFactory.Options option, boolean adjustRotation)
	{
		Bitmap b = null;
		boolean handled = false;
		// Paths without a JPEG extension first try the BMP header or the native alpha reader. Only
		// when neither sets handled does the generic decoding below run.
		if((!path.endsWith(".jpg") && !path.endsWith(".JPG") && !path.endsWith(".JPEG") && !path.endsWith(".jpeg")))
		{
			if(option != null && option.inJustDecodeBounds)
			{
				// Scratch buffer; only its first 16 bytes are used, to skip header fields.
				byte[] bmpData = new byte[10 * 1024];
				try
				{
					FileInputStream fs = new FileInputStream(path);
					// BMP header: after the "BM" signature skip 16 bytes to reach the width and height fields
					if(0x42 == fs.read() && 0x4d == fs.read())
					{
						fs.read(bmpData, 0, 16);
						// Each dimension is a little-endian 32-bit value assembled byte by byte:
						// the bytes 40 01 00 00 give 0x140, which is 320.
						option.outWidth = (fs.read() | fs.read() << 8 | fs.read() << 16 | fs.read() << 24);
						option.outHeight = (fs.read() | fs.read() << 8 | fs.read() << 16 | fs.read() << 24);
						handled = true;
					}
					fs.close();
				}
				catch(Exception e)
				{}
			}
			else
			{
				// An inSampleSize below 1 is raised to 1 here. Because the same options object is
				// reused, the fallbacks below see the raised value.
				if(option.inSampleSize < 1)
				{
					option.inSampleSize = 1;
				}
				// The path is handed over as bytes in the platform default charset.
				b = JniUtils.readAlphaBitmap(path.getBytes(), option.inSampleSize);
				if(b != null)
				{
					handled = true;
				}
			}
		}
		
		if(!handled)
		{
			// ImageUtils2Java receives only the sample size and not the bounds-only flag, so it is
			// skipped for bounds-only calls.
			if(!option.inJustDecodeBounds)
			{
				b = ImageUtils2Java.decodeImage(path, option.inSampleSize);
			}

			if(b == null)
			{
				// BitmapFactory honours the options, so a bounds-only call returns null here and
				// leaves outWidth and outHeight filled.
				b = BitmapFactory.decodeFile(path, option);
			}
			// Rotation applies only to a decoded bitmap. Bounds-only results therefore keep the
			// stored width and height, even for rotated JPEGs.
			if(b != null && adjustRotation && (path.endsWith(".jpg") || path.endsWith(".JPG") || path.endsWith(".jpeg") || path.endsWith(".JPEG") || path.endsWith(".dat")))
			{
				int rotation = getExifRotation(path);
				if(rotation != 0)
				{
					// The source is recycled only after the rotated bitmap exists, so b never
					// points at a recycled bitmap.
					Bitmap b2 = MakeBmp.cropAndRotateBitmap(b, -1, -1, -1.0f, rotation, Bitmap.Config.ARGB_8888);
					b.recycle();
					b = b2;
				}
			}
		}
		return b;
	}

	/**
	 * Fully decodes at the given sample size, which becomes 1 if not positive. It tries the native
	 * alpha reader, then ImageUtils2Java, then BitmapFactory in ARGB_8888. Unlike decodeBitmap, it
	 * tries the native reader for every extension and applies no EXIF rotation.
	 */
	public static Bitmap decodeBitmapSampled(String path, int sampleSize)
	{
		if(sampleSize <= 0)
		{
			sampleSize = 1;
		}
		Bitmap b = JniUtils.readAlphaBitmap(path.getBytes(), sampleSize);
		if(b == null)
		{
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = sampleSize;
			option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// A new Options object has inJustDecodeBounds false, so this branch always runs.
			if(!option.inJustDecodeBounds)
			{
				b = ImageUtils2Java.decodeImage(path, option.inSampleSize);
			}

			if(b == null)
			{
				b = BitmapFactory.decodeFile(path, option);
			}
		}
		return b;
	}

	/**
	 * Maps the EXIF orientation tag to degrees: tag 6 gives 90, 3 gives 180 and 8 gives 270. Only
	 * paths ending in .jpg, .JPG, .jpeg, .JPEG or .dat are read. Other paths, a missing or empty
	 * tag, any other tag value and any read or parse error all give 0.
	 */
	public static int getExifRotation(String imageFilePath)
	{
		int rotation = 0;
		if(imageFilePath != null && (imageFilePath.endsWith(".jpg") || imageFilePath.endsWith(".JPG") || imageFilePath.endsWith(".jpeg") || imageFilePath.endsWith(".JPEG") || imageFilePath.endsWith(".dat")))
		{
			try
			{
				ExifInterface exif = new ExifInterface(imageFilePath);
				String orientationString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				if(orientationString != null && orientationString.length() > 0)
				{
					int orientation = Integer.parseInt(orientationString);
					switch(orientation)
					{
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotation = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotation = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotation = 270;
							break;
						default:
							rotation = 0;
							break;
					}
				}
			}
			catch(Exception ex)
			{}
		}
		return rotation;
	}

	/**
	 * Hides the soft keyboard of the window that owns the token. Flags of 0 hide it even when it
	 * was shown explicitly.
	 */
	public static void hideKeyboard(Context context, IBinder windowToken)
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}

	/**
	 * Returns the application-level meta-data bundle from the manifest. It returns null when there
	 * is none or the package lookup fails.
	 */
	public static Bundle getMetaData(Context context)
	{
		Bundle metaData = null;
        try
        {
        	ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        	if(ai != null) metaData = ai.metaData;
		}
        catch(PackageManager.NameNotFoundException e1)
        {
      	    e1.printStackTrace();
        }
        return metaData;
	}
	
	/**
	 * Returns the FLAVOR_VERSION_NAME meta-data value, cut to its last underscore-separated part
	 * when it contains "_r": "x_r12" splits into "x" and "r12", giving "r12". Debug mode, a null
	 * context and missing meta-data all give an empty string.
	 */
	public static String getFlavorVersion(Context context)
	{
		String version = "";
		
		if(!Configure.isDebugMode())
		{
			if(context == null)
			{
				version = "";
			}
			else
			{
				Bundle metaData = Utils.getMetaData(context);
		        if(metaData != null) version = metaData.getString("FLAVOR_VERSION_NAME", "");

				if(version != null)
				{
					if(version.contains("_r"))
					{
						String[] strings = version.split("_");
						version = strings[strings.length - 1];
					}
				}
				else
				{
					version = "";
				}
        	}
        }
		
		return version;
	}
	/**
	 * Appends the raw FLAVOR_VERSION_NAME value to the version name with no separator: a version
	 * name V and a flavor "_r3" give "V_r3". In debug mode the fixed value is returned and no
	 * meta-data is read.
	 */
	public static String getFullVersion(Context context)
	{
		String version;
		if(Configure.isDebugMode())
		{
			version = "88.8.8";
		}
		else
		{
			version = Utils.getAppVersion(context);
			String flavorString = "";
			
			Bundle metaData = Utils.getMetaData(context);
	        if(metaData != null)
	        {
	        	flavorString = metaData.getString("FLAVOR_VERSION_NAME", "");
	        }
			
			if(flavorString != null)
			{
				version += flavorString;
			}
		}
		
		return version;
	}

	/**
	 * Returns the installed version name, or the fixed debug value when Configure reports debug
	 * mode.
	 */
	public static String getAppVersion(Context context)
	{
		if(Configure.isDebugMode())
		{
			return "88.8.8";
		}
		else
		{
			return Utils.getPackageVersionName(context);
		}
	}

	/**
	 * The "1.0.0" default survives only when the package manager is null or the lookup throws. A
	 * package with no versionName makes this return null.
	 */
	public static String getPackageVersionName(Context context)
	{
		String version = "1.0.0";
		
		PackageManager manager = context.getPackageManager();
		if(manager != null)
		{
			try
			{
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				if(info != null) version = info.versionName;
	        }
	        catch(PackageManager.NameNotFoundException e1)
	        {
	      	    e1.printStackTrace();
	        }
		}
		
		return version;
	}

	/**
	 * "1.0.0" is kept only when there is no meta-data bundle. A bundle that lacks
	 * TEMPLATES_VERSION makes getString return null.
	 */
	public static String getTemplatesVersion(Context context)
	{
		String version = "1.0.0";
		
		Bundle metaData = Utils.getMetaData(context);
        if(metaData != null) version = metaData.getString("TEMPLATES_VERSION");
		
		return version;
	}

	/**
	 * As with the templates version, a bundle that lacks FONTS_VERSION gives null rather than
	 * "1.0.0".
	 */
	public static String getFontsVersion(Context context)
	{
		String version = "1.0.0";
		
		Bundle metaData = Utils.getMetaData(context);
        if(metaData != null) version = metaData.getString("FONTS_VERSION");
		
		return version;
	}

	/**
	 * Scales up or down so the longer side equals wantSize. It keeps the source config, or uses
	 * ARGB_8888 when the bitmap reports none.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int wantSize)
	{
		Bitmap.Config config = bitmap.getConfig();
		if(config == null)
		{
			config = Bitmap.Config.ARGB_8888;
		}
		return scaleBitmapToLimit(bitmap, wantSize, config, false);
	}

	/**
	 * Resizes so the longer side becomes limitWidth and the aspect ratio is kept: 800x400 with a
	 * limit of 400 has ratio 2 and gives 400x200, and 400x800 gives 200x400. With
	 * scaleOnlyOversize, the source is returned unchanged when both sides are below the limit. A
	 * side equal to the limit still causes a redraw.
	 */
	public static Bitmap scaleBitmapToLimit(Bitmap bitmap, int limitWidth, Bitmap.Config config, boolean scaleOnlyOversize)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if(scaleOnlyOversize)
		{
			if(width < limitWidth && height < limitWidth)
			{
				return bitmap;
			}
		}
		float aspectRatio = (float)width / (float)height;
		if(aspectRatio < 1.0f)
		{
			width = (int)(limitWidth * aspectRatio);
			height = limitWidth;
		}
		else
		{
			width = limitWidth;
			height = (int)(limitWidth / aspectRatio);
		}
		return resizeBitmap(bitmap, width, height, config);
	}

	/**
	 * Draws the whole source into a new bitmap of the requested size, raising any side below 1 to
	 * 1. On OutOfMemoryError the longer side shrinks by 100 pixels, the other side follows the
	 * aspect ratio, and the allocation is retried: if 1000x500 fails, 900x450 is tried next.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config)
	{
		Bitmap bmp = null;
		while(true)
		{
			if(width < 1)
			{
				width = 1;
			}
			if(height < 1)
			{
				height = 1;
			}
			try
			{
				bmp = Bitmap.createBitmap(width, height, config);
			}
			catch(OutOfMemoryError e)
			{
				float aspectRatio = (float)width / (float)height;
				if(aspectRatio < 1.0f)
				{
					height -= 100;
					width = (int)(height * aspectRatio);
				}
				else
				{
					width -= 100;
					height = (int)(width / aspectRatio);
				}
				continue;
			}
			Canvas canvas = new Canvas(bmp);
			PaintFlagsDrawFilter df = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);// 在Canvas上绘图的一些规则
			canvas.setDrawFilter(df);
			Rect destRect = new Rect(0, 0, width, height);
			// A null source rectangle stretches the entire source into destRect.
			canvas.drawBitmap(bitmap, null, destRect, null);
			break;
		}
		return bmp;
	}
	
	/**
	 * Captures the decor view through its drawing cache and returns a thumbnail at the cache's own
	 * size. The cache is then disabled and destroyed. Any exception is swallowed and gives null.
	 */
	public static Bitmap captureActivityThumbnail(Activity activity)
	{
		Bitmap thumbnail = null;
		View view = activity.getWindow().getDecorView();
		if(view != null)
		{
			try
			{
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap cacheBitmap = view.getDrawingCache();
				if(cacheBitmap != null && !cacheBitmap.isRecycled())
				{
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(cacheBitmap, cacheBitmap.getWidth(), cacheBitmap.getHeight());
					if(cacheBitmap != null && !cacheBitmap.isRecycled()) cacheBitmap.recycle();
					view.setDrawingCacheEnabled(false);
					view.destroyDrawingCache();
					thumbnail = bitmap;
				}
			}
			catch(Exception e)
			{}
		}
		return thumbnail;
	}

	/**
	 * Works like captureActivityThumbnail, but each side is an eighth of the cache size: a
	 * 1080x1920 cache gives 135x240.
	 */
	public static Bitmap captureActivitySmallThumbnail(Activity activity)
	{
		Bitmap thumbnail = null;
		View view = activity.getWindow().getDecorView();
		if(view != null)
		{
			try
			{
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				Bitmap cacheBitmap = view.getDrawingCache();
				if(cacheBitmap != null && !cacheBitmap.isRecycled())
				{
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(cacheBitmap, cacheBitmap.getWidth() / 8, cacheBitmap.getHeight() / 8);
					if(cacheBitmap != null && !cacheBitmap.isRecycled()) cacheBitmap.recycle();
					view.setDrawingCacheEnabled(false);
					view.destroyDrawingCache();
					thumbnail = bitmap;
				}
			}
			catch(Exception e)
			{}
		}
		return thumbnail;
	}

	public static Bitmap captureView(View view)
	{
		return captureViewScaled(view, 1.0f);
	}
	
	/**
	 * Renders the view into a full-size ARGB_8888 bitmap, draws it through a scale matrix into a
	 * bitmap of the scaled size, then recycles the full one. Sizes truncate: a 100x50 view at
	 * 0.125 gives 12x6. A view with zero width or height gives null.
	 */
	public static Bitmap captureViewScaled(View view, float scale)
	{
		Bitmap scaledBitmap = null;
		if(view.getWidth() > 0 && view.getHeight() > 0)
		{
			try
			{
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				view.draw(canvas);
				if(bitmap != null && !bitmap.isRecycled())
				{
					Matrix matrix = new Matrix();
					matrix.setScale(scale, scale);
					scaledBitmap = Bitmap.createBitmap((int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), Bitmap.Config.ARGB_8888);
					canvas = new Canvas(scaledBitmap);
					canvas.drawBitmap(bitmap, matrix, null);
					bitmap.recycle();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return scaledBitmap;
	}
	
	public static Bitmap captureViewSmall(View view)
	{
		return captureViewScaled(view, 0.125f);
	}

	/**
	 * Returns a mutable ARGB_8888 copy of the decor view's drawing cache. The cache is disabled
	 * and destroyed afterwards, whether or not a copy was made.
	 */
	public static Bitmap captureActivityBitmap(Activity activity)
	{
		Bitmap snapshot = null;
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		if(cacheBitmap != null && !cacheBitmap.isRecycled())
		{
			try
			{
				// A copy is needed because destroyDrawingCache below releases the cache bitmap.
				snapshot = cacheBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
			catch(OutOfMemoryError e)
			{
				// When the copy runs out of memory, resizeBitmap redraws the cache and may shrink
				// it in steps of 100 pixels.
				Bitmap bitmap = resizeBitmap(cacheBitmap, cacheBitmap.getWidth(), cacheBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				snapshot = bitmap;
			}
		}
		view.setDrawingCacheEnabled(false);
		view.destroyDrawingCache();
		return snapshot;
	}
	
	/**
	 * Passes the bitmap and the fixed overlay color to filter.applyColorOverlay and wraps the
	 * result in a BitmapDrawable. Null input gives null.
	 */
	public static Drawable createDimmedDrawable(Bitmap bitmap)
	{
		Drawable drawable = null;
		if(bitmap != null)
		{
			bitmap = filter.applyColorOverlay(bitmap, 0x66000000);
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	/**
	 * Uses the same overlay color as createDimmedDrawable and returns the bitmap that
	 * filter.applyColorOverlay produces.
	 */
	public static Bitmap dimBitmap(Bitmap bitmap)
	{
		if(bitmap != null)
		{
			bitmap = filter.applyColorOverlay(bitmap, 0x66000000);
			return bitmap;
		}
		return null;
	}

	/**
	 * Applies tintColor through filter.applyColorOverlay, then fills the result in SRC_OVER mode
	 * with the color passed as alpha, so that value must carry its own alpha channel. The Canvas
	 * requires the returned bitmap to be mutable. A null or recycled input gives null.
	 */
	public static Bitmap tintBitmap(Bitmap bitmap, int tintColor, int alpha)
	{
		Bitmap bmp = null;
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap = filter.applyColorOverlay(bitmap, tintColor);
			bmp = bitmap;
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(alpha, PorterDuff.Mode.SRC_OVER);
		}
		return bmp;
	}
	
	/** Memory the system still has free for apps, in bytes. */
	public static long getAvailableMemory(Context context)
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.availMem;
	}

	/**
	 * True when every character is an ASCII letter. The empty string also matches because of the *
	 * quantifier, and matches() already tests the whole string.
	 */
	public static boolean isLettersOnly(String str)
	{
		Pattern p = Pattern.compile("^[a-zA-Z]*");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/** Sets the cursor drawable of an EditText (a private TextView field; without it nothing changes). */
	public static void setCursorDrawable(EditText editText, int resId)
	{
		try
		{
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(editText, resId);
		}
		catch(Exception e)
		{
		}
	}
}
