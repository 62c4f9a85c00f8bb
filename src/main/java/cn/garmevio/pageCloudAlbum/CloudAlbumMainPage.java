/*
 * Runs the cloud album home page on top of the inherited layout. The constructor reads the user id
 * and token, registers with EventBus and attaches a callback to TransPortManager, and onClose
 * undoes both. Button handlers either pass navigation to MainActivity or open a MyDialog; the
 * dialog's callback renames or creates a folder through AlbumDataDealt, depending on which view
 * opened it. Transfer progress arrives through transInfoCallBack, which shows, colours and hides
 * the overlay banner. getPageData requeues saved transfers from the local database, but only while
 * TransPortHelper.enabled is set.
 */
package cn.garmevio.pageCloudAlbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.CloudAlbumMainLayout;
import cn.garmevio.cloudAlbum1.CloudAlbumOperationCallback;
import cn.garmevio.cloudAlbum1.MyDialog;
import cn.garmevio.cloudAlbum1.TransPortHelper;
import cn.garmevio.cloudAlbum1.TransPortInfo;
import cn.garmevio.cloudAlbum1.albumPullToRefresh.CloudAlbumRefreshInterface;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.statistics.ThirdStatistics;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.userCenterPage.UserInfoManager;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.PrefsHelper;
import cn.garmevio.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云相册首页
 */
public class CloudAlbumMainPage extends CloudAlbumMainLayout implements IPage
{
	/**
	 * Set by the folder-list fetch that follows a confirmed create dialog. It is reset to null
	 * first, so a match from an earlier fetch is never reused when no folder carries the typed
	 * name.
	 */
	private FolderInfo selectedFolder;

	/**
	 * A static flag shared by every instance, set when a folder is opened with a screenshot
	 * transition; nothing in this class clears it.
	 */
	public static boolean isCaptured = false;

	public CloudAlbumMainPage(Context context)
	{
		super(context);

		// Credentials are read once here and passed to every AlbumDataDealt request this page
		// makes.
		userId = Configure.getPocoUid();
		accessToken = Configure.getPocoAccessToken();

		ThirdStatistics.startPage(context, "云相册首页");

		// Paired with the unregister in onClose; without it the bus would keep delivering events
		// to, and holding, a closed page.
		EventBus.getDefault().register(this);

		//传输管理器
		transPortManager = TransPortManager.getInstance(context);
		// onClose detaches this same callback object, which is why it is kept in a field rather
		// than created inline.
		transPortManager.addCallBack(transInfoCallBack);
		transPortManager.startNetworkMonitor();
	}

	@Override
	protected void bindRefresh(CloudAlbumRefreshInterface listener, boolean isSetNotify)
	{

	}

	@Override
	protected void onAddClick()
	{
		MainActivity.activity.onBackPressed();
	}

	@Override
	protected void onLoadError()
	{
		ServiceUtils.showSessionExpiredDialog();
	}

	@Override
	protected void onBackClick(View v)
	{
		//云相册重命名
		String cancel = "取消";
		String confirm = "继续";
		String title = "重命名";
		String message = "被掩盖的浪漫时光";
		// Passing v lets the dialog callback tell a rename apart from a create by comparing it
		// with backButton and moreButton.
		showDialog(v, cancel,confirm,title,message, folderNames);
	}

	@Override
	protected void onMoreClick(View v)
	{
		//新建云相册
		onCreateClick();
	}

