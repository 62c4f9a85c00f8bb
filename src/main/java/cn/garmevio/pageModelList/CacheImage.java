/*
 * Pairs a public Bitmap, null until set, with a public loaded flag starting false.
 */
package cn.garmevio.pageModelList;

import android.graphics.Bitmap;

public class CacheImage {

    private static String TAG = "CacheImage";
    public Bitmap bitmap = null;
    public boolean loaded = false;

}
