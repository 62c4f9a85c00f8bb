/*
 * Keeps a process-wide registry of bitmaps and charges each one against a budget of half the VM
 * heap limit, counted in KB. Each producer except addBitmap first estimates the new bitmap's cost.
 * While usedMemory plus that estimate reaches maxMemory, it calls releaseLast to evict one entry
 * and tries again, and it returns null as soon as an eviction fails. A bitmap that gets made is
 * wrapped in an XqBitmap with a companion XqBitmapPoint and given the next key from keyCounter.
 * Its cacheMap and pointList entries and its measured size in usedMemory are updated together
 * under lock. Eviction sorts pointList with SortXqBitmap and frees only an inactive last point,
 * while release and releaseByTag free entries on request.
 */
package cn.garmevio.bmp.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bitmap管理类
 */
public class XqBitmapManager {

	private static final String TAG = XqBitmapManager.class.getSimpleName();
	
	/**
	 * Entries are stored by the key taken from keyCounter. The same key is written into the
	 * wrapper's keyId and its point's whenTime, and release and releaseLast look entries up
	 * through those.
	 */
	private static HashMap<Long, XqBitmap> cacheMap = new HashMap<Long, XqBitmap>();
	
	/**
	 * Holds one point per registered entry. It is re-sorted by SortXqBitmap before eviction takes
	 * its last element, and removal relies on the very point object that was added.
	 */
	private static List<XqBitmapPoint> pointList = new ArrayList<XqBitmapPoint>();
	
	/**
	 * Incremented under lock before each registration, so the first key is 1 and a key is never
	 * handed out twice while the process lives.
	 */
	private static long keyCounter = 0;
	
	/**
	 * Sum in KB of getBitmapSize over registered bitmaps. It grows by the measured size of each
	 * new bitmap, shrinks on release, and is set back to 0 when cacheMap becomes empty.
	 */
	private static long usedMemory = 0;
	
	/**
	 * Guards cacheMap, pointList, keyCounter and usedMemory. Decoding and drawing happen outside
	 * it, so only the bookkeeping is serialized.
	 */
	private static Object lock = new Object();
	
	/**
	 * Budget in KB, the same unit getBitmapSize returns. For a 256 MB heap limit it is 268435456 /
	 * 2 / 1024 = 131072.
	 */
	private static long maxMemory =  Runtime.getRuntime().maxMemory() / 2 / 1024;
	
	static {
		Log.d(TAG, "最大限制内存=>" + maxMemory);
	}
	
	/**
	 * 创建Bitmap
	 * @return XqBitmap对象，并不是Bitmap对象
	 */
	public static XqBitmap createBitmap(Object tag, int width,
            int height, Bitmap.Config config)
    {
		// flag drives the budget loop. It is cleared at the top of each pass and set again only
		// when releaseLast freed an entry, so the loop ends after one creation or after the first
		// failed eviction, with bitmap still null.
		boolean flag = true;
    	XqBitmap xqbitmap = null;
    	Bitmap bitmap = null;
    	// The estimate uses the requested size, while usedMemory is later charged with the
    	// measured size of the bitmap actually made.
    	int size = getBitmapSize(width, height, config);
    	while(flag) {
    		flag = false;
    		long m = 0;
    		synchronized(lock) {
    			m = usedMemory + size;
    		}
    		// The test is strict: with maxMemory 131072 and usedMemory 131000, a 72 KB request
    		// sums to exactly 131072 and triggers an eviction instead of a creation.
    		if(m < maxMemory) {
    			bitmap = Bitmap.createBitmap(width, height, config);
    		}else {
    			//release cache
    			flag = releaseLast();
    		}
    	}
    	
    	if(bitmap != null) {
    		long mem = getBitmapSize(bitmap);
    		xqbitmap = new XqBitmap();
    		xqbitmap.bitmap = bitmap;
    		xqbitmap.setTag(tag);
    		
    		// The point copies the tag and active flag from the wrapper at this moment, plus the
    		// wrapper's whenTime as its keyId. SortXqBitmap orders points by these copies.
    		XqBitmapPoint xqp = new XqBitmapPoint();
    		xqp.setActive(xqbitmap.isActive);
    		xqp.setTag(tag);
    		xqp.setKeyId(xqbitmap.whenTime);
    		xqbitmap.setPoint(xqp);

    		long key = 0;
    		// Key allocation, map insert, list insert and the memory charge share one locked
    		// block, so the counter and the three structures move together.
    		synchronized(lock) {
    			keyCounter++;
        		key = keyCounter;
        		cacheMap.put(keyCounter, xqbitmap);
        		pointList.add(xqp);
        		
        		usedMemory += mem;
    		}
    		// The wrapper learns its key, and the point stores it as whenTime, which is how
    		// releaseLast finds the wrapper in cacheMap.
    		xqbitmap.setKeyId(key);
    		xqp.setWhenTime(key);
    	}
    	
        return xqbitmap;
    }
	
	/**
	 * 添加bitmap
	 * @return XqBitmap
	 */
	public static XqBitmap addBitmap(Object tag, Bitmap bitmap) {
		// Registers a caller-made bitmap without testing maxMemory, so usedMemory can pass the
		// budget here. A null or already recycled bitmap yields null, and nothing is registered.
		XqBitmap xqbitmap = null;
    	if(bitmap != null && !bitmap.isRecycled()) {
    		long mem = getBitmapSize(bitmap);
    		xqbitmap = new XqBitmap();
    		xqbitmap.bitmap = bitmap;
    		xqbitmap.setTag(tag);
    		
    		XqBitmapPoint xqp = new XqBitmapPoint();
    		xqp.setActive(xqbitmap.isActive);
    		xqp.setTag(tag);
    		xqp.setKeyId(xqbitmap.whenTime);
    		xqbitmap.setPoint(xqp);

    		long key = 0;
    		synchronized(lock) {
    			keyCounter++;
        		key = keyCounter;
        		cacheMap.put(keyCounter, xqbitmap);
        		pointList.add(xqp);
        		
        		usedMemory += mem;
    		}
    		xqbitmap.setKeyId(key);
    		xqp.setWhenTime(key);
    	}
    	return xqbitmap;
	}
	