	/**
	 * 文件夹更名与新建相册使用新建相册的样式
	 * @param cancel
	 * @param confirm
	 * @param title
	 * @param message
	 */
	private void showDialog(final View view, final String cancel, final String confirm, final String title, final String message, final List<String> folderNames)
	{
		// The callback branches on the view that opened the dialog: backButton means rename,
		// moreButton means create. Any other view only restores the progress display on cancel and
		// does nothing on confirm.
		final MyDialog dialog = new MyDialog(context, resIds.get(config.dialog), resIds, config, new MyDialog.DialogCallBack()
		{
			@Override
			public void onCancel()
			{
				//用于云相册更名
				if (view == backButton){
					topBar.setVisibility(VISIBLE);
					gridView.setVisibility(VISIBLE);
					hintLayout.setVisibility(VISIBLE);
				}else if (view == moreButton){
					//用于新建相册
					emptyLayout.setVisibility(VISIBLE);
					topBar.setVisibility(VISIBLE);
				}else {
					setProgressVisible(true);
				}
			}

			@Override
			public void onConfirm(final String folderName)
			{
				//用于云相册更名
				if (view == backButton)
				{
					topBar.setVisibility(VISIBLE);
					gridView.setVisibility(VISIBLE);
					// If the typed name equals the current name of folderInfos entry 1, no request
					// is sent and the hint is shown again.
					if (folderName.equals(folderInfos.get(1).mFolderName))
					{
						hintLayout.setVisibility(VISIBLE);
					}
					else
					{
						renameFolder(folderName);
					}
				} else if (view == moreButton){
					//用于新建相册
					createFolder(folderName);
				}
			}
		});

		dialog.setupDialog(cancel,confirm,title,message, folderNames);
		dialog.show();
	}

	private void renameFolder(final String folderName)
	{
		// mCatId is parsed with Integer.valueOf, so a null or non-numeric value throws
		// NumberFormatException before any request goes out.
		AlbumDataDealt.updateAlbum(context, userId, accessToken, folderInfos.get(1).mFolderId, Integer.valueOf(folderInfos.get(1).mCatId), folderName, null, null, handler,
				new AlbumDataCallBack<BaseResponseInfo>()
				{
					@Override
					public void onSuccess(BaseResponseInfo data)
					{
						hintLayout.setVisibility(GONE);
						setProgressVisible(true);
					}
					@Override
					public void onStart()
					{
						onLoadError();
					}

					@Override
					public void onFinish()
					{
						topBar.setVisibility(VISIBLE);
						gridView.setVisibility(VISIBLE);
						// Compares against the name held in folderInfos when the request ends, so
						// the hint comes back only if that entry still carries the typed name.
						if (folderName.equals(folderInfos.get(1).mFolderName))
						{
							hintLayout.setVisibility(VISIBLE);
						}
					}
				});
	}

	/**
	 * Shown after a folder is created. Confirming reloads the folder list from the server so that
	 * the new folder can be found by name and opened.
	 */
	private void showCreateFolderDialog(String cancel, String confirm, String title, String message, final List<String> folderNames)
	{
		final MyDialog dialog = new MyDialog(context, resIds.get(config.dialog), resIds, config, new MyDialog.DialogCallBack()
		{

			@Override
			public void onCancel()
			{
				emptyLayout.setVisibility(VISIBLE);
				topBar.setVisibility(VISIBLE);
				if (overlayLayout.getVisibility() == VISIBLE){
					overlayLayout.setVisibility(GONE);
				}
				setProgressVisible(true);
			}

			@Override
			public void onConfirm(final String folderName)
			{
				// Collects every non-null folder name in the order the server returns them, to
				// pass to the inner page.
				final List<String> names = new ArrayList<>();
				AlbumDataDealt.fetchFolderInfos(context, userId, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>()
				{
					@Override
					public void onSuccess(FolderInfos infos)
					{
						selectedFolder = null;
						// An empty list takes no branch, so no toast is shown and only onFinish
						// restores the layout.
						if (infos.mFolderInfos.size() > 0)
						{
							for (int i = 0; i < infos.mFolderInfos.size(); i++)
							{
								if (names != null)
								{
									if (infos.mFolderInfos.get(i).mFolderName != null)
									{
										names.add(infos.mFolderInfos.get(i).mFolderName);
									}
								}
								// Names are matched exactly. If several folders share the typed
								// name the last one wins, because the loop keeps overwriting
								// selectedFolder.
								if (infos.mFolderInfos.get(i).mFolderName != null && infos.mFolderInfos.get(i).mFolderName.equals(folderName))
								{
									selectedFolder = infos.mFolderInfos.get(i);
								}
							}
							if (names != null)
							{
								// The inner page opens only when a folder matched and at least one
								// name was collected; otherwise a data-error toast is shown and
								// the empty layout and top bar are restored.
								if (selectedFolder != null)
								{
									if (names.size() > 0)
									{
										MainActivity.activity.showCloudAlbumInner(placeholder, selectedFolder, names, null);
									}else {
										ToastUtils.showToast(context, "数据出错");
										emptyLayout.setVisibility(VISIBLE);
										topBar.setVisibility(VISIBLE);
									}
								} else
								{
									ToastUtils.showToast(context, "数据出错");
									emptyLayout.setVisibility(VISIBLE);
									topBar.setVisibility(VISIBLE);
								}
							} else
							{
								ToastUtils.showToast(context, "数据出错");
								emptyLayout.setVisibility(VISIBLE);
								topBar.setVisibility(VISIBLE);
							}
						}
					}

					@Override
					public void onStart()
					{
						onLoadError();
					}

					@Override
					public void onFinish()
					{
						// Restores the empty layout and top bar, and hides the overlay if it is
						// visible, regardless of what onSuccess did.
						emptyLayout.setVisibility(VISIBLE);
						topBar.setVisibility(VISIBLE);
						if (overlayLayout.getVisibility() ==  VISIBLE)
						{
							overlayLayout.setVisibility(GONE);
						}
					}
				});

			}
		});

		dialog.setupDialog(cancel,confirm,title,message, folderNames);
		dialog.show();
	}

