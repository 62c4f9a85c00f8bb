/*
 * Shows one image full-size with a choose button in the bottom-right corner, for a picker that
 * pages through images. bindImage attaches an ImageStore.ImageInfo and a Listener, frees the
 * previous bitmap, loads the path into an ImageBrowserView and styles the button from the static
 * PhotoPickerPage.sMode and sFunction flags. Tapping the button checks that the file still
 * decodes, flips the image's selected flag and lets the listener keep or undo the flip. A tap
 * anywhere else on the page goes back through the main activity.
 */
package cn.garmevio.pagePhotoPicker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;

import java.io.File;

public class FrameViewPage extends FrameLayout {
	private String tag = getClass().getName();
	private Context context;

	private RelativeLayout container;
	private ImageBrowserView browserView;
	private ImageButton chooseButton;

	private FrameLayout.LayoutParams frameParams;
	private RelativeLayout.LayoutParams buttonParams;

	/**
	 * Image currently shown, set by bindImage; the choose button flips its selected flag.
	 */
	private ImageStore.ImageInfo imageInfo;

	/**
	 * Called after the selected flag has already been flipped; returning false makes the page flip
	 * it back, so the listener can veto a choice.
	 */
	interface Listener {
		public boolean onImageChosen(ImageStore.ImageInfo img);
	}

	private Listener listener;

	public FrameViewPage(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public void bindImage(ImageStore.ImageInfo img, Listener l) {
		this.imageInfo = img;
		this.listener = l;
		// Frees the bitmap held for the previously bound image before the new path is loaded.
		recycleImages();

		if (browserView != null && this.imageInfo != null && this.imageInfo.path != null) {
			String path = this.imageInfo.path;
			browserView.setImage(path);
		} else if (this.imageInfo == null || this.imageInfo.path == null) {
			PLog.logVerbose(tag, "mImageInfo.image==null");
		}

		// Mode 0 swaps the default check-circle images for the right-arrow set; sFunction 0 below
		// sets the images again and takes precedence.
		if (PhotoPickerPage.sMode == 0) {
			chooseButton.setImages(R.drawable.pics_photo_choose_right, R.drawable.pics_photo_choose_right_hover);
		}

		if (PhotoPickerPage.sFunction == 0) {
			// Function 0 gives the button a fixed 70x70 real-pixel size at the same corner and
			// picks the selected or unselected images from the image's current flag.
			buttonParams = new RelativeLayout.LayoutParams(UtilsIni.getRealPixel(70), UtilsIni.getRealPixel(70));
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonParams.rightMargin = Utils.getRealPixel(16);
			buttonParams.bottomMargin = Utils.getRealPixel(22);
			chooseButton.setLayoutParams(buttonParams);

			if (imageInfo != null && imageInfo.selected) {
				chooseButton.setImages(R.drawable.pics_photo_choose_cloudalbum_sel, R.drawable.pics_photo_choose_cloudalbum_sel);
			} else {
				chooseButton.setImages(R.drawable.pics_photo_choose_cloudalbum_nonsel, R.drawable.pics_photo_choose_cloudalbum_nonsel);
			}

		}
	}

	public void recycleImages() {
		PLog.logVerbose("recycleBmb2", "recycleImageViewBmp() ");
		if (browserView != null)
			browserView.recycleImages();
	}

	private void initViews() {
		frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		container = new RelativeLayout(context);
		addView(container, frameParams);

		buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		browserView = new ImageBrowserView(context);
		container.addView(browserView, buttonParams);

		buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonParams.rightMargin = Utils.getRealPixel(16);
		buttonParams.bottomMargin = Utils.getRealPixel(22);
		chooseButton = new ImageButton(context, R.drawable.pics_photo_sel, R.drawable.pics_photo_sel_hover); // 圆圈加勾按钮
		chooseButton.setOnClickListener(clickHandler);
		container.addView(chooseButton, buttonParams);
		browserView.setOnClickListener(clickHandler);
		setOnClickListener(clickHandler);
	}

	private View.OnClickListener clickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == chooseButton) {
				// Only a file that still exists and decodes as an image can be toggled; otherwise
				// a centred short toast is shown and the flag is left alone.
				if (isValidImage(imageInfo.path)) {
					// The flag is flipped first so the listener sees the new state; with no
					// listener b stays false and the else branch undoes the flip.
					imageInfo.selected = !imageInfo.selected;
					boolean b = false;
					if (listener != null) b = listener.onImageChosen(imageInfo);
					if (b) {

						// Same 70x70 sizing as bindImage, redone so the button images follow the
						// new selected state.
						if (PhotoPickerPage.sFunction == 0) {
							buttonParams = new RelativeLayout.LayoutParams(UtilsIni.getRealPixel(70), UtilsIni.getRealPixel(70));
							buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							buttonParams.rightMargin = Utils.getRealPixel(16);
							buttonParams.bottomMargin = Utils.getRealPixel(22);
							chooseButton.setLayoutParams(buttonParams);
							if (imageInfo.selected) {
								chooseButton.setImages(R.drawable.pics_photo_choose_cloudalbum_sel, R.drawable.pics_photo_choose_cloudalbum_sel);
							} else {
								chooseButton.setImages(R.drawable.pics_photo_choose_cloudalbum_nonsel, R.drawable.pics_photo_choose_cloudalbum_nonsel);
							}

						}
					} else {
						imageInfo.selected = !imageInfo.selected;
					}
				} else {
					Toast toast = Toast.makeText(getContext(), "无效图片，图片可能已经被删除", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				// Taps on the page itself or on the browser view both land here and go back.
				MainActivity.activity.onBackPressed();
			}
		}
	};

	/**
	 * Returns true only for a non-empty path naming a non-directory, non-zero-length file whose
	 * header BitmapFactory can read.
	 */
	private boolean isValidImage(String imageFile) {
		boolean b = false;
		if (imageFile != null && !imageFile.trim().equals("")) {
			File file = new File(imageFile);
			if (!file.isDirectory() && file.exists() && file.length() != 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads the header only, so no pixel memory is allocated; BitmapFactory sets
				// outWidth and outHeight to -1 when decoding fails, which the check below relies
				// on.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageFile, options);
				if (!options.mCancel && options.outWidth != -1 && options.outHeight != -1) {
					b = true;
				}
			}
		}
		return b;
	}
}
