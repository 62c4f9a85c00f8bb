/*
 * Static image-loading settings: a cache path under external storage, and a shared
 * DisplayImageOptions rebuilt whenever the requested bitmap config changes. It also holds an
 * MD5-based default file name generator. Two nested classes provide a name-based cache naming
 * scheme and a downloader that maps scheme-less URIs to files or assets.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageLoaderConfig
{
	private static final String tag = ImageLoaderConfig.class.getName();
	/**
	 * Computed once at class load; with no external storage directory the prefix is empty and the
	 * path starts at "/beauty".
	 */
	private static final String cachePath = getStoragePath() + "/beauty/appdata/appcache/imageLoader/";
	private static DisplayImageOptions options;
	public static FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
	private static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	
	public static String getStoragePath(){
		String storagePath = "";
		File externalFile = Environment.getExternalStorageDirectory();
		if(externalFile != null){
			storagePath = externalFile.getPath();
		}
		return  storagePath;
	}
	public static DisplayImageOptions getDisplayOptions(Bitmap.Config config){
		// 位图配置变化时重新生成
		if ( (null == options) || (bitmapConfig != config  )  )
		{
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnFail(new ColorDrawable(Color.argb(0x80,0xFF,0xFF,0xFF)));
			builder.showImageOnLoading(new ColorDrawable(Color.argb(0x80,0xFF,0xFF,0xFF)));
			builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);

			builder.bitmapConfig(config);
			
			options = builder.build();
			bitmapConfig = config;
		}
		return options;
	}

	private static class MyFileNameGenerator implements FileNameGenerator
	{

		private byte[] md5(byte[] data)
		{
			byte[] hash = null;
			try
			{
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(data);
				hash = md.digest();
			}
			catch (NoSuchAlgorithmException e)
			{
				L.e(e);
			}
			return hash;
		}

		@Override
		public String generate(String imageUri)
		{
			String fileName = null;

			if(imageUri != null)
			{
				int firstIndex = imageUri.lastIndexOf("/");
				int lastIndex = imageUri.lastIndexOf(".");

				if(firstIndex > 0 && lastIndex > 0 && firstIndex < lastIndex)
				{
					fileName = "";
					String ext = ".img";

					if(imageUri.endsWith("ing"))
					{
						ext = ".ing";
					}

					firstIndex += 1;

					fileName = imageUri.substring(firstIndex, lastIndex) + ext;
				}
				else
				{
					// The digest is read as a signed number, made non-negative and written in base
					// 36, which gives a short name using only digits and letters.
					fileName = new BigInteger(md5(imageUri.getBytes())).abs().toString(Character.MAX_RADIX);
				}
			}

			return fileName;
		}
	}

	private static class MyImageDownloader extends BaseImageDownloader
	{
		protected MyImageDownloader(Context context)
		{
			super(context);
		}

		@Override
		protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
			String uri = imageUri;

			if(imageUri.startsWith("/"))
			{
				uri = Scheme.FILE.wrap(imageUri);
			}
			else
			{
				uri = Scheme.ASSETS.wrap(imageUri);
			}

			return getStream(uri, extra);
		}
	}
}
