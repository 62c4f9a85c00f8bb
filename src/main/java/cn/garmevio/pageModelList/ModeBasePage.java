/*
 * Base layout for model-list pages that holds state shared by its subclasses: the shared
 * ImageLoader, the selected TemplatePreview, and the values given to init.
 */
package cn.garmevio.pageModelList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.garmevio.dao.TemplatePreview;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ModeBasePage extends RelativeLayout {
	public Context context;
	protected TemplatePreview templatePreview = null;
	protected Drawable background = null;
	protected int listType = 0;
	public ImageLoader imageLoader;
	public int index = 0;
	public int selection = 0;
	
	protected Bitmap bitmap = null;
	protected boolean pageOpenMode = false;
	protected Handler handler = new Handler();
	protected ThumbItem.Listener listener;

	public ModeBasePage(Context context) {
		super(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		// Resumes the shared loader so tasks paused elsewhere run again once a page is built.
		imageLoader.resume();
	}

	public void setCurSelTemplatePreview(TemplatePreview tp) {
		templatePreview = tp;
	}

	/**
	 * Only stores the values and redraws nothing, so subclasses read them later.
	 */
	public void init(int index, Bitmap bitmap, int listType, ThumbItem.Listener listener, boolean pageOpenMode) {
		this.index = index;
		this.bitmap = bitmap;
		this.listType = listType;
		this.listener = listener;
		this.pageOpenMode = pageOpenMode;
	}
}
