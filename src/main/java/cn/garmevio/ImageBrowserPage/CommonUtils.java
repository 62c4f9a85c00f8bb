package cn.garmevio.ImageBrowserPage;

import android.view.View;

/**
 * Layer set-up for SimplePreviewV2: a GIF is drawn through Movie, which needs a software layer;
 * a still image goes back to the default layer.
 */
public class CommonUtils
{
	public static void prepareForMovie(View view)
	{
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public static void prepareForBitmap(View view)
	{
		view.setLayerType(View.LAYER_TYPE_NONE, null);
	}
}