	private void createFolder(String folderName)
	{
		AlbumDataDealt.createAlbum(context, userId, accessToken, folderName, null, null, handler, new AlbumDataCallBack<BaseResponseInfo>()
		{
			@Override
			public void onSuccess(BaseResponseInfo data)
			{
				// On success the follow-up dialog opens with a null message and name list, then
				// the creation is tracked and checked for the one-time reward.
				showCreateFolderDialog("回首页", "好", "相册创建成功\n马上去上传照片吧", null, null);
				reportNewFolder();
			}

			@Override
			public void onStart()
			{
				onLoadError();
			}

			@Override
			public void onFinish()
			{
			}
		});
	}

	/**
	 * MAIN delivery lets the handler touch views directly, whichever thread posted the event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSuccessCallback(CAEvent msg){
		// Only code 16719873 is acted on; every other CAEvent code reaching this page is ignored.
		if (msg.getCode() == 16719873){
			setProgressVisible(true);
		}
	}

	public void reportNewFolder()
	{
		TongJi.trackEvent("新建相册/创建（相册创建页)");
		PrefsHelper prefs = PrefsHelper.getInstance(context);
		// The key includes the current user id, so each account earns the first-folder reward
		// once. A missing key reads as true.
		boolean isFirst = prefs.getPrefs().getBoolean("first_new_cloud_album_folder_" + UserInfoManager.buildUserInfo().userId, true);
		if (isFirst)
		{
			UserIntegralManager manager = UserIntegralManager.getInstance(context);
			manager.incomeIntegral(UserIntegralManager.ActionId.NewCloudAlbumFolder);
			// Cleared only after incomeIntegral has been called, so later creations by the same
			// user skip the reward.
			prefs.putBoolean("first_new_cloud_album_folder_" + UserInfoManager.buildUserInfo().userId,false);
		}
	}

	@Override
	protected void onEmptyAction()
	{
		// The static upload flag is set on every call, even when the overlay is already hidden.
		CloudAlbumOperationCallback.isUploading = true;

		// Only a visible overlay is animated out and set to GONE; otherwise the call changes
		// nothing more.
		if (overlayLayout.getVisibility() == VISIBLE){
			Animation animation = AnimationUtils.loadAnimation(getContext(), resIds.get(config.animOverlayOut));
			overlayLayout.startAnimation(animation);
			overlayLayout.setVisibility(GONE);
		}
	}

	@Override
	protected void onOverlayClick()
	{
		//进入传输任务管理页面
		MainActivity.activity.showCloudAlbumTransport(placeholder, true, folderNames);
	}

	@Override
	protected void onRetryClick()
	{
		//进入云相册设置
		MainActivity.activity.showCloudAlbumSetting(placeholder, folderNames);
	}

	@Override
	protected void onCreateClick()
	{
		//新建云相册
		MainActivity.activity.showCloudAlbumCreateFolder(placeholder, folderNames, null, null, 4096);
	}

	@Override
	protected void onFolderClick(FolderInfo info, List<String> names)
	{
		isCaptured = true;
		//截屏 将截屏传入云相册内页 过渡动画 展示
		Bitmap bmp = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        draw(canvas);
		BitmapDrawable drawable = new BitmapDrawable(bmp);

		MainActivity.activity.showCloudAlbumInner(placeholder, info, names, drawable);
	}



	@Override
	protected void getPageData()
	{
		restoreTransTasks();
	}

	private void restoreTransTasks()
	{
		// The flag is cleared before the query, so saved tasks are restored at most once until
		// something sets it again, even if this page is recreated.
		if (TransPortHelper.enabled)
		{
			TransPortHelper.enabled = false;
			CASqlHelper sqlHelper = CASqlHelper.getInstance(context);
			List<TransPortInfo> transportInfoList = sqlHelper.queryTransPorts(userId);
			if (transportInfoList != null && transportInfoList.size() > 0)
			{
				List<TransPortInfo> downloadPorts = new ArrayList<>();
				List<TransPortInfo> uploadPorts = new ArrayList<>();

				for (int i = 0; i < transportInfoList.size(); i ++)
				{
					TransPortInfo info = transportInfoList.get(i);
					// Only records in state 32770 or 36866 are requeued, each under the code it
					// was saved with; records in any other state are skipped here.
					if (info.getState() == 32770)
					{
						downloadPorts.add(info);
					}else if (info.getState() == 36866)
					{
						uploadPorts.add(info);
					}
				}

				if (downloadPorts.size() > 0 )
				{
					transPortManager.addTransInfos(downloadPorts, 32770);
				}

				if (uploadPorts.size() > 0)
				{
					transPortManager.addTransInfos(uploadPorts, 36866);
				}
			}
		}
	}

	@Override
	protected void onNewFolderClick()
	{
		//进入源文件页 创建相册
		MainActivity.activity.showCloudAlbumMove(placeholder, null, null, 4097);
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// The image cache is released first; System.gc is only a request to the runtime.
		if (imageLoader != null)
		{
			imageLoader.pause();
			imageLoader.clearMemoryCache();
			System.gc();
		}
		if (folderInfos != null)
		{
			folderInfos.clear();
		}

		if (transPortManager != null){
			transPortManager.removeCallBack(transInfoCallBack);
		}

		ThirdStatistics.endPage(context, "云相册首页");
		EventBus.getDefault().unregister(this);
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

	//传输管理器
	private TransPortManager transPortManager;
	//传输管理器回调
	private TransPortManager.TransInfoCallBack transInfoCallBack = new TransPortManager.TransInfoCallBack(){

		@Override
		public void onTransStatus(int transportType, String msg)
		{
			// A null or empty message goes to the else branch, which hides the overlay through
			// onEmptyAction.
			if (msg != null && !TextUtils.isEmpty(msg) && !msg.equals(""))
			{
				overlayText.setText(msg);
				//表示遮蔽层未展示
				if (overlayLayout.getVisibility() == GONE){
					overlayLayout.setVisibility(VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(context, resIds.get(config.animOverlayIn));
					overlayLayout.startAnimation(animation);
				}

				// Type -1 gets one background colour and every other type gets the other.
				if (transportType == -1){
					overlayText.setBackgroundColor(0xffff6666);
				}else {
					overlayText.setBackgroundColor(0xff24c3a3);
				}

				//传输结束 清除缓存
				if (transportType == 32772 || transportType == 36868){
					imageLoader.clearMemoryCache();
					onEmptyAction();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							setProgressVisible(false);
						}
					}, 3000);
				}
			}else {
				onEmptyAction();
			}
		}
	};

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
