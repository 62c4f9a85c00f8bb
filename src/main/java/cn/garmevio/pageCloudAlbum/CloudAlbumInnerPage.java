/*
 * Shows one cloud-album folder's photos and lets the user upload, download, move, delete and
 * browse them through other pages. The constructor registers transportCallback with the shared
 * TransportImgs instance, which then drives an animated tip bar (actionText) and, for some
 * statuses, a reload of page 1. Each reload goes through setUiData, and its onLoaded callback
 * calls onDataLoaded. onDataLoaded rebuilds the bottom-bar background, the empty state and the
 * more-function window, and looks up maskLayout. Select mode has no flag of its own here: onBack,
 * onCancelClick and onRestore detect it by checking whether selectedCountText contains the "已选中"
 * prefix.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.cloudAlbum.CloudAlbumConfig;
import cn.garmevio.cloudAlbum.CloudAlbumInnerLayout;
import cn.garmevio.cloudAlbum.LayoutAnimtion;
import cn.garmevio.cloudAlbum.MoreFunctionWindow;
import cn.garmevio.cloudAlbum.PullToRefreshLayout;
import cn.garmevio.cloudAlbum.TransportImgsInfo;
import cn.garmevio.cloudAlbum.ToastUtils;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.storage2.entity.PhotoInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 云相册内页
 */
