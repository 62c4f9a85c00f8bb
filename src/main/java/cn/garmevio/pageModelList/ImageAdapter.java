/*
 * Feeds a two-column grid with one thumbnail cell per ThumbInfo, or a single one-column tip cell
 * when the list is empty. Thumbnail cells are ThumbItem views reused through their tag. loadThumb
 * picks a path from the entry's TemplatePreview or StyleBean, hands it to the shared ImageLoader,
 * and loads it again when the bitmap is recycled. When templateType is 1, entries with null data
 * show one shared ThumbShow header instead. Item actions pass through itemClickListener, which
 * opens the photo picker, applies a parsed style, deletes after a confirm dialog, or forwards to
 * the caller's listener.
 */
package cn.garmevio.pageModelList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.garmevio.ModelManage.ModelManageUtils;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.gridview.AnimGridBaseAdapter;
import cn.garmevio.gridview.RefreshGridView;
import cn.garmevio.gridview.impl.TipItem;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.jsonParse.HistroyThemeUtils;
import cn.garmevio.jsonParse.ParseJsonUtils;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import cn.garmevio.widget.ImageViewX.Callback;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements AnimGridBaseAdapter {
	/**
	 * setThumbs stores the caller's list by reference, so removals here and clear() also change
	 * the caller's list.
	 */
	private ArrayList<ThumbInfo> thumbInfos = new ArrayList<ThumbInfo>();
	private RefreshGridView gridView;
	private Context context;

	/**
	 * Type 1 turns on the null-data header, and types 1 and 3 take the picker or style route in
	 * onUse.
	 */
	private int templateType;
	/** 样式选择索引号 */
	private int styleIndex = 0;
	
	private ThumbItem.Listener itemListener = null;

	/**
	 * Written by getCount and setThumbs and read by getView, so getView depends on the value left
	 * by the latest getCount call.
	 */
	private boolean showingTip = false;

	private int themeId;
	private Handler handler = new Handler();
	/**
	 * One header view is shared by every null-data position, and cancelLoading runs before it is
	 * dropped.
	 */
	private ThumbShow themeShow;

	private DisplayImageOptions displayOptions = null;

	/**
	 * Stays -1 until setPageMode is called; it is compared with ModelListPage.currentPageIndex so
	 * the header's theme button is set only for the current page.
	 */
	private int pageMode = -1;

	public void setPageMode(int mode) {
		pageMode = mode;
	}

	/**
	 * Lets the anonymous dialog listener call notifyDataSetChanged, since inside it this means the
	 * listener.
	 */
	private ImageAdapter self;

	public ImageAdapter(Context context, int type, RefreshGridView grid, int styleIndex, ThumbItem.Listener listener) {
		this.context = context;
		gridView = grid;
		templateType = type;
		this.styleIndex = styleIndex;
		this.itemListener = listener;
		self = this;
	}

	/**
	 * A null list keeps the previous entries. For type 1 the old header is cancelled and a new one
	 * is built for the first null-data entry. No notifyDataSetChanged is sent here.
	 */
	public void setThumbs(ArrayList<ThumbInfo> thumbs, int theme_id) {
		themeId = theme_id;
		showingTip = false;
		if (thumbs != null) {
			thumbInfos = thumbs;
			if (templateType == 1) {
				if (themeShow != null) {
					themeShow.cancelLoading();
					themeShow = null;
				}

				// the first entry without data gets the theme header view
				for (ThumbInfo info : thumbInfos) {
					if (info != null) {
						if (info.data == null) {
							if (themeShow == null) {
								themeShow = new ThumbShow(context, templateType, styleIndex, itemListener);
							}
							themeShow.setThemeBtn(themeId);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		// Example: 0 entries give 1 tip cell in 1 column, and 5 entries give 5 cells in 2 columns;
		// the column count is set here as a side effect.
		int count = 1;
		if (thumbInfos != null && thumbInfos.size() != 0) {
			showingTip = false;
			gridView.getGridView().setNumColumns(2);
			count = thumbInfos.size();
		} else {
			showingTip = true;
			gridView.getGridView().setNumColumns(1);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter; each ThumbItem reads its entry through
		// bindData.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TemplatePreview templatePreview = null;

		// The tip cell is built anew on every call and convertView is ignored.
		if (showingTip) {
			TipItem item = new TipItem(context);
			view = item;
			item.setTipView(templateType, themeId, styleIndex);
		} else {
			final ThumbInfo info = thumbInfos.get(position);
			if (info != null) {
				if (info.data == null && templateType == 1) {
					if (info.data == null && templateType == 1) {
						// The header is built lazily if setThumbs did not make one, and the same
						// instance is returned for each header position.
						if (themeShow == null) {
							themeShow = new ThumbShow(context, templateType, styleIndex, itemListener);

							if(pageMode == ModelListPage.currentPageIndex) {
								themeShow.setThemeBtn(themeId);
							}

						}
						view = themeShow;
					}
				} else {
					ThumbItem item = null;

					// New items carry themselves as their tag, so a recycled view is recognised by
					// that tag and rebound instead of rebuilt.
					if (convertView != null && convertView.getTag() != null) {
						if (convertView.getTag() instanceof ThumbItem) {
							view = item = (ThumbItem) convertView
									.getTag();
						}
					} else {
						item = new ThumbItem(context,
								templateType, gridView.getGridView());
						view = item;
						item.setTag(item);
						item.setListener(itemClickListener);
					}
					thumbInfos.get(position).uniqueId = Utils.getRealPixel(592);
					item.setVisibility(View.VISIBLE);

					item.bindData(themeId, info);
					// Clears the image a reused item showed before, until the new load finishes.
					item.thumbImage.setImageBitmap((Bitmap) null);
					if (info.data instanceof TemplatePreview) {
						templatePreview = (TemplatePreview) info.data;

						String path = templatePreview.getThumb_120();

						// An entry with neither thumb_120 nor thumb_80 is deleted from the stored
						// previews.
						if (path == null || path.isEmpty()) {
							path = templatePreview.getThumb_80();
							if (path == null || path.isEmpty()) {
								TemplatePreviewUtils.deletePreview(
										context, templatePreview);
							}
						}
					} else if (info.data instanceof StyleBean) {
						StyleBean bean = ((StyleBean) info.data);
						if (bean != null) {
							templatePreview = ((StyleBean) info.data).templatePreview;
						}

						if (templatePreview != null) {
							if (bean.thumbs != null && bean.thumbs.get("" + styleIndex) != null) {
								String path = templatePreview.getStyleJsonPath() + bean.thumbs.get("" + styleIndex);
							} else {
								String path = templatePreview.getThumb_120();
								if (path == null || path.isEmpty()) {
									path = templatePreview.getThumb_80();
								}
							}
						}
					}

					// fidText may be null; when present it shows the bound preview's tracking id
					// and its 120 path.
					if(item.fidText != null) {
						if(templatePreview != null) {
							item.fidText.setText(templatePreview.getFile_tracking_id() + " " + templatePreview.getThumb_120());
						} else {
							item.fidText.setText("空----");
						}
					}
					// loadThumb reads the entry back from the item, so bindData must run first.
					loadThumb(item);
				}
			}
		}


		return view;
	}

	/**
	 * Resolves one image path for the item and starts an asynchronous load; a null path leaves the
	 * image cleared.
	 */
	public void loadThumb(ThumbItem thumbItem) {
		if (null != thumbItem) {
			ThumbInfo thumbInfo = thumbItem.getThumbItemInfo();
			String path = null;
			if(thumbInfo.data instanceof TemplatePreview) {
				TemplatePreview templatePreview = (TemplatePreview) thumbInfo.data;
				if(templatePreview != null){
					path = templatePreview.getThumb_120();
				}

				// Falls back to thumb_80. A local thumb_80 is rebuilt under the style JSON folder,
				// and if that lands on the SD card it is rebuilt under a fixed resource folder
				// there instead.
				if(path == null || path.isEmpty()){
					path = templatePreview.getThumb_80();
					if(path == null || path.isEmpty()){
						TemplatePreviewUtils.deletePreview(context, templatePreview);
					}
					if(templatePreview != null && !TextUtils.isEmpty(path) && !path.startsWith("http")){
						path = templatePreview.getStyleJsonPath() + templatePreview.getThumb_80();
						if(path.startsWith(FileUtils.getSdCardPath())){
							path = FileUtils.getSdCardPath() + "PocoJanePlus/appdata/Resource/NewStyle/" + templatePreview.getThumb_80();
							PLog.logVerbose("image "+ path, new Object[0]);
						}
					}
				}

			} else if(thumbInfo.data instanceof StyleBean) {
				StyleBean bean = ((StyleBean) thumbInfo.data);
				TemplatePreview templatePreview = null;
				if(bean != null) templatePreview = ((StyleBean) thumbInfo.data).templatePreview;

				if(templatePreview != null){
					// The per-style thumbnail is keyed by styleIndex as text: styleIndex 2 looks
					// up "2", and the result is joined to the style JSON path.
					if(bean.thumbs != null && bean.thumbs.get(""+styleIndex) != null) {
						path = templatePreview.getStyleJsonPath() + bean.thumbs.get(""+styleIndex);
					} else {
						path = templatePreview.getThumb_120();
					}
				}
			}

			if (path != null) {
				if (path.startsWith("http")) {
				} else if (path.startsWith("/")) {
					path = ImageDownloader.Scheme.FILE.wrap(path);
				} else {
					path = ImageDownloader.Scheme.ASSETS.wrap(path);
				}

				// Built once on the first load and kept for later loads.
				if (displayOptions == null) {
					displayOptions = ImageLoaderConfig.getDisplayOptions(Bitmap.Config.ARGB_8888);
				}

				final ThumbItem item = thumbItem;
				final String thumbUrl = path;

				// The target size uses the image view's layout width and the preview's height.
				ImageLoader.getInstance()
						.displayImage(thumbUrl, new ImageViewAware(item.thumbImage), displayOptions,
								new ImageSize(item.thumbImage.getLayoutParams().width, item.getTemplatePreview().getHeight()),
								null, null);
				// reload the thumbnail once its bitmap has been recycled
				item.thumbImage.setBmppRecycleCallback(new Callback() {
					@Override
					public void onBitmapRecycle() {
						ImageLoader.getInstance()
								.displayImage(thumbUrl, new ImageViewAware(item.thumbImage), displayOptions,
										new ImageSize(item.thumbImage.getLayoutParams().width, item.getTemplatePreview().getHeight()),
										null, null);
					}
				});
			}
		}
	}

	/**
	 * Installed on every ThumbItem this adapter creates, in front of the caller's listener.
	 */
	private ThumbItem.Listener itemClickListener = new ThumbItem.Listener() {
		@Override
		public void onUse(TemplatePreview preview, StyleBean bean) {
			TongJi.SensorsData.trackScreenView(R.string.模板列表_模板列表页_模板操作,context);
			Bitmap backGroundImage = null;
			// Types 1 and 3 with a preview: style 0 opens the photo picker, passing the saved
			// screen background scaled to screen size if that file exists. A positive style parses
			// the style JSON, records history and forwards the parsed bean with a null preview.
			// Other cases go to the caller's listener unchanged.
			if (preview != null && ((templateType == 3 || templateType == 1))) {
				preview.setDownedSuccess(false);
				if (styleIndex == 0) {
					MainActivity.activity.closePopPages();
					if (FileUtils.existsOnSdCard(Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img")) {
						backGroundImage = BitmapFactoryUtils.decodeFitBitmap(context, Utils.getStoragePath() + "/PocoJanePlus/appdata/screenBg.img", ShareData.screenWidth, ShareData.screenHeight);
					}
					MainActivity.activity.showTemplatePhotoPicker(preview, backGroundImage);
				} else if (styleIndex > 0) {
					StyleBean _bean = ParseJsonUtils.parseStyleJson(context, preview);
					if (itemListener != null && _bean != null) {
						MainActivity.activity.closePopPages();

						// 记录历史
						HistroyThemeUtils.recordHistory(preview);
						itemListener.onUse(null, _bean);
					}
				}

				// Logged for any styleIndex, including negative ones that do nothing else.
				TongJi.logEvent(preview.getTracking_code()+""); //统计点击
			} else {
				if (itemListener != null) {
					itemListener.onUse(preview, bean);
				}
			}
		}

		@Override
		public void onDelete(final TemplatePreview preview, final ThumbInfo info) {
			// context must be an Activity, because its screenshot becomes the dialog background.
			Bitmap dialogBgBmp = Utils.captureActivityBitmap((Activity) context);
			CustomDialog dialog = new CustomDialog(context, dialogBgBmp, "是否删除当前模板?", "取消", "确定", new CustomDialog.Listener() {
				@Override
				public void onConfirm() {
					// Membership is checked again on confirm, and the entry is removed only after
					// the stored template is deleted; then the grid is redrawn.
					if (thumbInfos.contains(info)) {
						if (ModelManageUtils.deleteTemplatePreview(context, themeId, preview)) {
							thumbInfos.remove(info);
							self.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onCancel() {

				}
			});

			MainActivity.activity.showPopPage((IPage) dialog);
		}

		@Override
		public void onCopy(TemplatePreview preview) {
		}
	};


	/**
	 * Empties the list in place, which also empties the list given to setThumbs, and drops the
	 * header view.
	 */
	public void clear() {
		if (thumbInfos != null) {
			thumbInfos.clear();
		}

		if (themeShow != null) {
			themeShow.cancelLoading();
			themeShow = null;
		}
	}

	/**
	 * Drops only the header and keeps the entries.
	 */
	public void releaseThemeShow() {
		if (themeShow != null) {
			themeShow.cancelLoading();
			themeShow = null;
		}
	}
}
