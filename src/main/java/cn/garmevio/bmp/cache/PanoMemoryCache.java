/*
 * Two-level in-memory bitmap cache. An LruCache holds up to a quarter of the maximum heap, counted
 * in bitmap bytes. Any bitmap that leaves it is kept as a soft reference in an access-ordered map
 * of at most 16 entries.
 */
package cn.garmevio.bmp.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class PanoMemoryCache {

    /**
     * 初始化本地缓存
     */
    public PanoMemoryCache() {
        int memClass = (int) Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes, which matches sizeOf below: a 256 MB heap gives a 64 MB budget.
        int cacheSize = memClass / 4;
        if (lruCache == null)
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                if (oldValue != null) {
                    softCache.put(key, new SoftReference<Bitmap>(oldValue));
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (value != null)
                    return value.getRowBytes() * value.getHeight();
                else
                    return 0;
            }
        };
        if (softCache == null)
        softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                return size() > 16;
            }
        };

    }

    /**
     * Static, so every instance shares the caches created by the first.
     */
    private static LruCache<String, Bitmap> lruCache;

    private static LinkedHashMap<String, SoftReference<Bitmap>> softCache;

}
