/*
 * Lays out one cell of a portfolio grid: a cropped image with a lock badge and a hidden overlay
 * holding a delete button, then a divider and a row with title, date and share button. bindItem
 * fills the cell from an ItemInfo and remembers its position, and every click or long press is
 * passed to the ItemViewListener with that position. A long press on the cell reads the image from
 * ImageLoader's disk cache using itemInfo.title as the key, decodes it at the overlay's size, runs
 * it through filter.applyFakeGlass and shows it behind the overlay. It also marks the item as
 * selected. The resulting bitmap sits in a static field, so all cells share a single overlay
 * bitmap, and setItemImageBitmap, refreshOverlay, resetOverlay and recycle all act on that same
 * bitmap.
 */
package cn.garmevio.userCenterPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.image.filter;
import cn.garmevio.janeplus.R;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import cn.garmevio.widget.ImageViewX;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PortfolioGridItemView extends FrameLayout {
	private final String logTag = PortfolioGridItemView.class.getSimpleName();
	public LinearLayout itemContainer;
	public MyCustomImageView itemImage;
	public FrameLayout imageContainer;
	public RelativeLayout overlayLayout;
	public LinearLayout tipLayout;
	/**
	 * Static, so it is shared by every instance: a long press on any cell recycles the bitmap the
	 * previous long press made, and recycle() or resetOverlay(true) on any cell frees it for all
	 * of them.
	 */
	private static Bitmap overlayBitmap;
	public ImageView deleteImage;
	public TextView titleView;
	public TextView dateView;
	public TextView viewCountView;
	public ImageView itemImgLine;
	public ImageView itemLock;
	public RelativeLayout shareLayout;
	public TextView tipView;
	private ItemInfo itemInfo;
	/**
	 * Stays -1 until bindItem runs; it is passed back to the listener as given, without checks.
	 */
	private int position = -1;

	public PortfolioGridItemView(Context context) {
		super(context);
		initViews();
	}

	public PortfolioGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PortfolioGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * One listener serves the container, the delete button, the overlay and the share area, and it
	 * tells them apart by comparing references against the fields.
	 */
	private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
		@Override
		public void onValidClick(View v) {
			// Every click is dropped until setMarked(true) has been called on itemImage, so a cell
			// that was never marked reacts only to long presses.
			if (null == itemImage || !itemImage.isMarked()) {
				return;
			}
			if (v == itemContainer) {
				// While the item is selected a tap on the cell sends no item click; the overlay
				// has its own listener and takes taps on the image area instead, which go to
				// onCopyClick.
				if (!itemInfo.selected) {
					if (itemViewListener != null) {
						itemViewListener.onItemClick(position, itemInfo);
					}
				}
			} else if (v == deleteImage) {
				if (itemViewListener != null) {
					itemViewListener.onDeleteClick(position, itemInfo);
				}
			} else if(v == overlayLayout) {
				if (itemViewListener != null) {
					itemViewListener.onCopyClick(position, itemInfo);
				}
			} else if(v == shareLayout) {
				// The analytics event is recorded even when no listener is set.
				TongJi.SensorsData.trackClick(R.string.作品集_主页面_点击作品缩略图右下角, getContext());
				if(itemViewListener != null) {
					itemViewListener.onShareClick(position, itemInfo);
				}
			}

		}
	};

	/**
	 * Registered only on itemContainer; it returns true, so the press is consumed and no click
	 * follows, even when it returns early.
	 */
	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			boolean ret = true;
			if (v == itemContainer) {
				// When the item is already selected the overlay is not rebuilt, so a repeated long
				// press does nothing.
				if (itemInfo == null || itemInfo.selected) {
					return ret;
				}
				// The title doubles as the disk-cache key; if nothing is cached under it, the
				// press does nothing and the item stays unselected.
				File imageFile = ImageLoader.getInstance().getDiskCache().get(itemInfo.title);
				if (imageFile == null) {
					return ret;
				}
				// The background is cleared before recycle() so this overlay is never left drawing
				// a bitmap that has been freed.
				if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
					overlayLayout.setBackgroundDrawable(new ColorDrawable(0));
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
				// Uses the measured size of the overlay, which matches the image area because
				// setImageSize sets the overlay's height to the image height.
				Bitmap bitmap = BitmapFactoryUtils.decodeFitBitmap(getContext(), imageFile.getAbsolutePath(), overlayLayout.getMeasuredWidth(), overlayLayout.getMeasuredHeight());
				if (bitmap != null && !bitmap.isRecycled()) {
					overlayBitmap = filter.applyFakeGlass(bitmap, 0x0D000000);
				}
				// The item is marked selected even when decoding fails; in that case the overlay
				// is shown with a transparent background and onItemLongPress is not called.
				itemInfo.selected = true;
				overlayLayout.setVisibility(View.VISIBLE);
				if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
					overlayLayout.setBackgroundDrawable(new BitmapDrawable(overlayBitmap));
					if (itemViewListener != null) {
						itemViewListener.onItemLongPress(position, itemInfo);
					}
				} else {
					overlayLayout.setBackgroundDrawable(new ColorDrawable(0));
				}
			} else {
				ret = false;
			}
			return ret;
		}
	};

	/**
	 * Called by every constructor, so all view fields except viewCountView are set once
	 * construction ends; nested blocks follow the view tree, and the params locals are reused for
	 * each child.
	 */
	public void initViews() {
		FrameLayout.LayoutParams fl;
		LinearLayout.LayoutParams ll_wff;
		LinearLayout.LayoutParams ll;
		RelativeLayout.LayoutParams rl;
		RelativeLayout.LayoutParams rlBottom;
		// The outer container gets a fixed height of 694 dp whatever the image size is.
		fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(694));
		fl.gravity = Gravity.TOP | Gravity.LEFT;
		itemContainer = new LinearLayout(getContext());
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setOnLongClickListener(longClickListener);
		itemContainer.setOnClickListener(clickListener);
		addView(itemContainer, fl);
		{
			ll_wff = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			imageContainer = new FrameLayout(getContext());
			itemContainer.addView(imageContainer, ll_wff);
			{
				fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				fl.gravity = Gravity.TOP | Gravity.LEFT;
				itemImage = new MyCustomImageView(getContext());
				itemImage.setScaleType(ScaleType.CENTER_CROP);
				imageContainer.addView(itemImage, ll_wff);
				//加锁的图标
				fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				fl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				itemLock = new ImageView(getContext());
				itemLock.setImageResource(R.drawable.portfolio_page_lock);
				itemLock.setScaleType(ScaleType.CENTER_CROP);
				imageContainer.addView(itemLock, fl);
				fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				overlayLayout = new RelativeLayout(getContext());
				// Starts INVISIBLE, so it takes up layout space but ignores touches until a long
				// press or refreshOverlay shows it.
				overlayLayout.setVisibility(View.INVISIBLE);
				overlayLayout.setOnClickListener(clickListener);
				imageContainer.addView(overlayLayout, fl);
				{
					rlBottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rlBottom.addRule(RelativeLayout.CENTER_VERTICAL);
					tipLayout = new LinearLayout(getContext());
					overlayLayout.addView(tipLayout, rlBottom);
					{
						ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// A weight of 1 makes the delete button fill the width of tipLayout, which
						// keeps the icon centred across the overlay.
						ll.weight = 1;
						deleteImage = new ImageView(getContext());
						deleteImage.setScaleType(ScaleType.CENTER_INSIDE);
						deleteImage.setImageResource(R.drawable.draft_del);
						deleteImage.setOnClickListener(clickListener);
						tipLayout.addView(deleteImage, ll);
					}
					rlBottom = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rlBottom.addRule(RelativeLayout.CENTER_IN_PARENT);
					tipView = new TextView(getContext());
					tipView.setBackgroundResource(R.drawable.long_press_tip_bg);
					tipView.setText("长按可删除或复制");
					tipView.setGravity(Gravity.CENTER);
					tipView.setTextColor(0xffffffff);
					// Starts GONE, and nothing in this class makes it visible.
					tipView.setVisibility(View.GONE);
					overlayLayout.addView(tipView, rlBottom);
				}
			}
			ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemImgLine = new ImageView(getContext());
			itemImgLine.setScaleType(ScaleType.FIT_XY);
			itemImgLine.setImageResource(R.drawable.pageline);
			itemContainer.addView(itemImgLine, ll);
			{
				ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				LinearLayout infoLayout = new LinearLayout(getContext());
				infoLayout.setOrientation(LinearLayout.VERTICAL);
				itemContainer.addView(infoLayout, ll);
				{
					// 标签
					ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					ll.topMargin = Utils.dpToPx(8);
					ll.leftMargin = Utils.dpToPx(10);
					ll.rightMargin = Utils.dpToPx(10);
					RelativeLayout rlTop = new RelativeLayout(getContext());
					infoLayout.addView(rlTop, ll);
					{
						rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						titleView = new TextView(getContext());
						// Shown only until bindItem replaces it with itemInfo.subtitle.
						titleView.setText("时尚女装流行搭配");
						titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						titleView.setMaxLines(2);
						titleView.setTextColor(0xCC000000);
						// The alpha combines with the translucent text colour, so the text ends up
						// lighter than either value alone would make it.
						titleView.setAlpha(0.8f);
						rlTop.addView(titleView, rl);
					}
				}
				// 时间
				ll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				ll.leftMargin = Utils.dpToPx(10);
				ll.rightMargin = Utils.dpToPx(10);
				RelativeLayout rlDate = new RelativeLayout(getContext());
				infoLayout.addView(rlDate, ll);
				{
					//时间
					rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					dateView = new TextView(getContext());
					// Replaced in bindItem by the formatted date, or by an empty string.
					dateView.setText("2013年02月11日");
					dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					dateView.setLines(1);
					dateView.setTextColor(0x80000000);
					dateView.setAlpha(0.4f);
					rlDate.addView(dateView, rl);
					// 分享
					rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// Right-aligned in the date row, so the share icon stays at the trailing edge
					// of the date text's row.
					rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					shareLayout = new RelativeLayout(getContext());
					shareLayout.setOnClickListener(clickListener);
					rlDate.addView(shareLayout, rl);
					{
						rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						rl.topMargin = Utils.dpToPx(4.0f);
						ImageView shareImg = new ImageView(getContext());
						shareImg.setImageResource(R.drawable.share_more);
						shareImg.setScaleType(ScaleType.CENTER_CROP);
						shareLayout.addView(shareImg, rl);
					}
				}
			}
		}
	}

	/**
	 * The image gets both dimensions, but the overlay gets only the height, since its width is
	 * already MATCH_PARENT within the image container.
	 */
	public void setImageSize(int width, int height) {
		if (null != itemImage) {
			FrameLayout.LayoutParams flItemImgLayoutParams = (FrameLayout.LayoutParams) itemImage.getLayoutParams();
			flItemImgLayoutParams.width = width;
			flItemImgLayoutParams.height = height;
			itemImage.setLayoutParams(flItemImgLayoutParams);
		}

		if (null != overlayLayout) {
			FrameLayout.LayoutParams flItemOverLayLayoutParams = (FrameLayout.LayoutParams) overlayLayout.getLayoutParams();
			flItemOverLayLayoutParams.height = height;
			overlayLayout.setLayoutParams(flItemOverLayLayoutParams);
		}
	}

	/**
	 * A null bitmap hides the whole cell with INVISIBLE, which keeps its slot in the grid; a
	 * non-null bitmap makes it visible again.
	 */
	public void setItemImageBitmap(Bitmap bitmap) {
		if (null == bitmap) {
			itemImage.setImageBitmap((Bitmap) null);
			itemContainer.setVisibility(View.INVISIBLE);
		} else {
			itemContainer.setVisibility(View.VISIBLE);
			itemImage.setImageBitmap(bitmap);
		}
		// Shows the shared overlay again on a cell whose item is still selected, after bindItem
		// has hidden it.
		if(itemInfo != null && itemInfo.selected && overlayBitmap != null && !overlayBitmap.isRecycled()){
			overlayLayout.setVisibility(View.VISIBLE);
			overlayLayout.setBackgroundDrawable(new BitmapDrawable(overlayBitmap));
		}
	}

	/**
	 * Same check as in setItemImageBitmap, without touching the image; it does nothing if the item
	 * is not selected or the shared bitmap is gone.
	 */
	public void refreshOverlay(){
		if(itemInfo != null && itemInfo.selected && overlayBitmap != null && !overlayBitmap.isRecycled()){
			overlayLayout.setVisibility(View.VISIBLE);
			overlayLayout.setBackgroundDrawable(new BitmapDrawable(overlayBitmap));
		}
	}

	public ImageView getItemImgLine(){
		return itemImgLine;
	}

	public ImageView getItemLock(){
		return itemLock;
	}
	/**
	 * Clears and hides the overlay but leaves itemInfo.selected as it is, so callers use
	 * refreshOverlay or setItemImageBitmap to show it again for selected items.
	 */
	public void bindItem(ItemInfo itemInfo, int position) {
		this.itemInfo = itemInfo;
		this.position = position;
		if (overlayLayout != null) {
			overlayLayout.setBackgroundDrawable(new ColorDrawable(0));
			overlayLayout.setVisibility(View.INVISIBLE);
		}

		if (null != titleView) {
			// A null subtitle is shown as empty text.
			titleView.setText(itemInfo.subtitle == null ? "" : itemInfo.subtitle);
		}
		if(dateView != null){
			String dateFormat = "yyyy年MM月dd日";
			String dateValue = "";
			if (itemInfo.linkUrl != null) {
				// linkUrl is read as a count of seconds and multiplied by 1000 to get the
				// milliseconds Date expects; text that is not a number makes Long.parseLong throw
				// NumberFormatException out of bindItem.
				Date date = new Date(Long.parseLong(itemInfo.linkUrl)*1000l);
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				dateValue = sdf.format(date);
			}
			dateView.setText(dateValue);
		}
		if(viewCountView != null){
			if(itemInfo.badgeCount == null){
				viewCountView.setText("0 浏览");
			}else{
				viewCountView.setText(itemInfo.badgeCount + " 浏览");

			}
		}

		// INVISIBLE keeps the badge's space in the layout for items that are not hidden.
		if(itemInfo.hidden){
			itemLock.setVisibility(VISIBLE);
		}else {
			itemLock.setVisibility(INVISIBLE);
		}
	}



	public ItemInfo getmItemInfo() {
		return itemInfo;
	}

	/**
	 * Because overlayBitmap is static, this frees the overlay for every cell while clearing only
	 * this cell's background; it also removes the listener, so later clicks and presses are no
	 * longer reported.
	 */
	public void recycle() {
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayLayout.setBackgroundDrawable(new ColorDrawable(0));
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		itemViewListener = null;
	}

	/**
	 * Does nothing until an item is bound; a selected item keeps its overlay visible, and the
	 * shared bitmap is freed only when recycleOverlay is true.
	 */
	public void resetOverlay(boolean recycleOverlay) {
		if (itemInfo != null) {
			if (!itemInfo.selected) {
				if (overlayLayout != null) {
					overlayLayout.setBackgroundDrawable(new ColorDrawable(0));
					overlayLayout.setVisibility(View.INVISIBLE);
				}
			}
			if (recycleOverlay && overlayBitmap != null && !overlayBitmap.isRecycled()) {
				overlayBitmap.recycle();
				overlayBitmap = null;
			}
		}
	}

	/*
	 * PortfolioGridItemView has a listener to listen item event
	 */
	public interface ItemViewListener {

		/*
		 * handles item click event
		 */
		public void onItemClick(int position, ItemInfo itemInfo);

		/*
		 * handles item long click event
		 */
		public void onItemLongPress(int position, ItemInfo itemInfo);

		/*
		 * handles delete click event
		 */
		public void onDeleteClick(int position, ItemInfo itemInfo);

		public void onCopyClick(int position, ItemInfo itemInfo);

		public void onShareClick(int position, ItemInfo itemInfo);
	}

	private ItemViewListener itemViewListener;

	public ItemViewListener getItemViewListener() {
		return itemViewListener;
	}

	public void setItemViewListener(ItemViewListener itemViewListener) {
		this.itemViewListener = itemViewListener;
	}

	/**
	 * Holds two values for the grid: the marked flag that gates all clicks in clickListener, and
	 * an image path that this file only stores.
	 */
	class MyCustomImageView extends ImageViewX {
		public MyCustomImageView(Context context) {
			super(context);
		}

		private boolean marked = false;

		public void setMarked(boolean marked) {
			this.marked = marked;
		}

		public boolean isMarked() {
			return this.marked;
		}

		private String imagePath;

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}

}