public class CloudAlbumInnerPage extends CloudAlbumInnerLayout implements IPage {
	/**
	 * Taken from TransportImgs.getInstance() in the constructor, which also gives it this page's
	 * credentials.
	 */
	TransportImgs transportImgs;
	/**
	 * Registered in the constructor. onBack (when leaving) and onClose remove it and set it to
	 * null.
	 */
	private TransportImgs.Callback transportCallback = new TransportImgs.Callback() {

		@Override
		public void onStatusChanged(int status, String tip) {
			// A null tip leaves the bar, the statistics and the reload logic untouched.
			if (tip != null)
			{
				// Cancels any pending hide first, so that an earlier 3 s timer cannot hide this
				// newer tip.
				handler.removeCallbacks(hideTipTask);
				// Statuses 4096 and 1048576 get the red background; every other status gets the
				// green one.
				if(status != 4096 && status != 1048576){
                    actionText.setBackgroundColor(0xFF24C3A3);
                }else{
                    actionText.setBackgroundColor(0xFFFF6666);
                }
				actionText.setText(tip);
				// The grow animation runs only when the bar was hidden, so back-to-back tips just
				// swap the text.
				if(actionText.getVisibility() != View.VISIBLE){
					actionText.setVisibility(View.VISIBLE);
					animateScale(actionText, 1000, 0, 1, 0, View.VISIBLE);
				}
				// Picks a statistics event per status; 8449 and 2162689 share one event, and any
				// status not listed here logs nothing.
				if (status == 256) {
					TongJi.onEvent("传输列表/正在上传bar");
				} else if (status == 8449) {
					TongJi.onEvent("传输列表/等待传输bar");
				} else if (status == 2162689) {
					TongJi.onEvent("传输列表/等待传输bar");
				} else if (status == 2048 || status == 4096 || status == 524288 || status == 1048576) {
					TongJi.onEvent("传输列表/传输失败bar");
				}

				// The Boolean tag is read by onFolderClick as isTransporting. For example, status
				// 8450 stores true and 2162690 stores false.
				if(status == 256 || status == 512 || status == 1024 || status == 2048
						|| status == 4096 || status == 8450 || status == 8449) {
					actionText.setTag(true);
				}else{
					actionText.setTag(false);
				}
				
				if(status == 1024 || status == 8450){
					// Stores the current Unix time in seconds: a millisecond clock of
					// 1700000000123 divided by 1000 gives "1700000000".
					MoreFunctionWindow.folderInfo.mUpdateTime = String.valueOf(new Date().getTime() / 1000);// 更改更新时间
					MoreFunctionWindow.formatDates();
				}
				// These four statuses end the tip, and hideTipTask collapses the bar 3 s later.
				if(status == 8450 || status == 2162690 || status == 4096 || status == 1048576){
					handler.postDelayed(hideTipTask, 3000);
					if(status == 2162690){
						Toast.makeText(getContext(), "下载成功", Toast.LENGTH_LONG).show();
					}
				}
				
				// Reloads the folder from its first page 3 s after statuses 1024 or 8450.
				if(status == 1024 || status == 8450){
					showLoadingDialog("正在加载...").show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Resetting pageNumber makes setUiData fetch from the start rather
							// than append the next page.
							pageNumber = 1;
							setUiData(new setUIDateCallBack() {
								@Override
								public void onLoaded() {
									onDataLoaded();
									photoAdapter.notifyDataSetChanged();
									loadingDialog.dismiss();
								}

								@Override
								public void onNoMoreData() {
									loadingDialog.dismiss();
								}

								@Override
								public void onFailed() {
									loadingDialog.dismiss();
								}
							});
						}
					}, 3 * 1000);
					loadingDialog.dismiss();
				}
			}
		}
		
	};
	/**
	 * Collapses the tip bar from full height to zero and sets it GONE when the animation ends.
	 */
	Runnable hideTipTask = new Runnable(){
		@Override
		public void run() {
			animateScale(actionText, 1000, 1, 0, 0, View.GONE);
		}
	};
	
	/**
	 * Scales the view only vertically (the x factor stays 1) around a pivot at pivotY times the
	 * view's own height. When the animation ends, the view gets endState as its visibility. For
	 * example, fromY 0, toY 1 and pivotY 0 grow the bar downward from its top edge, and
	 * setFillAfter keeps the final scale.
	 */
	final void animateScale(final View target, int duration, float fromY, float toY, float pivotY, int endState){
		final int state = endState;
		ScaleAnimation scale = new ScaleAnimation(1, 1, fromY, toY, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, pivotY);
		scale.setDuration(duration);
		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				target.setVisibility(state);
			}
		});
		scale.setFillAfter(true);
		target.startAnimation(scale);
	}
	
	/**
	 * Stays null until onDataLoaded runs, which is why onBackClick checks it for null.
	 */
	RelativeLayout maskLayout;
	
	/**
	 * Each instance adds its own callback to the shared transport object, using the token and user
	 * id read from Configure at construction time.
	 */
	public CloudAlbumInnerPage(Context context) {
		super(context);
		accessToken = Configure.getAccessToken();
		userId = Configure.getUserId();
		transportImgs = TransportImgs.getInstance();
		transportImgs.setAuth(userId, accessToken);
		transportImgs.addCallback(transportCallback);
	}
	
	/**
	 * Opens a picker limited to 20 images. The picker's result becomes upload jobs for this
	 * folder.
	 */
	private void openPhotoPicker() {
		showLoadingDialog("正在加载...").dismiss();
		final PhotoPickerPage photoPickerPage = new PhotoPickerPage(getContext());
		photoPickerPage.setOnChooseCloudAlbumListener(new PhotoPickerPage.OnChooseImageListener() {

			@Override
			public void onChoose(String source, String[] uris, StyleBean styleBean) {
				if (uris != null) {
					MainActivity.instance.closePage(photoPickerPage);

					List<TransportImgsInfo> transportList = new ArrayList<>();
					// Maps each returned path back to an ImageStore entry; the break keeps only
					// the first entry whose path matches. A path with no matching entry is
					// dropped, and the results keep the order of uris.
					ArrayList<ImageStore.ImageInfo> imgList = ImageStore.getImages(getContext());
					ArrayList<ImageStore.ImageInfo> selectedList = new ArrayList<>();
					if (uris != null && imgList != null) {
						for (int i = 0; uris != null && i < uris.length; i++) {
							for (int j = 0; j < imgList.size(); j++) {
								if (TextUtils.equals(imgList.get(j).path, uris[i])) {
									selectedList.add(imgList.get(j));
									break;
								}
							}
						}
					}
					// Each job starts with state, retry count, error code and progress at zero.
					// Both path and imageUrl hold the local file path, and title and remark carry
					// the folder name and id.
					for (int i = 0; uris != null && i < selectedList.size(); i++) {
						TransportImgsInfo info = new TransportImgsInfo();
						info.state = 0;
						info.retryCount = 0;
						info.errorCode = 0;
                        info.progress = 0;
						info.path = selectedList.get(i).path;
						info.imageUrl = selectedList.get(i).path;
						info.size = selectedList.get(i).size;
						info.title = folder.mFolderName;
						info.remark = folder.mFolderId;
						transportList.add(info);
					}
					transportImgs.uploadImgs(getContext(), accessToken, userId, transportList);
				}
			}
		});
		photoPickerPage.setFunction(0);
		photoPickerPage.setTitleTip("将照片添加到\"" + folder.mFolderName + "\"");
		photoPickerPage.setChooseMaxNumber(20);
		photoPickerPage.init();
		MainActivity.instance.openPage(photoPickerPage);
		loadingDialog.dismiss();
	}

	/**
	 * With nothing selected, the counter text uses alpha 0x33 (51 of 255) and the share and
	 * download buttons switch to their other resources. With one or more selected, the text is
	 * opaque white.
	 */
	@Override
	protected void onSelectedCountChanged(int count) {
		if (count > 0) {
			shareButton.setBackgroundResource(2130837918);
			downloadButton.setBackgroundResource(2130837926);
			selectCountView.setTextColor(0xFFFFFFFF);
		} else {
			shareButton.setBackgroundResource(2130837919);
			downloadButton.setBackgroundResource(2130837927);
			selectCountView.setTextColor(0x33FFFFFF);
		}
	}

	@Override
	protected void onKeyChanged(String key) {
		TongJi.onEvent(key);
	}

	/**
	 * Passes the background, folder id, tapped photo and the page map to a new big-photo page.
	 */
	@Override
	protected void onPhotoChecked(String id, PhotoInfo photoInfo, Map<String, List<PhotoInfo>> pageMap) {
		CloudAlbumBigPhotoPage cloudAlbumBigPhotoPage = new CloudAlbumBigPhotoPage(getContext());
		cloudAlbumBigPhotoPage.setPhotoData(backgroundImage, folder.mFolderId, photoInfo, pageMap);
		MainActivity.instance.openPage(cloudAlbumBigPhotoPage);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Builds save-to-local jobs from cloud photos, then clears the checked keys and navigates
	 * back. A null list produces no jobs.
	 */
	@Override
	protected void downloadPhotos(List<PhotoInfo> photos) {
		TongJi.onEvent("照片详情/保存到本地");
		List<TransportImgsInfo> transportList = new ArrayList<>();
		for (int i = 0; photos != null && i < photos.size(); i++) {
			TransportImgsInfo info = new TransportImgsInfo();
			info.state = 0;
			info.retryCount = 0;
			info.errorCode = 0;
            info.progress = 0;
			info.path = photos.get(i).mSourcePhotoUrl;
			// The preview URL is the photo URL with "_s260" appended, while path keeps the source
			// URL.
			info.imageUrl = photos.get(i).mPhotoUrl+ "_s260";
			long size = 0;
			// mPhotoSize arrives as a string; a value such as "12kb" (or any other unparsable
			// text) leaves the size at 0.
			try {
				size = Long.parseLong(photos.get(i).mPhotoSize);
			} catch (NumberFormatException e) {
			}
			info.size = size;
			info.title = "手机相册";
			transportList.add(info);
			Log.i("albumImage", " albumImage mSourcePhotoUrl = " + photos.get(i).mSourcePhotoUrl);
			Log.i("albumImage", " albumImage mBigPhotoUrl    = " + photos.get(i).mBigPhotoUrl);
			Log.i("albumImage", " albumImage mPhotoUrl       = " + photos.get(i).mPhotoUrl);
		}

		transportImgs.saveToLocal(getContext(), transportList);
		checkedKeys.removeAll(selectedKeys);
		MainActivity.instance.onBackPressed();
	}

	/**
	 * In select mode, back is consumed (the method returns true): the bars are hidden, and 200 ms
	 * later the browse views return and every photo is unchecked. Outside select mode, the
	 * transport callback is detached and false is returned so the page can close.
	 */
	@Override
	public boolean onBack() {
		if(selectedCountText.getText().toString().contains("已选中")){
			// After this assignment, checkedKeys and selectedKeys refer to the same collection.
			checkedKeys = selectedKeys;
			loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968598));
			bottomBarLayout.setAnimation(LayoutAnimtion.createHideAnimation());
			loadingLayout.setVisibility(View.GONE);
			titleBar.setVisibility(View.GONE);
			maskLayout.setVisibility(View.GONE);
			// The 200 ms delay lets the exit animation play before the views are swapped.
			new Handler().postDelayed(new Runnable(){
			    @Override
			    public void run() {
			    	uploadButton.setVisibility(View.GONE);
					bottomBarLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					refreshButton.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.VISIBLE);
					selectedCountText.setText(folder.mFolderName);
					loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
					loadingLayout.setVisibility(View.VISIBLE);
					selectMode = false;
					PullToRefreshLayout.setCanPullDown(true);
					if(checkedKeys != null && selectedKeys != null){
						checkedKeys.removeAll(selectedKeys);
					}
					// Clears every photo's mChecked flag so the adapter redraws with no marks.
					for(int i = 0; i < photoList.size(); i++){
						photoList.get(i).mChecked = false;
					}
					photoAdapter.notifyDataSetChanged();
			    }
			}, 200);
			return true;
		}else{
			transportImgs.removeCallback(transportCallback);
			transportCallback = null;
			return false;
		}
	}
	
	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onPause() {
		return false;
	}

	@Override
	public boolean onStop() {
		return false;
	}

	/**
	 * Runs when this page comes back to the front. Exactly one branch applies: select mode with
	 * needReload set; photoDeleted set by the big-photo page; allSelected set; or none of them.
	 * Each of the first three reloads page 1 and returns true. The first and third also show a
	 * non-cancelable tip dialog that closes itself after 3 s.
	 */
	@Override
	public boolean onRestore() {
		boolean flag = false;
		titleBar.setVisibility(View.GONE);
		showLoadingDialog("正在加载...").show();
		// Both conditions are required; if needReload is false, select mode alone falls through to
		// the other branches.
		if(selectedCountText.getText().toString().contains("已选中") && needReload){
			pageNumber = 1;
			loadingDialog.dismiss();
			needReload = false;
			uploadButton.setVisibility(View.GONE);
			bottomBarLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			selectedCountText.setText(folder.mFolderName);
			selectMode = false;
			// Leaves select mode at once, without the 200 ms animation that onBack uses.
			checkedKeys.removeAll(selectedKeys);
			PullToRefreshLayout.setCanPullDown(true);
			for(int i = 0; i < photoList.size(); i++){
				photoList.get(i).mChecked = false;
			}
			setUiData(new setUIDateCallBack() {
				@Override
				public void onLoaded() {
					photoAdapter.notifyDataSetChanged();
					onDataLoaded();
					loadingDialog.dismiss();
				}

				@Override
				public void onNoMoreData() {
					loadingDialog.dismiss();
				}

				@Override
				public void onFailed() {
					loadingDialog.dismiss();
				}
			});
			flag = true;
			final Dialog dialog = new Dialog(getContext(), CloudAlbumConfig.dialogTheme);
			dialog.setContentView(CloudAlbumConfig.tipDialogLayout);
			dialog.show();
			dialog.setCancelable(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 3 * 1000);
			loadingDialog.dismiss();
		}else if(CloudAlbumBigPhotoPage.photoDeleted){
			pageNumber = 1;
			flag = true;
			setUiData(new setUIDateCallBack() {
				@Override
				public void onLoaded() {
					photoAdapter.notifyDataSetChanged();
					onDataLoaded();
					CloudAlbumBigPhotoPage.photoDeleted = false;
					PullToRefreshLayout.setCanPullDown(true);
					loadingDialog.dismiss();
				}

				@Override
				public void onNoMoreData() {
					loadingDialog.dismiss();
				}

				@Override
				public void onFailed() {
					loadingDialog.dismiss();
				}
			});
			loadingDialog.dismiss();
		}else if(allSelected){
			pageNumber = 1;
			flag = true;
			allSelected = false;
			setUiData(new setUIDateCallBack() {
				@Override
				public void onLoaded() {
					photoAdapter.notifyDataSetChanged();
					onDataLoaded();
					CloudAlbumBigPhotoPage.photoDeleted = false;
					PullToRefreshLayout.setCanPullDown(true);
					loadingDialog.dismiss();
				}

				@Override
				public void onNoMoreData() {
					loadingDialog.dismiss();
				}

				@Override
				public void onFailed() {
					loadingDialog.dismiss();
				}
			});
			
			final Dialog dialog = new Dialog(getContext(), CloudAlbumConfig.dialogTheme);
			dialog.setContentView(CloudAlbumConfig.tipDialogLayout);
			dialog.show();
			dialog.setCancelable(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 3 * 1000);
			loadingDialog.dismiss();
		}else {
			loadingDialog.dismiss();
			PullToRefreshLayout.setCanPullDown(true);
			flag = false;
		}
		return flag;
	}
	


	/**
	 * Resumes the image loader that onClose pauses.
	 */
	@Override
	public boolean onResume() {
		if(imageLoader != null){
			imageLoader.resume();
		}
		return false;
	}

	/**
	 * Plays the exit animation and frees the bitmaps this page created or received. It also clears
	 * the loader's memory cache and detaches the transport callback.
	 */
	@Override
	public void onClose() {
		LayoutAnimtion.playExit(getContext(), this);
		if(this.defaultBackground != null){
			BitmapDrawable bd = (BitmapDrawable) this.defaultBackground;
			if(bd != null){
				Bitmap bmp = bd.getBitmap();
				if(bmp != null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
			this.setBackgroundDrawable(null);
		}
		loadingDialog.dismiss();
		if(imageLoader != null){
			imageLoader.pause();
			imageLoader.clearMemoryCache();
			System.gc();
		}
		if(transportImgs != null && transportCallback != null){
			transportImgs.removeCallback(transportCallback);
		}
		transportCallback = null;
		// The bottom bar's background is detached before blurBackground's bitmap is recycled, so
		// the view no longer draws it.
		bottomBarLayout.setBackgroundDrawable(null);
		if(blurBackground != null){
			Bitmap bmp = blurBackground.getBitmap();
			if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
			}
		}
		blurBackground = null;
	}

	@Override
	public void onStart() {
	}

	@Override
	public boolean onDestroy() {
		return false;
	}

	/**
	 * Rebuilt on every onDataLoaded and recycled in onClose.
	 */
	private BitmapDrawable blurBackground = null;
	@Override
	protected void onDataLoaded() {
		if(this.backgroundImage != null){
			// 取背景图底部一条作为底栏背景，并加一层暗色
			Bitmap srcBmp = ((BitmapDrawable) this.backgroundImage).getBitmap();
			int width = srcBmp.getWidth();
			// The strip is the full width and 50 px high. For a 1080×1920 background it covers
			// rows 1870 to 1919, so the source must be at least 50 px tall.
			int height = 50;
			Bitmap cutoutBmp = Bitmap.createBitmap(srcBmp, 0, srcBmp.getHeight() - height, width, height);
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(cutoutBmp, 0, 0, null);
			if(cutoutBmp != null && !cutoutBmp.isRecycled()){
				cutoutBmp.recycle();
			}
			// An alpha of 33 out of 255 lays roughly 13% black over the strip.
			canvas.drawARGB(33, 0, 0, 0);
			blurBackground = new BitmapDrawable(bmp);
			bottomBarLayout.setBackgroundDrawable(blurBackground);
		}else{
			bottomBarLayout.setBackgroundColor(0xFF767E80);
		}

		// maskLayout and selectCountView are looked up here rather than in the constructor, so
		// they stay null until the first load completes.
		selectCountView = (TextView) rootView.findViewById(R.id.cloud_album_inner_selected_count);

		maskLayout = (RelativeLayout) findViewById(R.id.cloud_album_title_mask_layout);
		// An empty photo list shows the empty hint and hides the list. In the animated case with a
		// folder count of "0", the picker is also opened. Any non-empty list shows the list and
		// makes the hint text switch to multi-select.
		if (!animated && photoList.size() == 0) {
			emptyHint.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			photoListView.setVisibility(View.GONE);
			hintText.setTextColor(0x33ffffff);
			hintText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			loadingDialog.dismiss();
		} else if (!animated && folder.mPhotoCount.equals("0") && photoList.size() == 0) {
			emptyHint.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			photoListView.setVisibility(View.GONE);
			hintText.setTextColor(0x33ffffff);
			hintText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			loadingDialog.dismiss();
		} else if (animated && folder.mPhotoCount.equals("0") && photoList.size() == 0) {
			// Clearing animated means the picker opens automatically only once per page.
			animated = false;
			emptyHint.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
			photoListView.setVisibility(View.GONE);
			hintText.setTextColor(0x33ffffff);
			hintText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			openPhotoPicker();
			loadingDialog.dismiss();
		} else {
			hintText.setTextColor(0xFFFFFFFF);
			refreshLayout.setVisibility(View.VISIBLE);
			photoListView.setVisibility(View.VISIBLE);
			// Enters select mode: after a 200 ms exit animation, the upload button and bottom bar
			// appear, the browse controls are hidden and pull-down is disabled.
			hintText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TongJi.onEvent("相册内页/多选");
					loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968598));
		    		loadingLayout.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable(){
					    @Override
					    public void run() {
							checkedKeys = selectedKeys;
							PullToRefreshLayout.setCanPullDown(false);

							uploadButton.setVisibility(View.VISIBLE);
							bottomBarLayout.setVisibility(View.VISIBLE);
							bottomBarLayout.setAnimation(LayoutAnimtion.createShowAnimation());
							loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
							loadingLayout.setVisibility(View.VISIBLE);
							contentLayout.setVisibility(View.GONE);
							backButton.setVisibility(View.GONE);
							refreshButton.setVisibility(View.GONE);
							hintText.setVisibility(View.GONE);
							selectedCountText.setText("已选中0张");
							selectMode = true;
							photoAdapter.notifyDataSetChanged();
					    }
					}, 200);
				}
			});
			loadingDialog.dismiss();
		}
		loadingDialog.dismiss();
		// A new window is created on every load. Most of its callbacks just hide the title bar and
		// the mask, while onDeleted leaves the page through onLoadFailed.
		moreWindow = new MoreFunctionWindow(getContext(), folder, new MoreFunctionWindow.Callback() {
			@Override
			public void onRenamed(String newName) {
				folder.mFolderName = newName;
				selectedCountText.setText(folder.mFolderName);
				titleBar.setVisibility(View.GONE);
			}

			@Override
			public void onDismiss() {
				titleBar.setVisibility(View.GONE);
				maskLayout.setVisibility(View.GONE);
			}

			@Override
			public void onDeleted() {
				onLoadFailed();
				titleBar.setVisibility(View.GONE);
				maskLayout.setVisibility(View.GONE);
			}

			@Override
			public void logEvent(String event) {
				onKeyChanged(event);
			}

			@Override
			public void onSessionExpired() {
				selfPage.onSessionExpired();
				maskLayout.setVisibility(View.GONE);
				titleBar.setVisibility(View.GONE);
			}

			@Override
			public void onActionStart() {
				titleBar.setVisibility(View.GONE);
				maskLayout.setVisibility(View.VISIBLE);
			}
		}, accessToken, userId);
		// A touch outside the window dismisses it and hides the title bar; returning true consumes
		// that touch.
		moreWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					moreWindow.dismiss();
					titleBar.setVisibility(View.GONE);
					return true;
				}

				return false;
			}
		});
		moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleBar.setVisibility(View.GONE);
			}
		});
		transportImgs.refreshState();
	}
	
	@Override
	protected void onLoadFailed() {
		titleBar.setVisibility(View.GONE);
		maskLayout.setVisibility(View.GONE);
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void onBackClick() {
		// These views may still be null if back is pressed before the first load has finished.
		if (titleBar != null) {
			titleBar.setVisibility(View.GONE);
		}
		if (maskLayout != null) {
			maskLayout.setVisibility(View.GONE);
		}
		MainActivity.instance.onBackPressed();
	}

	@Override
	protected void onCancelClick() {
		if(selectedCountText.getText().toString().contains("已选中")){
			loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968598));
			bottomBarLayout.setAnimation(LayoutAnimtion.createHideAnimation());
			loadingLayout.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable(){
			    @Override
			    public void run() {
			    	uploadButton.setVisibility(View.GONE);
					bottomBarLayout.setVisibility(View.GONE);
					loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
					loadingLayout.setVisibility(View.VISIBLE);

					contentLayout.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					refreshButton.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.VISIBLE);

					selectedCountText.setText(folder.mFolderName);
					selectMode = false;
					if(checkedKeys != null && selectedKeys != null){
						checkedKeys.removeAll(selectedKeys);
					}
					for(int i = 0; i < photoList.size(); i++){
						photoList.get(i).mChecked = false;
					}
					photoAdapter.notifyDataSetChanged();
			    }
			}, 200);
		}
	}

	@Override
	protected void onSessionExpired() {
		ServiceUtils.handleSessionExpired();
	}

	@Override
	protected void deletePhotos() {
		TongJi.onEvent("相册内页/移动（多选）");
		CloudAlbumMovePage cloudAlbumMovePage = new CloudAlbumMovePage(getContext());
		cloudAlbumMovePage.setData(backgroundImage, folder.mFolderId, checkedKeys, false);
		MainActivity.instance.openPage(cloudAlbumMovePage);
	}

	@Override
	protected void onEmptyAreaClick() {
		TongJi.onEvent("相册内页/上传照片");
		// Clears the loader's memory cache before the picker loads its own thumbnails.
		imageLoader.clearMemoryCache();
		openPhotoPicker();
	}

	@Override
	protected void onFolderClick() {
		// If no status has set the tag yet, the transport page opens as if a transfer were
		// running.
		boolean isTransporting = true;
		if(actionText.getTag() != null && actionText.getTag() instanceof Boolean)
			isTransporting = (boolean) actionText.getTag();
		MainActivity.instance.openTransportPage(backgroundImage, isTransporting);
	}

	@Override
	protected void onSelectionChanged() {
		loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968598));
		loadingLayout.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable(){
		    @Override
		    public void run() {
				TongJi.onEvent("相册内页/长按多选");
				checkedKeys = selectedKeys;
				PullToRefreshLayout.setCanPullDown(false);

				uploadButton.setVisibility(View.VISIBLE);
				bottomBarLayout.setVisibility(View.VISIBLE);
				shareButton.setBackgroundResource(2130837918);
				downloadButton.setBackgroundResource(2130837926);
				selectCountView.setTextColor(0xFFFFFFFF);
				bottomBarLayout.setAnimation(LayoutAnimtion.createShowAnimation());
	
				loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
				loadingLayout.setVisibility(View.VISIBLE);

				contentLayout.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				refreshButton.setVisibility(View.GONE);
				hintText.setVisibility(View.GONE);
				selectedCountText.setText("已选中0张");
				selectMode = true;
				photoAdapter.notifyDataSetChanged();
		    }
		}, 200);
	}
	
	TextView selectCountView;
	
	/**
	 * Lets anonymous callbacks reach this page, since "this" inside them refers to the callback.
	 */
	private CloudAlbumInnerPage selfPage = this;
	
	@Override
	protected void onUploadClick() {
		maskLayout.setVisibility(View.VISIBLE);
		titleBar.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(context, CloudAlbumConfig.dialogTheme);
		dialog.setContentView(CloudAlbumConfig.confirmDialogLayout);
		TextView title = (TextView) dialog.findViewById(CloudAlbumConfig.dialogTitleId);
		title.setText("确定要删除选中图片么?");
		EditText editText = (EditText) dialog.findViewById(CloudAlbumConfig.dialogEditTextId);
		editText.setVisibility(View.GONE);
		ImageButton delete = (ImageButton) dialog.findViewById(CloudAlbumConfig.dialogClearButtonId);
		delete.setVisibility(View.GONE);
		Window mWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		lp.dimAmount = 0f;
		lp.width = wm.getDefaultDisplay().getWidth() * 70 / 100;
		mWindow.setAttributes(lp);
		dialog.setCancelable(false);
		View cancelView = dialog.findViewById(CloudAlbumConfig.dialogCancelId);
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titleBar.setVisibility(View.GONE);
				maskLayout.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
		TextView okView = (TextView) dialog.findViewById(CloudAlbumConfig.dialogOkId);
		okView.setText("删除图片");
		LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(
				wm.getDefaultDisplay().getWidth() * 70 / 200, LinearLayout.LayoutParams.MATCH_PARENT);
		okView.setLayoutParams(okParams);
		okView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Code 0 resets the selection and reloads through deletePhoto, and 205 is handled
				// as an expired session. Any other code returns to browse mode, and a null
				// response shows a network error. Every branch dismisses the dialog and hides the
				// mask and title bar.
				AlbumRequest.deletePhotos(accessToken, userId, folder.mFolderId, selectedUrls, handler,
						new RequestCallback<BaseResponseInfo>() {
							@Override
							public void onResponse(BaseResponseInfo data) {
								if (data != null) {
									if (data.mCode == 0) {
										ToastUtils.showToast(context, "删除成功");
										titleBar.setVisibility(View.GONE);
										maskLayout.setVisibility(View.GONE);
										dialog.dismiss();
										
										selectMode = false;
										checkedKeys.removeAll(selectedKeys);
										for(int i = 0; i < photoList.size(); i++){
											photoList.get(i).mChecked = false;
										}
										deletePhoto();
										PullToRefreshLayout.setCanPullDown(true);
									}else if (data.mCode == 205) {
										onSessionExpired();
										titleBar.setVisibility(View.GONE);
										maskLayout.setVisibility(View.GONE);
										dialog.dismiss();
									} else {
										ToastUtils.showToast(getContext().getApplicationContext(), "删除失败,请重新操作");
										uploadButton.setVisibility(View.GONE);
										bottomBarLayout.setVisibility(View.GONE);
										contentLayout.setVisibility(View.VISIBLE);
										backButton.setVisibility(View.VISIBLE);
										refreshButton.setVisibility(View.VISIBLE);
										hintText.setVisibility(View.VISIBLE);
										selectedCountText.setText(folder.mFolderName);
										selectMode = false;
										checkedKeys.removeAll(selectedKeys);
										photoAdapter.notifyDataSetChanged();
										
										titleBar.setVisibility(View.GONE);
										maskLayout.setVisibility(View.GONE);
										dialog.dismiss();
										PullToRefreshLayout.setCanPullDown(true);
									}
								}else {
									Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
									loadingDialog.dismiss();
									PullToRefreshLayout.setCanPullDown(true);
									titleBar.setVisibility(View.GONE);
									maskLayout.setVisibility(View.GONE);
									dialog.dismiss();
								}
							}

						});
			}
		});
		dialog.show();
	}

	@Override
	protected void reloadPhotos() {
		if(moreWindow != null){
			titleBar.setVisibility(View.VISIBLE);
			maskLayout.setVisibility(View.GONE);
			moreWindow.showAtLocation(rootView.findViewById(CloudAlbumConfig.moreAnchorId), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			moreWindow.setOutsideTouchable(true);
		}
	}

	@Override
	protected void setAnim(boolean animated) {
		if (animated) {
			LayoutAnimtion.playEnter(getContext(), rootView);
		}
	}

	/**
	 * Reloads page 1 after a successful delete, then restores the browse layout 200 ms after the
	 * bar's hide animation starts. If the load fails or returns no data, only the loading dialog
	 * is dismissed.
	 */
	protected void deletePhoto() {
		TongJi.onEvent("照片详情/删除");
		showLoadingDialog("正在加载...").show();
		pageNumber = 1;
		setUiData(new setUIDateCallBack() {
			@Override
			public void onLoaded() {
				onDataLoaded();
				loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968598));
				bottomBarLayout.setAnimation(LayoutAnimtion.createHideAnimation());
				loadingLayout.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), 2130968597));
						loadingLayout.setVisibility(View.VISIBLE);
						uploadButton.setVisibility(View.GONE);
						bottomBarLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.VISIBLE);
						refreshButton.setVisibility(View.VISIBLE);
						hintText.setVisibility(View.VISIBLE);
						selectedCountText.setText(folder.mFolderName);
						photoAdapter.notifyDataSetChanged();
					}
				}, 200);
				loadingDialog.dismiss();
			}

			@Override
			public void onNoMoreData() {
				loadingDialog.dismiss();
			}

			@Override
			public void onFailed() {
				loadingDialog.dismiss();
			}
		});
	}

}
