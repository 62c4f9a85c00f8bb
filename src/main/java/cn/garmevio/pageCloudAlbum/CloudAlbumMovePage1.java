/*
 * Serves the folder-choosing page opened from other cloud album pages. Choosing a folder opens a
 * PhotoPickerPage; the chosen paths are matched against the device image store and queued as
 * transfers on TransPortManager. The mode field decides what is forwarded when the user asks to
 * create a folder instead. A queued upload, a move or a copy closes the pop pages and posts a
 * CAEvent code for EventBus subscribers, and back is handled by a one-shot slide-out.
 */
package cn.garmevio.pageCloudAlbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import cn.garmevio.cloudAlbum1.CloudAlbumMoveLayout;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.ImageStore;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CloudAlbumMovePage1 extends CloudAlbumMoveLayout implements IPage
{
	//图片选择器
	private PhotoPickerPage photoPicker;

	public CloudAlbumMovePage1(Context context)
	{
		super(context);

		// User id and token are read once at construction into base-layout fields.
		userId = Configure.getPocoUid();
		accessToken = Configure.getPocoAccessToken();
	}

	@Override
	protected void bindRefresh(CloudAlbumRefreshInterface listener, boolean isSetNotify)
	{

	}

	@Override
	protected void onCancelClick()
	{
		MainActivity.activity.onBackPressed();
	}

	@Override
	protected void onDataError()
	{
		ServiceUtils.showSessionExpiredDialog();
	}

	@Override
	protected void onSelectionChanged()
	{
		// Every selection change replays the page-in animation on the whole page.
		Animation animation = AnimationUtils.loadAnimation(context, resIds.get(config.animPageIn));
		startAnimation(animation);
	}

	@Override
	protected void onCreateFolderClick()
	{
		// 4097 and 12289 forward only their own value, 20481 also passes targetIds, and any other
		// mode does nothing.
		if (mode == 4097){
			MainActivity.activity.showCloudAlbumCreateFolder(placeholder, folderNames, null, null, 4097);
		}else if (mode == 12289){
			MainActivity.activity.showCloudAlbumCreateFolder(placeholder, folderNames, null, null, 12289);
		}else if (mode == 20481){
			MainActivity.activity.showCloudAlbumCreateFolder(placeholder, folderNames, null, targetIds, 20481);
		}
	}

	@Override
	protected void onFolderSelected(final FolderInfo folderInfo)
	{
		//进入图片选择页
		photoPicker = new PhotoPickerPage(context);
		photoPicker.setAlbumConfig(resIds, config);
		photoPicker.setOnChooseCloudAlbumListener(new PhotoPickerPage.OnChooseImageListener()
		{
			@Override
			public void onChoose(String folderName, String[] chosenArray, StyleBean styleBean)
			{
				// A null selection queues nothing and posts no event.
				if (chosenArray != null)
				{
					ArrayList<ImageStore.ImageInfo> allImages = ImageStore.getAllImages(context);
					ArrayList<ImageStore.ImageInfo> images = new ArrayList<>();
					if (chosenArray != null && allImages != null)
					{
						// Each chosen path is matched against the whole image store, and the first
						// equal path is taken; paths not found are dropped. For example, three
						// chosen paths with one missing from the store yield two transfers.
						for (int i = 0; chosenArray != null && i < chosenArray.length; i++)
						{
							for (int j = 0; j < allImages.size(); j++)
							{
								if (allImages.get(j).path.equals(chosenArray[i]))
								{
									images.add(allImages.get(j));
									break;
								}
							}
						}
					}

					List<TransPortInfo> transportInfos = new ArrayList<>();

					for (int i = 0; i < images.size(); i++){
						// Each transfer gets the chosen folder's name and id, and the image path
						// serves as both file path and source path.
						TransPortInfo transPortInfo = new TransPortInfo();
						transPortInfo.setAlbumName(folderInfo.mFolderName);
						transPortInfo.setFolderId(folderInfo.mFolderId);
						transPortInfo.setFilePath(images.get(i).path);
						transPortInfo.setSize(images.get(i).size);
						transPortInfo.setSourcePath(images.get(i).path);

						transportInfos.add(transPortInfo);
					}

					// Queued with 32770, the same code the home page requeues in
					// restoreTransTasks.
					TransPortManager.getInstance(context).addTransInfos(transportInfos, 32770);

					// Casts context to Activity, so this page must be created with an Activity
					// context or a ClassCastException is thrown here.
					Bitmap transitionBmp = Utils.captureActivityBitmap((Activity) context);
					BitmapDrawable transitionDrawable = new BitmapDrawable(transitionBmp);
					showTransition(transitionDrawable);
					MainActivity.activity.closePopPages();

					// Posted last, once the transfers are queued and the pop pages are closed.
					EventBus.getDefault().post(new CAEvent(16719875));
				}
			}
		});
		// Function, a limit of 20 images and a title naming the folder are all set before
		// refreshPage and showPopPage.
		photoPicker.setFunction(0);
		String tip = "将照片添加到\"" + folderInfo.mFolderName + "\"";
		photoPicker.setTitleTip(tip);
		photoPicker.setChooseMaxNumber(20);
		photoPicker.refreshPage();
		MainActivity.activity.showPopPage(photoPicker);
	}

	@Override
	protected void getPageDate()
	{

	}

	@Override
	protected void onMoveSuccess()
	{
		// Closes the pop pages, then posts 16723969; onCopySuccess does the same with 16728066.
		MainActivity.activity.closePopPages();

		//移动完成回传
		EventBus.getDefault().post(new CAEvent(16723969));
	}

	@Override
	protected void onCopySuccess()
	{
		MainActivity.activity.closePopPages();

		EventBus.getDefault().post(new CAEvent(16728066));
	}

	private void showTransition(Drawable blurDrawable){
		MainActivity.activity.showCloudAlbumInner(placeholder, selectedFolder, folderNames, blurDrawable);
	}

	/**
	 * Cleared on the first back press and never set again here, so every later onBack returns
	 * false while the slide-out runs.
	 */
	private boolean canExit = true;
	@Override
	public boolean onBack()
	{
		if (canExit){
			canExit = false;

			slideOut();
			return true;
		}
		return false;
	}

	private void slideOut()
	{
		// Moves the page one full screen width to the right over 256 ms. fillAfter keeps it
		// off-screen until onAnimationEnd calls onBackPressed.
		TranslateAnimation animation = new TranslateAnimation(0, ShareData.screenWidth, 0, 0);
		animation.setDuration(256);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				MainActivity.activity.onBackPressed();
			}

		});
		animation.setFillAfter(true);
		startAnimation(animation);
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public void onClose()
	{

	}

	public boolean isFullScreen()
	{
		return false;
	}

	public boolean isSlideEnabled()
	{
		return false;
	}

	public boolean isTouchEnabled()
	{
		return false;
	}

	public boolean isShadowEnabled()
	{
		return false;
	}

	public boolean isStatusBarHidden()
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public void onRestore()
	{
	}
}
