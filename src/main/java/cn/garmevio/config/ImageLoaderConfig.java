/*
 * Builds the Universal Image Loader setup: a lazily created loader configuration with a disk cache
 * under the app's storage folder, shared display options, and a downloader that maps bare paths to
 * file or asset URIs. The loader configuration and display options are cached in static fields, so
 * later calls return the first result unless buildDisplayOptionsWithDefaults replaces the options.
 * getCachePath predicts a cached file's location because it uses the same fileNameGenerator the
 * disk cache is given.
 */
package cn.garmevio.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import cn.garmevio.janeplus.R;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoaderConfig
{
	private static final String TAG = ImageLoaderConfig.class.getName();
	private static DisplayImageOptions displayOptions;
	private static ImageLoaderConfiguration loaderConfig;
	private static final String cacheDir = Utils.getStoragePath() + "/PocoJanePlus/appdata/appcache/imageLoader/";
	public static String prefix = "";
	/**
	 * Public and reassignable; changing it after getLoaderConfig has run makes getCachePath
	 * disagree with the names already used by the disk cache.
	 */
	public static FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

	public static String generateFileName(String imageUri)
	{
		return fileNameGenerator.generate(imageUri);
	}

	public static String getCachePath(String imageUri)
	{
		return cacheDir + generateFileName(imageUri);
	}

	static class MyImageDownloader extends BaseImageDownloader
	{
		public MyImageDownloader(Context context, int connectTimeout, int readTimeout)
		{
			super(context, connectTimeout, readTimeout);
		}

		@Override
		protected InputStream getStreamFromOtherSource(String imageUrl, Object extra) throws IOException
		{
			String prefix = "assets://";
			if(imageUrl.startsWith("/"))
			{
				prefix = "file://";
			}
			imageUrl = prefix + imageUrl;
			return getStream(imageUrl, extra);
		}
	}

	static class MyFileNameGenerator implements FileNameGenerator
	{
		@Override
		public String generate(String imageUri)
		{
			if(imageUri != null)
			{
				int k = imageUri.lastIndexOf("/");
				int m = imageUri.lastIndexOf(".");
				String name = null;
				if(k > 0 && m > 0 && k < m)
				{
					String suffix = ".img";
					if(imageUri.endsWith("ing"))
					{
						suffix = ".ing";
					}
					name = imageUri.substring(k + 1, m) + suffix;
				}
				return name;
			}
			return null;
		}
	}

	public static DisplayImageOptions getDisplayOptions(Bitmap.Config bitmapConfig)
	{
		// Only the first call builds the options, so its bitmapConfig sticks; later arguments are
		// ignored until buildDisplayOptionsWithDefaults overwrites the cache.
		if(displayOptions == null)
		{
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.bitmapConfig(bitmapConfig);
			displayOptions = builder.build();
		}
		return displayOptions;
	}
	public static DisplayImageOptions buildDisplayOptionsWithDefaults(Bitmap.Config bitmapConfig) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.cover_default)
				.showImageOnLoading(new ColorDrawable(Color.argb(128, 255, 255, 255)))
				.showImageOnFail(new ColorDrawable(Color.argb(128, 255, 255, 255)))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true)
				.bitmapConfig(bitmapConfig);
		// Overwrites the shared cached options, so later getDisplayOptions calls return these
		// placeholder-showing options.
		displayOptions = builder.build();
		return displayOptions;
	}
	public static ImageLoaderConfiguration getLoaderConfig(Context context)
	{
		if(loaderConfig == null)
		{
			ImageLoaderConfiguration.Builder builder = createLoaderConfigBuilder(context);
			builder.diskCache(new UnlimitedDiskCache(new File(cacheDir), null, fileNameGenerator));
			loaderConfig = builder.build();
		}
		return loaderConfig;
	}

	private static ImageLoaderConfiguration.Builder createLoaderConfigBuilder(
			Context context)
	{
		// Memory cache is a tenth of the maximum heap, e.g. about 25 MB of 256 MB; LIFO order
		// serves the most recently requested images first.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context);
		// This method sets custom thread pool size for image tasks.

		builder.threadPoolSize(4);
		// This method sets custom thread priority for image tasks.
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		// This method sets the memory cache size for Bitmaps
		builder.memoryCacheSize((int) (Runtime.getRuntime().maxMemory() / 10));
		// This method sets processing order for image tasks.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		// This method sets maximum quantity of images in disk cache.
		builder.diskCacheFileCount(700);
		// This method sets maximum disk cache size for images.
		builder.diskCacheSize(50 * 1024 * 1024);
		// This method sets custom file name generator
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// Timeouts are in milliseconds: 10 s to connect, 30 s to read.
		builder.imageDownloader(new MyImageDownloader(context, 10000, 30000));
		builder.writeDebugLogs();
		return builder;
	}
}
