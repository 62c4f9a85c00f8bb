/*
 * Shows the bar of chosen images: a tip text and a "next" button with a count in a title row, and
 * a horizontally scrolling strip of thumbnails below it. chosenImages holds the choices in order,
 * and thumbItems holds their matching ThumbItem views. addImage, removeImage and removeThumbView
 * change both lists and refresh the count. addImage stops at maxNumber, and the next button
 * refuses to continue below minNumber. When the next button is clicked, the chosen paths, effType
 * and styleBean are passed to the chooseListener. syncSelection brings the bar into line with the
 * selected flags of an external array of images.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import java.util.ArrayList;

public class ImageList extends RelativeLayout {
	private String tag = getClass().getName();

	private Context context;

	private HorizontalScrollView scrollView;
	private LinearLayout thumbContainer;
	private TextView tipText;
	private ImageButton nextIcon;
	private TextView countText;
	private RelativeLayout nextButton;

	/**
	 * Chosen images in the order they were added; their paths are passed on in this order. Kept in
	 * step with thumbItems.
	 */
	private ArrayList<ImageStore.ImageInfo> chosenImages = new ArrayList<ImageStore.ImageInfo>();
	private boolean businessVideo = false;
	/**
	 * Both limits default to one image until the page sets them.
	 */
	private int maxNumber = 1;
	private int minNumber = 1;

	public void setBusinessVideo(boolean value) {
		businessVideo = value;
	}

	/**
	 * The tip wording depends on businessVideo, so setBusinessVideo must be called first for its
	 * wording to show.
	 */
	public void setChooseMaxNumber(int num) {
		maxNumber = num;
		if (businessVideo) tipText.setText("请选择" + maxNumber + "张图");
		else tipText.setText("最多" + maxNumber + "张能拼哦");
	}

	public void setChooseMinNumber(int num) {
		minNumber = num;
		// Equal limits switch the tip to the exact-count wording, overwriting the text set by
		// setChooseMaxNumber, so this is called after it.
		if (maxNumber == minNumber) {
			tipText.setText("请选择" + maxNumber + "张图");
		}
	}

	public void setOnChooseListener(PhotoPickerPage.OnChooseImageListener l) {
		this.chooseListener = l;
	}

	public void setStyleBean(StyleBean bean) {
		this.styleBean = bean;
	}

	public void setEffType(String type) {
		this.effType = type;
	}

	private PhotoPickerPage.OnChooseImageListener chooseListener;
	private StyleBean styleBean = null;
	private String effType;

	public ImageList(Context context) {
		super(context);
		this.context = context;
		setupViews(context);
	}

	private void setupViews(Context context) {
		setBackgroundColor(0xff6a6f6a);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout titlebar = new RelativeLayout(context);
		addView(titlebar, layoutParams1);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Id 2 is the anchor for the scroll view's BELOW rule further down.
		titlebar.setId(2);

		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams2.topMargin = Utils.getRealPixel(22);
		layoutParams2.leftMargin = Utils.getRealPixel(20);
		tipText = new TextView(context);
		if (businessVideo) tipText.setText("请选择" + maxNumber + "张图");
		else tipText.setText("最多" + maxNumber + "张能拼哦");
		tipText.setTextColor(0xffffffff);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titlebar.addView(tipText, layoutParams2);

		RelativeLayout.LayoutParams layoutParamsbtn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRealPixel(60));
		layoutParamsbtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParamsbtn.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParamsbtn.topMargin = Utils.getRealPixel(22);
		layoutParamsbtn.rightMargin = UtilsIni.getRealPixel(20);
		nextButton = new RelativeLayout(context);
		nextButton.setOnClickListener(clickHandler);
		titlebar.addView(nextButton, layoutParamsbtn);

		float poco_screen_width = ShareData.screenWidth;
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
		nextIcon = new ImageButton(context, R.drawable.pics_next, R.drawable.pics_next_hover);
		nextButton.addView(nextIcon, layoutParams3);

		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
		// A screen width of exactly 420 gets slightly smaller margins here and in updateCountView.
		if (poco_screen_width == 420) layoutParams4.rightMargin = Utils.getRealPixel(60);
		else layoutParams4.rightMargin = Utils.getRealPixel(65);
		TextView nexttxt = new TextView(context);
		nexttxt.setId(201);
		nexttxt.setText("下一步");
		nexttxt.setTextColor(0xffffffff);
		nexttxt.setTextSize(13f);
		nexttxt.setGravity(Gravity.CENTER);
		nextButton.addView(nexttxt, layoutParams4);

		RelativeLayout.LayoutParams countLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if (poco_screen_width == 420) countLayoutParams.rightMargin = Utils.getRealPixel(20);
		else countLayoutParams.rightMargin = Utils.getRealPixel(23);
		countText = new TextView(context);
		countText.setText("0");
		countText.setTextColor(0xff8eb89a);
		countText.setTextSize(13f);
		countText.setGravity(Gravity.CENTER);
		countText.setLayoutParams(countLayoutParams);
		nextButton.addView(countText);
		nextButton.setOnClickListener(clickHandler);

		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Places the thumbnail strip under the title row, which has id 2.
		layoutParams5.addRule(RelativeLayout.BELOW, 2);
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		addView(scrollView, layoutParams5);
		scrollView.setId(1);

		// The strip is 130 real pixels high.
		RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilsIni.getRealPixel(130));
		thumbContainer = new LinearLayout(context);
		thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
		scrollView.addView(thumbContainer, layoutParams6);
	}

	public void notifyChosen(String[] images) {
		if (chooseListener != null) chooseListener.onChoose(effType, images, styleBean);
	}

	private View.OnClickListener clickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == nextButton) {
				// The click is tracked before the count check, so refused clicks are recorded as
				// well.
				TongJi.SensorsData.trackClick(R.string.选图页_主页面_下一步, context);
				String[] images = new String[chosenImages.size()];
				for (int i = 0; i < images.length; i++) {
					images[i] = chosenImages.get(i).path;
				}
				// For example, with minNumber 3 and two chosen images, a toast is shown and the
				// listener is not called.
				if (images.length < minNumber) {
					Toast.makeText(getContext(), "至少选择" + minNumber + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					notifyChosen(images);
				}
			}
		}
	};

	/**
	 * ThumbItem views, kept in step with chosenImages; items are matched to images by reference.
	 */
	private ArrayList<ThumbItem> thumbItems = new ArrayList<ThumbItem>();

	public void addImage(final ImageStore.ImageInfo img) {
		if (img != null) {
			// At the limit the image is neither added nor given a thumbnail, and a toast reports
			// the limit.
			if (chosenImages.size() < maxNumber) {
				chosenImages.add(img);
			} else {
				Toast.makeText(context, "当前已选择了" + maxNumber + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			ThumbItem item = new ThumbItem(getContext());
			thumbContainer.addView(item, layoutParams);
			thumbItems.add(item);

			item.setImage(img);
			item.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TongJi.SensorsData.trackClick(R.string.选图页_主页面_删除选中图片, context);
					// The delete button removes this exact image, which also clears its selected
					// flag.
					removeImage(img);

				}
			});
			Handler handler = new Handler();
			// Delayed by 20 ms so the new thumbnail is laid out before the widths are read; the
			// strip then scrolls to its right end, e.g. content 900 px and viewport 720 px scroll
			// to x = 180.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (thumbContainer.getWidth() >= scrollView.getWidth()) {
						scrollView.smoothScrollTo(thumbContainer.getWidth() - scrollView.getWidth(), 0);
					}
				}
			}, 20);
			// The count comes from thumbItems, which also changes when thumbnails are removed.
			updateCountView(countText, thumbItems.size());
		}
	}

	/**
	 * Font size and right margin change with the number of digits so the count stays in place: 13f
	 * below 100 and 10f from 100 upward; on screens other than width 420, margins are 23, 17 or 13
	 * real pixels for one, two or three or more digits, e.g. 12 images gives 17.
	 */
	private void updateCountView(TextView countText, int size) {
		float poco_screen_width = ShareData.screenWidth;
		RelativeLayout.LayoutParams countLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		countLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		if (size >= 100) {
			countText.setTextSize(10f);
		} else {
			countText.setTextSize(13f);
		}
		countText.setText("" + size);
		if (poco_screen_width == 420) {
			countLayoutParams.rightMargin = Utils.getRealPixel(20);
			if (size >= 10) {
				countLayoutParams.rightMargin = Utils.getRealPixel(15);
			}
			if (size >= 100) {
				countLayoutParams.rightMargin = Utils.getRealPixel(12);
			}
		} else {
			countLayoutParams.rightMargin = Utils.getRealPixel(23);
			if (size >= 10) {
				countLayoutParams.rightMargin = Utils.getRealPixel(17);
			}
			if (size >= 100) {
				countLayoutParams.rightMargin = Utils.getRealPixel(13);
			}

		}
		countText.setLayoutParams(countLayoutParams);
	}

	private void removeImage(ImageStore.ImageInfo img) {
		if (img != null) {
			// The selected flag is cleared even if the image was not in the list, so pages showing
			// this image see it as unchosen.
			img.selected = false;
		}
		if (chosenImages.contains(img)) {
			chosenImages.remove(img);
		} else {
			PLog.logVerbose(tag, "!mChoosedImages.contains(img)");
		}
		removeThumbView(img);
	}

	public void removeThumbView(ImageStore.ImageInfo img) {
		int count = thumbItems.size();
		for (int i = 0; i < count; i++) {
			ThumbItem item = thumbItems.get(i);
			// Matches by reference and stops at the first hit, so removing from the list inside
			// the loop is not iterated past.
			if (item.getImage() == img) {
				thumbContainer.removeView(item);
				thumbItems.remove(item);
				item.release();
				break;
			}
		}
		// The count is refreshed even when no thumbnail matched.
		updateCountView(countText, thumbItems.size());
	}

	public void syncSelection(ImageStore.ImageInfo[] imgs) {
		// Adds images that are flagged selected but missing from the bar, and removes listed ones
		// whose flag was cleared; contains uses equals, and an addition can still be refused at
		// maxNumber.
		for (int i = 0; i < imgs.length; i++) {
			ImageStore.ImageInfo img = imgs[i];
			if (!chosenImages.contains(img)) {
				if (img.selected) {
					addImage(img);
				}
			} else {
				if (!img.selected) {
					removeImage(img);
				}
			}
		}
	}

	public ImageStore.ImageInfo[] getSelImgs() {
		// Returns null rather than an empty array when nothing is chosen.
		if (chosenImages.size() > 0) {
			return chosenImages.toArray(new ImageStore.ImageInfo[chosenImages.size()]);
		} else {
			return null;
		}
	}

	public void clearList() {
		PLog.logVerbose("recycleBmb", " clearImageList() ");
		// Also drops the background colour set in setupViews.
		setBackgroundDrawable(null);
		// Each thumbnail is detached from the strip and released before both lists are cleared;
		// the images' selected flags are not touched.
		while (thumbItems.size() > 0) {
			ThumbItem item = thumbItems.get(0);
			thumbContainer.removeView(item);
			thumbItems.remove(item);
			item.release();
		}
		thumbItems.clear();
		chosenImages.clear();
	}
}
