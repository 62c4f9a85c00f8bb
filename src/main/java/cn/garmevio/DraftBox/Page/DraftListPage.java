/*
 * Shows saved drafts as a two-column grid of thumbnails with a title bar, a clear-all button and
 * an empty-state hint, and routes item taps to the editor or to delete and copy actions. The
 * constructor builds every view in code. Callers then use setData to set the background and seed
 * the items, and initGrid to attach the adapter and run refresh. The grid's data is the shared
 * AllPageBeans.allPages list; items mirrors it as one ItemInfo per draft, holding the first page's
 * background path. selectedPosition, set by a long press, is the draft that delete and copy act
 * on, and -1 means none.
 */
package cn.garmevio.DraftBox.Page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.DraftBox.DraftBoxDatas;
import cn.garmevio.DraftBox.DraftBoxUtils;
import cn.garmevio.config.Constant;
import cn.garmevio.h5Data.AllPageBeans;
import cn.garmevio.httpService.fresco.utils.FrescoUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.suits.AllSuits;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.widget.GridViewWithHeaderAndFooter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class DraftListPage extends RelativeLayout implements IPage{
	protected ImageLoader imageLoader;
	DisplayImageOptions imageOptions;
	private  Context		context;
	private String			tag	= getClass().getName();
	private Bitmap backgroundBitmap;
	private int				mode = 0;
	private boolean			editable = false;
	private ArrayList<ArrayList<DraftBoxDatas.draftdata>> draftGroups;
	private RelativeLayout	titleBar;
	private int				titleBarHeight = Utils.dpToPx(50f);
	private int				sideButtonMargin = Utils.dpToPx(10);
	private ImageView			backButton;
	private TextView			titleText;
	private ImageView			clearButton;
	private GridViewWithHeaderAndFooter gridView;
	private GridViewAdapter   gridAdapter;
	private RelativeLayout      emptyLayout;
	private int				gridTopMargin = Utils.getRealPixel(24);
	private int				gridSpacing = Utils.getRealPixel(22);
	private int				gridSideMargin = Utils.getRealPixel(24);
	private int				columnCount = 2;//网格列数
	/**
	 * Width divided by height, so each cell's height is its width divided by this value.
	 */
	private float			aspectRatio = 0.56273764f;
	private int				itemWidth;
	private int				itemHeight;
	/**
	 * One entry per draft, in the same order as AllPageBeans.allPages; rebuilt by refresh.
	 */
	private ArrayList<ItemInfo> items = new ArrayList<>();
	/**
	 * Index of the long-pressed item, or -1 when nothing is selected; delete and copy read this
	 * field rather than their position argument.
	 */
	private int                 selectedPosition = -1;
	/**
	 * Shared by every grid cell; getView sets it on each new cell, so a replacement takes effect
	 * for cells built afterwards.
	 */
	private GridItemView.ItemViewListener itemViewListener = new GridItemView.ItemViewListener() {
		@Override
		public void onItemClick(int position, ItemInfo info) {
            TongJi.SensorsData.trackClick(R.string.草稿箱主页_主页面_点击编辑草稿,context);
            // 取消已选中的item蒙版，依赖数据标记刷新视图层蒙版
            int prevSelected = selectedPosition;
            // A new long press is needed to select again after opening a draft.
            selectedPosition = -1; // 无论是否重复点击同一项，都立即清除选中状态
            // The previous selection is cleared only when it was a different item; tapping the
            // selected item itself just resets selectedPosition.
            if (prevSelected != -1 && prevSelected != position) {
                ItemInfo prevInfo = items.get(prevSelected);
                prevInfo.filtered = false;
                // Converts the adapter position to a child index, e.g. position 7 with first
                // visible position 4 gives child 3; off-screen items only get the data flag reset
                // and pick it up when redrawn.
                int visibleIndex = prevSelected - gridView.getFirstVisiblePosition();
                if (visibleIndex >= 0 && visibleIndex < gridView.getChildCount()) {
                    View ch = gridView.getChildAt(visibleIndex);
                    if (ch != null && ch instanceof GridItemView) {
                        GridItemView itemView = (GridItemView) ch;
                        ItemInfo bound = itemView.getmItemInfo();
                        // Clears the overlay only if the child still shows the same ItemInfo, so
                        // the wrong cell is not touched.
                        if (bound != null && prevInfo.equals(bound)) {
                            itemView.clearOverlayIfUnselected();
                        }
                    }
                }
            }
            // Tells the editor which draft to open before the page is shown.
            AllPageBeans.currentIndex=position;
            AllSuits.initialized=true;
            MainActivity.activity.showH5AddPage(false);
        }

		@Override
		public void onItemLongClick(int position, ItemInfo info) {
            TongJi.SensorsData.trackClick(R.string.草稿箱_草稿箱主页_长按草稿,context);
            TongJi.SensorsData.trackClick(R.string.草稿箱主页_主页面_长按草稿,context);
            // 取消已选中的item蒙版，依赖数据标记刷新视图层蒙版
            int prevSelected = selectedPosition;
            // Records the new selection before clearing the old one, so delete and copy act on
            // this item.
            selectedPosition = position;
            // Same clearing as onItemClick, but the pressed item stays selected.
            if (prevSelected != -1 && prevSelected != position) {
                ItemInfo prevInfo = items.get(prevSelected);
                prevInfo.filtered = false;
                int visibleIndex = prevSelected - gridView.getFirstVisiblePosition();
                if (visibleIndex >= 0 && visibleIndex < gridView.getChildCount()) {
                    View ch = gridView.getChildAt(visibleIndex);
                    if (ch != null && ch instanceof GridItemView) {
                        GridItemView itemView = (GridItemView) ch;
                        ItemInfo bound = itemView.getmItemInfo();
                        if (bound != null && prevInfo.equals(bound)) {
                            itemView.clearOverlayIfUnselected();
                        }
                    }
                }
            }
        }

		@Override
		public void onDeleteClick(final int position, ItemInfo info) {

			new UIAlertViewDialog(getContext()).setMessage("是否删除该草稿？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Cancel also restores the cell's normal look if it is on screen.
							int visibleIndex = position - gridView.getFirstVisiblePosition();
							if (visibleIndex >= 0 && visibleIndex < gridView.getChildCount()) {
								View ch = gridView.getChildAt(visibleIndex);
								if (ch != null && ch instanceof GridItemView) {
									GridItemView itemView = (GridItemView) ch;
									if (itemView.getmItemInfo() != null) {
										itemView.resetAfterDelete();
									}
								}
							}
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					TongJi.SensorsData.trackClick(R.string.草稿箱主页_长按草稿_长按草稿__删除,context);
					int visibleIndex = position - gridView.getFirstVisiblePosition();
					if (visibleIndex >= 0 && visibleIndex < gridView.getChildCount()) {
						View ch = gridView.getChildAt(visibleIndex);
						if (ch != null && ch instanceof GridItemView) {
							GridItemView itemView = (GridItemView) ch;
							if (itemView.getmItemInfo() != null) {
								itemView.resetAfterDelete();
							}
						}
					}
					// Deletes the draft at selectedPosition, the index set by the last long press,
					// then rebuilds items and the title count before clearing the selection.
					DraftBoxUtils.deleteDraftAt(selectedPosition);
					refresh(true);
					selectedPosition = -1;
				}
			}).create().show();
		}

		@Override
		public void onCopyClick(int position, ItemInfo info) {
			// Copies only when free storage exceeds Constant.limit; otherwise shows a toast and
			// keeps the selection.
			if ((FileUtils.getSdCardAvailableSize() > Constant.limit)) {
				TongJi.SensorsData.trackClick(R.string.草稿箱主页_长按草稿_长按草稿__复制,context);
				DraftBoxUtils.copyDraftAt(selectedPosition);
				refresh(true);
				selectedPosition = -1;
			} else {
				Toast.makeText(getContext(), "你的手机内存不足，请清理内存后再复制!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onOverlayClick(int position, ItemInfo info) {
			int prevSelected = selectedPosition;
			selectedPosition = -1;
			// Acts only when the tapped overlay belongs to the selected item; a tap on any other
			// overlay just clears selectedPosition.
			if (prevSelected != -1 && prevSelected == position) {
				ItemInfo prevInfo = items.get(prevSelected);
				prevInfo.filtered = false;
				int visibleIndex = prevSelected - gridView.getFirstVisiblePosition();
				if (visibleIndex >= 0 && visibleIndex < gridView.getChildCount()) {
					View ch = gridView.getChildAt(visibleIndex);
					if (ch != null && ch instanceof GridItemView) {
						GridItemView itemView = (GridItemView) ch;
						ItemInfo bound = itemView.getmItemInfo();
						if (bound != null && prevInfo.equals(bound)) {
							itemView.clearOverlayIfUnselected();
						}
					}
				}
			}
		}
	};
	private int				scrollPosition = 0;
	private Handler handler = new Handler();
	private boolean loaded = false;
	private boolean destroyed = false;
	public DraftListPage(Context context) {
		super(context);
		this.context=context;
        TongJi.SensorsData.trackClick(R.string.草稿箱_草稿箱主页_主页面,this.context);
		initView();
		// Splits the screen width, minus both side margins and the gaps between columns, into
		// equal columns. For example, width 720, margins 24 and spacing 22 give (720-48-22)/2 =
		// 325, and a height of (int)(325/0.56273764) = 577. initView runs before this line, so
		// these sizes are set only once getView starts using them.
		itemWidth = (ShareData.screenWidth - gridSideMargin * 2 - gridSpacing * (columnCount - 1)) / columnCount;
		itemHeight = (int) (itemWidth / aspectRatio);
	}

	/**
	 * Must run after the constructor, which creates clearButton and emptyLayout. It adds to items
	 * without clearing it; the refresh in initGrid later rebuilds the list from scratch.
	 */
	public void setData(Bitmap bmp, int mode, boolean editable) {
		backgroundBitmap = bmp;
		int i  = 0;
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			// tintBitmap may return the same bitmap or a new one; the original is recycled only
			// when a distinct valid result replaces it.
			Bitmap bm = Utils.tintBitmap(backgroundBitmap, 0x80bac5bc, 0xb3bac5bc);
			if (bm != null && !bm.isRecycled()){
				if (!bm.equals(backgroundBitmap)){
					backgroundBitmap.recycle();
					backgroundBitmap = bm;
				}
			}
			setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), backgroundBitmap));
		} else {
			// Used when no usable bitmap is passed, such as null or an already recycled one.
			setBackgroundResource(R.drawable.puzzle_page_pg);
		}
		this.mode = mode;
		this.editable = editable;

		draftGroups = DraftBoxDatas.pageDrafts;
		for (i=0;i<AllPageBeans.allPages.size();i++){
			ItemInfo info = new ItemInfo();
			// Assumes every draft has at least one page; the thumbnail is the first page's
			// background image.
			info.path=AllPageBeans.allPages.get(i).pages.get(0).bgName;
			items.add(info);
		}
		if(items.size()==0){
			clearButton.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		// 清除脏图片的磁盘缓存，确保刷新后加载到新图
		if (imageLoader != null) {
			for (int k = 0; k < items.size(); k++) {
				if (items.get(k).path != null && !TextUtils.isEmpty(items.get(k).path)) {
					imageLoader.getDiskCache().remove("file://" + items.get(k).path);
				}
			}
		}
	}

	/**
	 * Call after initView. It adds an unselectable zero-height footer, binds the adapter, and
	 * fills items through refresh.
	 */
	public void initGrid(){
		FrameLayout fl = new FrameLayout(getContext());
		fl.setLayoutParams(new AbsListView.LayoutParams(ShareData.screenWidth, 0));
		gridView.addFooterView(fl, null, false);
		gridView.setAdapter(gridAdapter);
		refresh(false);
	}

	public void initView() {
		ThirdStatistics.startPage(getContext(),"草稿箱首页");
		// Takes the ImageLoader singleton and clears its memory cache only when this page has none
		// yet; the loader is resumed on every call, since onClose pauses it.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
		}
		imageLoader.resume();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(new ColorDrawable(Color.argb(128, 255, 255, 255)))//加载过程中显示的图片
				.showImageOnFail(new ColorDrawable(Color.argb(128, 255, 255, 255)))//无法加载显示的图片
				.showImageForEmptyUri(new ColorDrawable(Color.argb(128, 255, 255, 255)))//设置照片路径为空时显示的图片
				.cacheInMemory(true)//设置加载的图片是否缓存在内存中
				.cacheOnDisc(true)//设置加载的图片是否缓存在SDCard中
				.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.displayer(new SimpleBitmapDisplayer())//加载完成后直接显示
				.resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
				.delayBeforeLoading(100)
				.build();//构建完成
		//<editor-fold desc="Title">
		RelativeLayout.LayoutParams
				li = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		li.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleBar = new RelativeLayout(getContext());
		// Id 1 is the anchor for the grid's BELOW rule further down.
		titleBar.setId(1);
		addView(titleBar, li);
		titleBar.setBackgroundColor(0x33000000);

		//back
		backButton = new ImageView(getContext());
		backButton.setImageDrawable(Utils.newSelector(getContext(),
				R.drawable.main_topbar_back_out, R.drawable.main_topbar_back_over));
		li = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		li.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		li.addRule(RelativeLayout.CENTER_VERTICAL);
		backButton.setLayoutParams(li);
		backButton.setOnClickListener(clickListener);
		titleBar.addView(backButton);

		//title
		li = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		li.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText = new TextView(getContext());
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
		titleText.setTextColor(0xffffffff);
		titleText.setText("草稿箱");
		titleBar.addView(titleText, li);
		//clear
        li = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        li.rightMargin = sideButtonMargin;
        li.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        li.addRule(RelativeLayout.CENTER_VERTICAL);
        clearButton = new ImageView(getContext());
        clearButton.setImageResource(R.drawable.clear_icon);
        clearButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        clearButton.setOnClickListener(clickListener);
        titleBar.addView(clearButton, li);
		//</editor-fold>


		//<editor-fold desc="Main">
		li = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Places the grid under the title bar through the id set above.
		li.addRule(RelativeLayout.BELOW, 1);
		li.topMargin = gridTopMargin;
		li.leftMargin = gridSideMargin;
		li.rightMargin = gridSideMargin;
		gridView = new GridViewWithHeaderAndFooter(getContext());
		gridView.setSelector(new ColorDrawable(0));
		gridView.setVerticalFadingEdgeEnabled(false);
		gridView.setOverScrollMode(OVER_SCROLL_NEVER);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(gridSpacing);
		gridView.setVerticalSpacing(gridSpacing);
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridAdapter =new GridViewAdapter();
		gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int v = gridView.getHeight();
				int iv = itemHeight + Utils.getRealPixel(20);
			}
		});
		addView(gridView, li);
		//</editor-fold>
		li = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		li.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Scales the hint's offset with screen height, e.g. 1062 * 181 / 531 = 362 px; the
		// multiplication comes first, so integer division loses less.
		li.topMargin = ShareData.screenHeight * 181 / 531;
		emptyLayout = new RelativeLayout(getContext());
		emptyLayout.setVisibility(View.GONE);
		addView(emptyLayout, li);
		li = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		li.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ImageView iv = new ImageView(getContext());
		// Id 250 anchors the tip text below the icon.
		iv.setId(250);
		iv.setImageResource(R.drawable.nodraft_icon);
		emptyLayout.addView(iv,li);
		li = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		li.addRule(RelativeLayout.BELOW,250);
		li.topMargin = ShareData.screenHeight * 20 / 531;
		TextView emptyTip = new TextView(getContext());
		emptyTip.setTextColor(0xffffffff);
		emptyTip.setText("    没编辑完成的稿件\n可以先暂存到草稿箱哦!");
		emptyLayout.addView(emptyTip,li);
	}

	/**
	 * Rebuilds items from AllPageBeans.allPages and sets the title to "草稿箱 n", or just "草稿箱" when
	 * there are no drafts. With no drafts it also hides the clear button and shows the empty hint,
	 * then notifies the adapter. The parameter is not read.
	 */
	private void refresh(boolean b){
		int n = AllPageBeans.allPages.size();
		String s = n <= 0 ? "草稿箱" : "草稿箱 " + n;
		titleText.setText(s);
		items.clear();
		// Items must match allPages in length and order, because getCount reads allPages while
		// getView indexes items.
		for (int i=0;i<AllPageBeans.allPages.size();i++){
			ItemInfo info = new ItemInfo();
			info.path=AllPageBeans.allPages.get(i).pages.get(0).bgName;
			items.add(info);
		}
		if(items.size()==0){
			clearButton.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		if(gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	private OnClickListener clickListener = new OnClickListener(){
		@Override
		public void onClick(View view)
		{
			if (view == backButton) {
				MainActivity.activity.onBackPressed();
			}else if(view == clearButton){
				new UIAlertViewDialog(getContext()).setMessage("清空草稿箱将删除所有草稿,\n是否清空？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TongJi.SensorsData.trackClick(R.string.草稿箱主页_主页面_点击清空草稿,context);
						dialog.dismiss();
						// Removes every draft, then refresh switches the page to the empty state.
						DraftBoxUtils.clearH5Drafts();
						refresh(true);
					}
				}).create().show();
			}
		}
	};

    public void setItemViewListener(GridItemView.ItemViewListener listener) {
		// Null is ignored, so the field always holds a listener.
		if (listener != null) {
			itemViewListener = listener;
		}
	}

	@Override
	public boolean onBack() {
        TongJi.SensorsData.trackClick(R.string.草稿箱主页_主页面_返回,context);
        // Returns false without handling the back event itself, after resuming the image loader
        // and logging the event.
        imageLoader.resume();
		return false;
	}

	@Override
	public boolean onStart() {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public void onRestore() {
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	@Override
	public boolean onResume() {
		// Resumes image loading that onClose or a scroll may have paused; this needs imageLoader,
		// which onClose sets to null.
		imageLoader.resume();
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Final teardown for the page. It pauses the loader, drops its memory cache and releases the
	 * field, then detaches the background before recycling the bitmap so the view never draws a
	 * recycled bitmap. Calls that use imageLoader must not follow this.
	 */
	@Override
	public void onClose() {
		ThirdStatistics.endPage(getContext(),"草稿箱");
		if(imageLoader!=null) {
			imageLoader.pause();
			imageLoader.clearMemoryCache();
			imageLoader=null;
		}
		if(backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
			setBackgroundDrawable(null);
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		destroyed = true;
		ThirdStatistics.endPage(getContext(),"草稿箱首页");

	}

	@Override
	public boolean onStop() {
		return false;
	}

	class GridViewAdapter extends BaseAdapter {

		/**
		 * Builds a fresh GridItemView for every position and ignores convertView. Each cell keeps
		 * its own binding and listener state, and the "bound equals prevInfo" checks above rely on
		 * this.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemInfo info = items.get(position);
			GridItemView item = null;
			// 每次都新建item视图，不复用convertView
			if(true) {
				item = new GridItemView(getContext());
				item.setImageSize(itemWidth, itemHeight);
				item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				item = (GridItemView) convertView;
			}
			item.setItemViewListener(itemViewListener);
			if(info != null) {
				item.bindItem(info, position);
				if (FrescoUtils.isValueChanged(item.itemImage.getImagePath(), info.path)) {
					final GridItemView holder = item;
					imageLoader.displayImage(
							"file://" + info.path,
							item.itemImage, imageOptions,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									// While loading, the image is marked unselected and its frame
									// line hidden; only a completed load shows the line again and
									// sets the flag.
									holder.itemImage.setSelectedFlag(false);
									holder.getItemImgLine().setVisibility(View.INVISIBLE);
									holder.getItemLin().setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									holder.itemImage.setSelectedFlag(false);
									holder.getItemImgLine().setVisibility(View.INVISIBLE);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									holder.itemImage.setSelectedFlag(true);
									holder.getItemImgLine().setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {

								}
							});
					// Records the path right after starting the load, so a later getView for the
					// same path skips reloading.
					item.itemImage.setImagePath(info.path);
				}
			}
			return item;
		}

		@Override
		public Object getItem(int position) {
			// Returns null because data is read from items by position, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Counts drafts straight from the shared list; a null list yields an empty grid.
			return AllPageBeans.allPages != null ? AllPageBeans.allPages.size() : 0;
		}

	}

}