	/**
	 * 添加bitmap，同时指定当前bitmap是否使用标记
	 * @param tag 每个bitmap必须要有唯一标识tag，便于可以按照tag得类型进行分类垃圾回收
	 * @param isActive 是否被使用
	 * @return XqBitmap
	 */
	public static XqBitmap addBitmap(Object tag, Bitmap bitmap, boolean isActive) {
		XqBitmap xqbitmap = null;
    	if(bitmap != null && !bitmap.isRecycled()) {
    		long mem = getBitmapSize(bitmap);
    		xqbitmap = new XqBitmap();
    		xqbitmap.bitmap = bitmap;
    		xqbitmap.setTag(tag);
    		// The flag is set before the point copies it, so the point is sorted with the caller's
    		// isActive value.
    		xqbitmap.setActive(isActive);
    		
    		XqBitmapPoint xqp = new XqBitmapPoint();
    		xqp.setActive(xqbitmap.isActive);
    		xqp.setTag(tag);
    		xqp.setKeyId(xqbitmap.whenTime);
    		xqbitmap.setPoint(xqp);

    		long key = 0;
    		synchronized(lock) {
    			keyCounter++;
        		key = keyCounter;
        		cacheMap.put(keyCounter, xqbitmap);
        		pointList.add(xqp);
        		
        		usedMemory += mem;
    		}
    		xqbitmap.setKeyId(key);
    		xqp.setWhenTime(key);
    	}
    	
    	return xqbitmap;
	}
	
	/**
	 * 缩放Bitmap
	 * @return XqBitmap
	 */
	public static XqBitmap scaleBitmap(Object tag, Bitmap bitmap, float k,
            Matrix matrix, Bitmap.Config config)
    {
		boolean flag = true;
		XqBitmap xqbitmap = null;
		// A zero k or null matrix returns null at once. k only sets the target size; what is drawn
		// into the target is decided by matrix alone.
		if(k != 0 && matrix != null) {
			int dw = 0;
			int dh = 0;
			Bitmap bm = null;
			if(bitmap != null && !bitmap.isRecycled()) {
				// Sides are truncated: a 301x201 source with k = 0.5 gives a 150x100 target.
				dw = (int)(bitmap.getWidth() * k);
				dh = (int)(bitmap.getHeight() * k);
			}else {
				// A null or recycled source skips the loop, so bm stays null and the method
				// returns null.
				flag = false;
			}
			
			// With a null config the estimate assumes 4 bytes per pixel, so 150x100 gives 4 *
			// 15000 / 1024 = 58 KB.
			int size = getBitmapSize(dw, dh, config);
			
			while(flag) {
	    		flag = false;
	    		long m = 0;
	    		synchronized(lock) {
	    			m = usedMemory + size;
	    		}
	    		if(m < maxMemory) {
	    			bm = Bitmap.createBitmap(dw, dh, config);
	    			Canvas canvas = new Canvas(bm);
	    			Paint paint = new Paint();
	    			// A PaintFlagsDrawFilter with clear bits 0 adds anti-aliasing and bitmap
	    			// filtering to every draw on this canvas, smoothing the scaled pixels.
	    			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 
	    					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	    			canvas.drawBitmap(bitmap, matrix, paint);
	    		}else {
	    			//release cache
	    			flag = releaseLast();
	    		}
	    	}

			if(bm != null) {
				long mem = getBitmapSize(bm);
				xqbitmap = new XqBitmap();
				xqbitmap.bitmap = bm;
				xqbitmap.setTag(tag);
	    		
				XqBitmapPoint xqp = new XqBitmapPoint();
				xqp.setActive(xqbitmap.isActive);
				xqp.setTag(tag);
				xqp.setKeyId(xqbitmap.whenTime);
				xqbitmap.setPoint(xqp);

	    		long key = 0;
	    		synchronized(lock) {
	    			keyCounter++;
	        		key = keyCounter;
	        		cacheMap.put(keyCounter, xqbitmap);
	        		pointList.add(xqp);
	        		
	        		usedMemory += mem;
	    		}
	    		xqbitmap.setKeyId(key);
	    		xqp.setWhenTime(key);
			}
		}
		
		return xqbitmap;
    }
	
	/**
	 * 将Bitmap缩放到指定宽高
	 * @return XqBitmap
	 */
	public static XqBitmap resizeBitmap(Object tag, Bitmap bitmap, int s_width,
			int s_height, boolean isConstant)
	{
		XqBitmap xqbitmap = null;
    	// Non-positive target sides or a null or recycled source return null without touching the
    	// cache.
    	if(s_width > 0 && s_height > 0) {
    		if(bitmap != null && !bitmap.isRecycled()) {
    			boolean flag = true;
    			Bitmap temp = null;
    			// The estimate assumes 4 bytes per pixel whatever the source config. The charge
    			// afterwards uses the config of the bitmap actually made, which copies the
    			// source's config.
    			long size = getBitmapSize(s_width, s_height, null); 
    			while(flag) {
    	    		flag = false;
    	    		long m = 0;
    	    		synchronized(lock) {
    	    			m = usedMemory + size;
    	    		}
    	    		if(m < maxMemory) {
    	    			Matrix matrix = new Matrix();
    	    			// Separate x and y factors stretch the source to exactly s_width by
    	    			// s_height, so aspect ratio is not kept: 400x200 to 100x100 scales by 0.25
    	    			// and 0.5.
    	    			matrix.setScale(s_width / ((float)bitmap.getWidth()), s_height / ((float)bitmap.getHeight()));
    	    			temp = Bitmap.createBitmap(s_width, s_height,bitmap.getConfig());
    	    			Canvas canvas = new Canvas(temp);
    	    			canvas.drawBitmap(bitmap, matrix, null);
    	    		}else {
    	    			//release cache
    	    			flag = releaseLast();
    	    		}
    	    	}
    			if(temp != null) {
    				long mem = getBitmapSize(temp);
    				xqbitmap = new XqBitmap();
    				xqbitmap.bitmap = temp;
    				xqbitmap.setTag(tag);
    				
    				XqBitmapPoint xqp = new XqBitmapPoint();
    				xqp.setActive(xqbitmap.isActive);
    				xqp.setTag(tag);
    				xqp.setKeyId(xqbitmap.whenTime);
    				xqbitmap.setPoint(xqp);

    	    		long key = 0;
    	    		synchronized(lock) {
    	    			keyCounter++;
    	        		key = keyCounter;
    	        		cacheMap.put(keyCounter, xqbitmap);
    	        		pointList.add(xqp);
    	        		usedMemory += mem;
    	    		}
    	    		xqbitmap.setKeyId(key);
    	    		xqp.setWhenTime(key);
    			}
    		}
    	}
		
		return xqbitmap;
	}
	
	/**
	 * 裁剪Bitmap
	 * @return XqBitmap
	 */
	public static XqBitmap cropBitmap(Object tag, Bitmap bitmap, int x, int y,
			int width, int height, Matrix matrix, boolean isConstant)
	{
		XqBitmap xqbitmap = null;
		if(bitmap != null && !bitmap.isRecycled()) {
			boolean flag = true;
			Bitmap temp = null;
			// The estimate counts only width by height at 4 bytes per pixel. A scaling matrix
			// changes the real size, and the real size is what gets charged afterwards.
			long size = getBitmapSize(width, height, null);
			while(flag) {
	    		flag = false;
	    		long m = 0;
	    		synchronized(lock) {
	    			m = usedMemory + size;
	    		}
	    		if(m < maxMemory) {
	    			// isConstant is passed as the filter argument of Bitmap.createBitmap, which
	    			// matters only when the matrix does more than translate. The region must lie
	    			// inside the source, or Bitmap.createBitmap throws.
	    			temp = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, isConstant);
	    		}else {
	    			//release cache
	    			flag = releaseLast();
	    		}
	    	}
			
			if(temp != null) {
				long mem = getBitmapSize(temp);
				xqbitmap = new XqBitmap();
				xqbitmap.bitmap = temp;
				xqbitmap.setTag(tag);
				
				XqBitmapPoint xqp = new XqBitmapPoint();
				xqp.setActive(xqbitmap.isActive);
				xqp.setTag(tag);
				xqp.setKeyId(xqbitmap.whenTime);
				xqbitmap.setPoint(xqp);

	    		long key = 0;
	    		synchronized(lock) {
	    			keyCounter++;
	        		key = keyCounter;
	        		cacheMap.put(keyCounter, xqbitmap);
	        		pointList.add(xqp);
	        		usedMemory += mem;
	    		}
	    		xqbitmap.setKeyId(key);
	    		xqp.setWhenTime(key);
			}
		}
		
		return xqbitmap;
	}
	
	/**
	 * 加载bitmap
	 * @param width 最大宽
	 * @param height 最大高
	 */
	public static XqBitmap loadBitmap(Object tag, String path, int width, int height)
    {
        // Delegates with a null config, so the decoder keeps its default format and the estimate
        // assumes 4 bytes per pixel.
        return loadBitmap(tag, path, width, height, null);
    }
	
	/**
	 * 加载bitmap
	 * @param size 长和高的最大值
	 */
	public static XqBitmap loadBitmap(Object tag, String path, int size)
    {
        return loadBitmap(tag, path, size, null);
    }
	
	/**
	 * 加载bitmap
	 * @param width 最大宽
	 * @param height 最大高
	 * @param config BitmapConfig format类型
	 */
	public static XqBitmap loadBitmap(Object tag, String path, int width, int height, Bitmap.Config config)
    {
        XqBitmap xqbitmap = null;
        if(path != null) {
        	// A null path or a missing file returns null without opening anything.
        	File file = new File(path);
            if(file.exists())
            {
                FileInputStream fis = null;
                try
                {
                	fis = new FileInputStream(file);
                	// decodeStream closes the stream through readStream once it reads it. This
                	// finally block covers paths that return before reading, such as a
                	// non-positive width or height, and closing a FileInputStream a second time
                	// has no effect.
                	xqbitmap = decodeStream(tag, fis, width, height, config);
                }catch (FileNotFoundException fe){
                	
                }finally {
                	if(fis != null) {
                		try {
                			fis.close();
                		} catch (IOException e) { }
                	}
                }
            }
        }

        return xqbitmap;
    }
	
	/**
	 * 加载bitmap
	 * @param size 长和高的最大值
	 * @param config BitmapConfig format类型
	 */
	public static XqBitmap loadBitmap(Object tag, String path, int size, Bitmap.Config config)
    {
        XqBitmap xqbitmap = null;
        if(path != null) {
        	File file = new File(path);
            if(file.exists())
            {
                try
                {
                	// The stream is handed to decodeStream, which closes it through readStream
                	// when it reads the data. A file that vanishes after the exists check ends in
                	// the empty catch with a null result.
                	xqbitmap = decodeStream(tag, new FileInputStream(file), size, config);
                }catch (FileNotFoundException fe){
                	
                }
            }
        }

        return xqbitmap;
    }
	
	/**
	 * 根据输入流加载图片
	 */
	public static XqBitmap decodeStream(Object tag, InputStream in, int width, int height)
    {
       return decodeStream(tag, in, width, height, null);
    }
	
	/**
	 * 根据输入流加载图片
	 * @param size 长和高的最大值
	 */
	public static XqBitmap decodeStream(Object tag, InputStream in, int size)
    {
       return decodeStream(tag, in, size, null);
    }
	
	/**
	 * 根据输入流加载图片
	 * @param width 最大宽
	 * @param height 最大高
	 * @param config BitmapConfig format类型
	 */
	public static XqBitmap decodeStream(Object tag, InputStream in, int width, int height, Bitmap.Config config)
    {
        XqBitmap xqbitmap = null;
        // A null stream or non-positive bound returns null without reading the stream.
        if(in != null && width > 0 && height > 0) {
        	boolean flag = true;
        	Bitmap bitmap = null;
        	// The budget test uses the requested bounds at the chosen config, not the image's real
        	// size, which is known only after the bounds pass.
        	long size = getBitmapSize(width, height, config); 
        	while(flag) {
	    		flag = false;
	    		long m = 0;
	    		synchronized(lock) {
	    			m = usedMemory + size;
	    		}
	    		if(m < maxMemory) {
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			// The first pass decodes only the header, so BitmapFactory fills outWidth and
	    			// outHeight without allocating pixels.
	    			options.inJustDecodeBounds = true;
	    		    // Only the four listed configs are copied to inPreferredConfig; any other
	    		    // config leaves the decoder default.
	    		    if(config != null) {
		    		    if(config == Bitmap.Config.ARGB_8888) {
		    		    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    		    }else if(config == Bitmap.Config.RGB_565) {
		    		    	options.inPreferredConfig = Bitmap.Config.RGB_565;
		    		    }else if(config == Bitmap.Config.ALPHA_8) {
		    		    	options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		    		    }else if(config == Bitmap.Config.ARGB_4444) {
		    		    	options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		    		    }
	    		    }
	    		    
	    		    
	    		    byte[] data = null;
	    			try {
	    				// The whole stream is buffered because it is decoded twice, once for
	    				// bounds and once for pixels, and a general InputStream cannot be rewound.
	    				// Any read error is swallowed, which leaves data and the result null.
	    				data = readStream(in);
	    			} catch (Exception e1) { }
	
	    			if(data != null) {
						BitmapFactory.decodeByteArray(data, 0, data.length, options);
					    // The sample size divides the longer image side by the larger requested
					    // bound. A 4000x3000 image asked for at 800x600 gives 4000 / 800 = 5,
					    // which the decoder rounds down to the power of two 4, so the result is
					    // 1000x750, larger than requested.
					    int max = options.outWidth;
					    if(options.outWidth <= options.outHeight) {
					    	max = options.outHeight;
					    }
					    int sampleSize = 1;
					    if(width > height) {
					    	sampleSize = max / width;
					    }else {
					    	sampleSize = max / height;
					    }
					    
					    // A value of 0 or 1, as when the image is no larger than the bounds,
					    // decodes at full size because the decoder treats values below 1 as 1.
					    options.inSampleSize = sampleSize;
					    options.inJustDecodeBounds = false;
					    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
	    			}
	    		}else {
	    			//release cache
	    			flag = releaseLast();
	    		}
			}
	    	
	    	// The charge is measured from the decoded bitmap, so it can differ from the estimate
	    	// used in the budget test.
	    	if(bitmap != null) {
	    		long mem = getBitmapSize(bitmap);
				xqbitmap = new XqBitmap();
				xqbitmap.bitmap = bitmap;
				xqbitmap.setTag(tag);
	    		
				XqBitmapPoint xqp = new XqBitmapPoint();
				xqp.setActive(xqbitmap.isActive);
				xqp.setTag(tag);
				xqp.setKeyId(xqbitmap.whenTime);
				xqbitmap.setPoint(xqp);

	    		long key = 0;
	    		synchronized(lock) {
	    			keyCounter++;
	        		key = keyCounter;
	        		cacheMap.put(keyCounter, xqbitmap);
	        		pointList.add(xqp);
	        		usedMemory += mem;
	    		}
	    		xqbitmap.setKeyId(key);
	    		xqp.setWhenTime(key);
	    	}
        }
        
        return xqbitmap;
    }
	
	/**
	 * 根据输入流加载图片
	 * @param size 长和高的最大值
	 * @param config BitmapConfig format类型
	 */
	public static XqBitmap decodeStream(Object tag, InputStream in, int size, Bitmap.Config config)
    {
        XqBitmap xqbitmap = null;
        // This variant bounds the longer side by size and reads the header before the budget loop,
        // so the estimate can follow the image's real proportions.
        if(in != null && size > 0) {
        	Bitmap bitmap = null;
        	long mem = 0;
        	
        	BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
		    if(config != null) {
		    	if(config == Bitmap.Config.ARGB_8888) {
		    		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    	}else if(config == Bitmap.Config.RGB_565) {
		    		options.inPreferredConfig = Bitmap.Config.RGB_565;
		    	}else if(config == Bitmap.Config.ALPHA_8) {
		    		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		    	}else if(config == Bitmap.Config.ARGB_4444) {
		    		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		    	}
		    }
		    
		    
		    byte[] data = null;
			try {
				data = readStream(in);
			} catch (Exception e1) { }

			// If reading failed, the loop is skipped and null is returned.
			if(data != null) {
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
			    int width = options.outWidth;
			    int height = options.outHeight;
			    // k is the short side over the long side, so it is at most 1, and size * k is the
			    // short side of a target whose long side is size.
			    float k = width * 1.0f / height; 
			    if(k > 1) {
			    	k = 1 / k;
			    }
			    
			    
			    // The estimate is the smaller of twice the full-size cost and the cost at target
			    // size. For a 4000x3000 image, size 1000 and null config, temp1 = 46875 KB, k =
			    // 0.75 and temp2 = 4 * 750000 / 1024 = 2929 KB, so mem = 2929. For a 100x50 image,
			    // temp1 * 2 = 38 KB beats temp2 = 1953 KB.
			    long temp1 = getBitmapSize(width, height, config); 
				long temp2 = getBitmapSize(size, (int)(size * k), config); 
				if(temp1 * 2 < temp2) {
					mem = temp1 * 2;
				}else {
					mem = temp2;
				}
			    
			    boolean flag = true;
	        	while(flag) {
		    		flag = false;
		    		long m = 0;
		    		synchronized(lock) {
		    			m = usedMemory + mem;
		    		}
		    		if(m < maxMemory) {
		    			if(data != null) {
		    				int max = width;
						    if(width <= height) {
						    	max = height;
						    }
						    int sampleSize = 1;
						    // For the 4000x3000 example this is 4000 / 1000 = 4, a power of two,
						    // giving 1000x750. When size exceeds the long side the value is 0, and
						    // the decoder treats it as 1.
						    sampleSize = max / size;
						    
						    options.inSampleSize = sampleSize;
						    options.inJustDecodeBounds = false;
						    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		    			}
		    		}else {
		    			//release cache
		    			flag = releaseLast();
		    		}
		    	}
	    	}

	    	
	    	if(bitmap != null) {
	    		long temp = getBitmapSize(bitmap);
				xqbitmap = new XqBitmap();
				xqbitmap.bitmap = bitmap;
				xqbitmap.setTag(tag);
	    		
				XqBitmapPoint xqp = new XqBitmapPoint();
				xqp.setActive(xqbitmap.isActive);
				xqp.setTag(tag);
				xqp.setKeyId(xqbitmap.whenTime);
				xqbitmap.setPoint(xqp);

	    		long key = 0;
	    		synchronized(lock) {
	    			keyCounter++;
	        		key = keyCounter;
	        		cacheMap.put(keyCounter, xqbitmap);
	        		pointList.add(xqp);
	        		usedMemory += temp;
	    		}
	    		xqbitmap.setKeyId(key);
	    		xqp.setWhenTime(key);
	    	}
        }
        
        return xqbitmap;
    }
	
	/**
	 * 加载资源文件
	 * @param id 资源id
	 */
	public static XqBitmap loadResource(Object tag, Context context, int id) {
    	return loadResource(tag, context, id, null);
    }
	
	/**
	 * 加载资源文件，最大宽高为屏幕宽高
	 * @param id 资源id
	 * @param config BitmapConfig format类型
	 */
	public static XqBitmap loadResource(Object tag, Context context, int id, Bitmap.Config config) {
		// The pixel size of the default display becomes the bounds, so the resource is sampled
		// down toward the screen size.
		WindowManager	wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
    	return loadResource(tag, context, id, width, height, config);
    }
	
	/**
	 * 加载资源文件
	 * @param id 资源id
	 * @param width 最大宽
	 * @param height 最大高
	 */
	public static XqBitmap loadResource(Object tag, Context context, int id, int width, int height) {
		return loadResource(tag, context, id, width, height, null);
	}
	
	/**
	 * 加载资源文件
	 * @param id 资源id
	 * @param size 长和高的最大值
	 */
	public static XqBitmap loadResource(Object tag, Context context, int id, int size) {
		return loadResource(tag, context, id, size, null);
	}
	
	/**
	 * 加载资源文件
	 * @param id 资源id
	 * @param width 最大宽
	 * @param height 最大高
	 * @param config BitmapConfig format类型
	 */
	public static XqBitmap loadResource(Object tag, Context context, int id, int width, int height, Bitmap.Config config) {
		XqBitmap xqbitmap = null;
    	// A null context or non-positive bound returns null.
    	if(context != null && width > 0 && height > 0) {
    		Bitmap bitmap = null;
    		long size = getBitmapSize(width, height, config); 
    		
    		boolean flag = true;
    		while(flag) {
    			flag = false;
    			
    			long m = 0;
    			synchronized(lock) {
	    			m = usedMemory + size;
	    		}
    			if(m < maxMemory) {
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			options.inJustDecodeBounds = true;
	    			
				    if(config != null) {
						    if(config == Bitmap.Config.ARGB_8888) {
						    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						    }else if(config == Bitmap.Config.RGB_565) {
						    	options.inPreferredConfig = Bitmap.Config.RGB_565;
						    }else if(config == Bitmap.Config.ALPHA_8) {
						    	options.inPreferredConfig = Bitmap.Config.ALPHA_8;
						    }else if(config == Bitmap.Config.ARGB_4444) {
						    	options.inPreferredConfig = Bitmap.Config.ARGB_4444;
						    }
				    }
				    
		    		// A resource can be opened again by id, so unlike decodeStream both passes
		    		// decode straight from resources with no buffering.
		    		BitmapFactory.decodeResource(context.getResources(), id, options);
				    int max = options.outWidth;
				    if(options.outWidth <= options.outHeight) {
				    	max = options.outHeight;
				    }
				    // This uses the same rule as decodeStream. A 2048x1536 resource on a 1080x1920
				    // screen divides by height: 2048 / 1920 = 1, so it decodes at full size.
				    int sampleSize = 1;
				    if(width > height) {
				    	sampleSize = max / width;
				    }else {
				    	sampleSize = max / height;
				    }
				    
				    options.inSampleSize = sampleSize;
				    options.inJustDecodeBounds = false;
				    bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
	    		}else {
	    			//release cache
	    			flag = releaseLast();
	    		}
    		}
			
			if(bitmap != null) {
				long mem = getBitmapSize(bitmap);
				xqbitmap = new XqBitmap();
				xqbitmap.bitmap = bitmap;
				xqbitmap.setTag(tag);
	    		
				XqBitmapPoint xqp = new XqBitmapPoint();
				xqp.setActive(xqbitmap.isActive);
				xqp.setTag(tag);
				xqp.setKeyId(xqbitmap.whenTime);
				xqbitmap.setPoint(xqp);

	    		long key = 0;
	    		synchronized(lock) {
	    			keyCounter++;
	        		key = keyCounter;
	        		cacheMap.put(keyCounter, xqbitmap);
	        		pointList.add(xqp);
	        		usedMemory += mem;
	    		}
	    		xqbitmap.setKeyId(key);
	    		xqp.setWhenTime(key);
			}
    	}
		return xqbitmap;
    }
	/**
	 * 加载资源文件
	 * @param id 资源id
	 * @param size 长和高的最大值
	 * @param config BitmapConfig format类型
	 */
	public static XqBitmap loadResource(Object tag, Context context, int id, int size, Bitmap.Config config) {
		XqBitmap xqbitmap = null;
    	// Bounds are decoded before the loop so the estimate can follow the resource's real
    	// proportions, as in the size variant of decodeStream.
    	if(context != null && size > 0) {
    		Bitmap bitmap = null;
    		
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
		    if(config != null) {
				    if(config == Bitmap.Config.ARGB_8888) {
				    	options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				    }else if(config == Bitmap.Config.RGB_565) {
				    	options.inPreferredConfig = Bitmap.Config.RGB_565;
				    }else if(config == Bitmap.Config.ALPHA_8) {
				    	options.inPreferredConfig = Bitmap.Config.ALPHA_8;
				    }else if(config == Bitmap.Config.ARGB_4444) {
				    	options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				    }
		    }
		    
    		BitmapFactory.decodeResource(context.getResources(), id, options);
		    int width = options.outWidth;
		    int height = options.outHeight;
		    float k = width * 1.0f / height; 
		    if(k > 1) {
		    	k = 1 / k;
		    }
    		
		    long temp1 = getBitmapSize(width, height, config); 
			long temp2 = getBitmapSize(size, (int)(size * k), config); 
			long mem = 0;
			if(temp1 * 2 < temp2) {
				mem = temp1 * 2;
			}else {
				mem = temp2;
			}
    		
    		boolean flag = true;
    		while(flag) {
    			flag = false;
    			
    			long m = 0;
    			synchronized(lock) {
	    			m = usedMemory + mem;
	    		}
    			if(m < maxMemory) {
					int max = width;
				    if(width <= height) {
				    	max = height;
				    }
				    int sampleSize = 1;
				    // The longer resource side over size, truncated; the decoder rounds it down to
				    // a power of two and treats 0 as 1.
				    sampleSize = max / size;
				    
				    options.inSampleSize = sampleSize;
				    options.inJustDecodeBounds = false;
				    bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);
	    		}else {
	    			//release cache
	    			flag = releaseLast();
	    		}
    		}
			
			if(bitmap != null) {
				// The charge is the measured size of the decoded bitmap, not the estimate mem.
				long mem2 = getBitmapSize(bitmap);
				xqbitmap = new XqBitmap();
				xqbitmap.bitmap = bitmap;
				xqbitmap.setTag(tag);
	    		
				XqBitmapPoint xqp = new XqBitmapPoint();
				xqp.setActive(xqbitmap.isActive);
				xqp.setTag(tag);
				xqp.setKeyId(xqbitmap.whenTime);
				xqbitmap.setPoint(xqp);

	    		long key = 0;
	    		synchronized(lock) {
	    			keyCounter++;
	        		key = keyCounter;
	        		cacheMap.put(keyCounter, xqbitmap);
	        		pointList.add(xqp);
	        		usedMemory += mem2;
	    		}
	    		xqbitmap.setKeyId(key);
	    		xqp.setWhenTime(key);
			}
    	}
		return xqbitmap;
    }
	
	/**
	 * Evicts the last point of the sorted point list when its bitmap is inactive, and returns true so that
	 * the caller tries again. Shared by the methods that make a bitmap while the memory budget is full.
	 */
	private static boolean releaseLast() {
		// Sorting and lookup run under lock, but recycling runs after the lock is released, and
		// removal takes the lock again.
		boolean flag = false;
		XqBitmapPoint p = null;
		XqBitmap bmp = null;
		synchronized(lock) {
			if(pointList.size() > 0) {
				//排序
				Collections.sort(pointList, new SortXqBitmap());
				// After sorting, the last point is the inactive bitmap with the smallest
				// keyId. When every point is active, it is the active one with the smallest
				// keyId. Only an inactive target is evicted and retried. An active target ends
				// the caller's loop with no bitmap, so it returns null rather than go over
				// maxMemory.
				p = pointList.get(pointList.size() - 1);
		
				// The point's whenTime holds the map key set at registration, so it locates the
				// wrapper.
				bmp = cacheMap.get(p.getWhenTime());
			}
		}
		if(p != null) {
			if(bmp != null) {
				// The check reads the wrapper's own active flag, while the sort above ranked
				// points by the flag stored in the point.
				if(!bmp.isActive()) {
					long mem = 0;
					// A bitmap that is already recycled or null leaves mem at 0, so nothing is
					// subtracted for it.
					if(bmp.bitmap != null && !bmp.bitmap.isRecycled()) {
						mem = getBitmapSize(bmp.bitmap);
						bmp.bitmap.recycle();
					}
					bmp.bitmap = null;
					bmp.tag = null;
					synchronized(lock) {
						usedMemory -= mem;
						// Removal uses the wrapper's keyId, the same key as the point's whenTime
						// used in the lookup.
						cacheMap.remove(bmp.getKeyId());
						pointList.remove(p);
					}
					// Clearing the tags and the point link drops the references the removed entry
					// still held.
					if(bmp.point != null) {
						bmp.point.tag = null;
						p.tag = null;
						bmp.point = null;
					}
					flag = true;
				}
			}else {
				// A point whose bitmap is no longer in cacheMap is dropped. flag stays
				// false, so the caller stops and returns null instead of trying again.
				synchronized(lock) {
					pointList.remove(p);
				}
				if(p != null) {
					p.tag = null;
				}
			}
		}
		return flag;
	}

	/**
	 * 根据Bitmap对象计算所占内存大小
	 * @return int
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		// Takes bytes per pixel from the config, then divides by 1024 with truncation: a 100x100
		// ARGB_8888 bitmap is 4 * 10000 / 1024 = 39 KB. A config not listed, or a bitmap under 1
		// KB, gives 0. The product is computed in int, so byte counts above Integer.MAX_VALUE wrap
		// before the division.
		int m = 0;
		if(bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
			m = 4;
		}else if(bitmap.getConfig() == Bitmap.Config.RGB_565) {
			m = 2;
		}else if(bitmap.getConfig() == Bitmap.Config.ALPHA_8) {
			m = 1;
		}else if(bitmap.getConfig() == Bitmap.Config.ARGB_4444) {
			m = 2;
		}
		return m* (bitmap.getWidth() * bitmap.getHeight()) / 1024;
	}
	
	/**
	 * 根据bitmap宽高和Config计算所占内存大小
	 * @return int
	 */
	public static int getBitmapSize(int width, int height, Bitmap.Config config) {
		// Uses the same arithmetic as the Bitmap overload, except that a null config counts as 4
		// bytes per pixel, matching the decoder's default ARGB_8888. An unlisted config counts as
		// 0.
		int m = 0;
		if(config != null) {
			if(config == Bitmap.Config.ARGB_8888) {
				m = 4;
			}else if(config == Bitmap.Config.RGB_565) {
				m = 2;
			}else if(config == Bitmap.Config.ALPHA_8) {
				m = 1;
			}else if(config == Bitmap.Config.ARGB_4444) {
				m = 2;
			}
		}else {
			m = 4;
		}
		return m* (width * height) / 1024;
	}
	
	/**
	 * 读取输入流
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream in) throws Exception {
		// Reads in 4 KB chunks until end of stream and closes the stream even when a read throws;
		// the exception still reaches the caller.
		if(in == null) throw new NullPointerException("erro:in == null");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024*4];
		int len = 0;
		try {
        while((len = in.read(b)) != -1) {
            out.write(b,0,len);
        }
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	
	/**
	 * 清除Bitmap
	 * @param key 存入时发回的XQBitmap对象
	 */
	public static void release(XqBitmap key) {
		// The bitmap returned by the two-argument form is discarded.
		release(key, true);
	}
	
	/**
	 * 清除Bitmap
	 * @param key 存入时发回的XQBitmap对象
	 * @param isRecyle 是否释放Bitmap内存空间
	 * @return Bitmap
	 */
	public static Bitmap release(XqBitmap key, boolean isRecyle) {

		// With isRecyle false, the returned bitmap is still usable and now outside the cache's
		// accounting. With isRecyle true, it is the same object after recycle, or null if the
		// wrapper held none.
		Bitmap bitmap = null;
		if(key != null) {
			synchronized(lock) {
				XqBitmap bmp = cacheMap.get(key.getKeyId());
				// The key must map to this very wrapper. A stale or unregistered XqBitmap falls to
				// the else branch, which frees it without touching usedMemory or cacheMap.
				if(bmp != null && bmp.equals(key)) {
					if(bmp.bitmap != null && !bmp.bitmap.isRecycled()) {
						// The subtraction happens even when isRecyle is false, since the bitmap
						// leaves the cache either way.
						usedMemory -= getBitmapSize(bmp.bitmap);
						Log.d(TAG, "RecyleBitmap总内存=>" + usedMemory);
						if(isRecyle) {
							bmp.bitmap.recycle();
						}
    	    		}
					bitmap = bmp.bitmap;
					if(isRecyle) {
						bmp.bitmap = null;
					}
					bmp.tag = null;
					bmp.point.tag = null;

					cacheMap.remove(bmp.getKeyId());
					pointList.remove(bmp.getPoint());
					bmp.point = null;
				}else {
					if(key.bitmap != null && !key.bitmap.isRecycled() && isRecyle) {
						key.bitmap.recycle();
    	    		}
					bitmap = key.bitmap;
					if(isRecyle) {
						key.bitmap = null;
					}
					key.tag = null;
					pointList.remove(key.point);
					if(key.point != null) {
						key.point.tag = null;
						key.point = null;
					}
				}
				
				// Setting usedMemory to 0 when the map empties also drops charges left by entries
				// whose bitmap was recycled before release, since those are removed without
				// subtracting anything.
				if(cacheMap.size() <= 0) {
					cacheMap.clear();
					usedMemory = 0;
				}
				if(pointList.size() <= 0) {
					pointList.clear();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * 根据标记tag清除Bitmap
	 * @param isRecyle true清除，false不清除但是处于释放状态的bitmap也会被清除
	 */
	public static void releaseByTag(Object tag, boolean isRecyle) {
		// Everything runs under lock, so recycling the matching bitmaps blocks other cache calls
		// until it ends.
		synchronized(lock) {
			Collections.sort(pointList, new SortXqBitmap());
    	
	    	// A null tag or an empty cache does nothing.
	    	if(tag != null && cacheMap.size() > 0) {
	    		Iterator<Map.Entry<Long, XqBitmap>> i = cacheMap.entrySet().iterator();
	    		while(i.hasNext()) {
	    			Map.Entry<Long, XqBitmap> e = i.next();
	            	e.getKey();
	            	XqBitmap b = e.getValue();
	            	// Tags are matched with equals on the stored tag, so any equal object selects
	            	// the entry, not just the same instance.
	            	if(b != null && b.getTag().equals(tag)) {
	            		// With isRecyle true every matching entry is freed, active or not. With
	            		// false only inactive ones are freed, and active ones stay registered.
	            		if(isRecyle) {
	            			Log.d(TAG, "一起清除UI在线Bitmap");
	            			if(b.bitmap != null && !b.bitmap.isRecycled()) {
	            				usedMemory -= getBitmapSize(b.bitmap);
	            				Log.d(TAG, "RecyleTagClassBitmap总内存=>" + usedMemory);
	            				b.bitmap.recycle();
		        			}
	            			b.bitmap = null;
		        			b.tag = null;
		        			// Removal goes through the iterator, so entries can leave cacheMap
		        			// during the walk without a ConcurrentModificationException.
		        			i.remove();
		        			pointList.remove(b.getPoint());
		        			b.point.tag = null;
		        			b.point = null;
	            		}else {
	            			Log.d(TAG, "不清除UI在线Bitmap");
		        			if(!b.isActive) {
		        				if(b.bitmap != null && !b.bitmap.isRecycled()) {
			        				usedMemory -= getBitmapSize(b.bitmap);
			        				Log.d(TAG, "RecyleTagClassBitmap总内存=>" + usedMemory);
			        				b.bitmap.recycle();
			        			}
		        				b.bitmap = null;
					    		b.tag = null;
					    		i.remove();
					    		pointList.remove(b.getPoint());
					    		b.point.tag = null;
					    		b.point = null;
		        			}
	            		}
	        		}
	            }
	    		
	    		if(cacheMap.size() <= 0) {
					cacheMap.clear();
					usedMemory = 0;
				}
				if(pointList.size() <= 0) {
					pointList.clear();
				}
	    	}
    	}
	}
	
	/**
     * 打印当前内存中所有数据
     * @param b 如果为true则表示打印所有存入的数据，包括已经标记了的垃圾数据。
     * 	如果为false则表示将只有正在被使用和未被释放的bitmap数据信息
     */
	public static void logCache(boolean b) {
		// With b false, only entries whose bitmap is still live are logged, each line coming from
		// XqBitmap.toString.
		if(cacheMap.size() > 0) {
    		Set<Map.Entry<Long, XqBitmap>> entries = cacheMap.entrySet();
    		synchronized(lock) {
    			for(Map.Entry<Long, XqBitmap> t : entries) {
        			XqBitmap s = t.getValue();
        			if(b) {
        				if(s != null) {
        	    	    	Log.d(TAG, s.toString());
        	    		}
        			}else {
        				if(s != null && s.bitmap != null && !s.bitmap.isRecycled()) {
        					Log.d(TAG, s.toString());
        				}
        			}
        		}
    		}
    	}else {
    		Log.d(TAG, "没有存在缓存图片");
    	}
	}
	
	/**
	 * 获取当前使用的内存
	 */
	public static long getUsedMemory() {
		// Returns the charge in KB, read under lock.
		long mem = 0;
		synchronized(lock) {
			mem = usedMemory;
		}
		return mem;
	}
	
	/**
	 * 获取最大限制内存
	 */
	public static long getMaxMemory() {
		// Returns the budget in KB, fixed when the class loads.
		return maxMemory;
	}
	
	public static void print(String msg) {
            System.out.println(msg);
    }
	
	/**
	 * A raw Comparator that casts both sides to XqBitmapPoint, so it can only sort lists of
	 * points. Example: (active, 5), (inactive, 3), (inactive, 7) sort to (active, 5), (inactive,
	 * 7), (inactive, 3), leaving inactive 3 last for releaseLast.
	 */
	public static class SortXqBitmap implements Comparator {
    	
    	@Override
    	public int compare(Object lhs, Object rhs) {
    		return comparePoints((XqBitmapPoint)lhs, (XqBitmapPoint)rhs);
    	}
    	
    	/**
    	 * 活动的排在前面；活动状态相同时keyId大的排在前面，
    	 * 因此列表最后一个是最早存入的不活动bitmap
    	 */
    	public int comparePoints(XqBitmapPoint one, XqBitmapPoint two) {
            // -1 is kept when both points share a state and one has the larger keyId, which puts
            // it first. Otherwise the result is 1 when its keyId is smaller and 0 on equal keys.
            int diff = -1;
            int order;
            if(one.isActive() && !two.isActive()) {//one活动,two不活动，one排在two前面
                order = -1;
            }else if(!one.isActive() && two.isActive()) {//one不活动,two活动，two排在one前面
                order = 1;
            }else {//都是活动或者都不是活动
                order = 0;
            }
            
            if(order == 0) {
            	if(one.getKeyId() <= two.getKeyId()) {
            		diff = one.getKeyId() < two.getKeyId() ? 1 : 0;
            	}
            }else {
            	diff = order;
            }
            return diff;
    	}
    }
	
}
