/*
 * Shows a web-based cloud photo album below a caption bar with a back button, and runs the uploads
 * and downloads that the web page asks for. AlbumWebView calls back into DownloadFile or
 * UploadFile. These push a task to StorageService, keep the returned id in m_acId and show a
 * progress dialog. StorageReceiver delivers results to m_cloudLst, which drops events whose ac_id
 * differs from m_acId and counts items in m_task; the last upload item triggers a cloud update of
 * the collected URLs, and the last download item ends the batch. Failed uploads collect in
 * m_uploadFailedInfos and are offered for retry in a dialog.
 */
package cn.garmevio.cloudStorage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.janeplus.TongJi;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.storage.CloudListener;
import cn.garmevio.storage.CloudTask;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.ImageButton;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;

import java.util.ArrayList;

public class CloudAlbumPage extends FrameLayout implements IPage
{
	protected FrameLayout captionBar;

	protected ImageButton m_backBtn;
	protected TextView m_promptText;
	protected AlbumWebView m_webView;

	/**
	 * Screenshot of the activity, used as the backdrop of the progress, failure and confirmation
	 * dialogs; it is retaken only when null or recycled.
	 */
	Bitmap screenBmp;

	/**
	 * Created for each upload or download batch with the batch size; the listener feeds it through
	 * AddData and reads IsFinish and GetProgress to decide when the batch is over.
	 */
	protected CloudTask m_task;
	/**
	 * Id returned by the latest StorageService push; listener events carrying any other id are
	 * ignored, so once UpdateCloud replaces it, further events for the earlier upload are dropped.
	 */
	protected int m_acId;
	/**
	 * Paths of the latest upload batch, kept so OnError can mark every one of them as failed.
	 */
	protected String[] m_uploadPaths;
	/**
	 * Replaced by a new list on each UploadImgs call; the listener appends failures to it and
	 * passes it to ReUploadImgs.
	 */
	protected ArrayList<UploadInfo> m_uploadFailedInfos;

	/**
	 * One field serves both upload and download batches; the listener updates its progress and
	 * closes it when m_task finishes.
	 */
	protected ProgressAlertDialog mUploadProgressAlertDialog;
	protected UploadFailAlertDialog mUploadFailAlertDialog;

	/**
	 * Base album address; OpenAlbum appends the user id and access token to it as extra query
	 * parameters.
	 */
	public final static String CLOUD_ALBUM_URL = "http://cloud.example/beauty_camera/api/public/index.php?"
			+ " r=CloudeAlbum/Index&camera_type=janeplus";
	public final static String CLOUD_APP_KEY = "janeplus";

	public CloudAlbumPage(Context context)
	{
		super(context);
		Init();
	}

	public CloudAlbumPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	public CloudAlbumPage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init();
	}

	/**
	 * Wired only to the back button; leaves through the activity's back handling only when
	 * canClosePage finds no web history to step back through.
	 */
	protected OnClickListener m_btnLst = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == m_backBtn)
			{
				if(canClosePage())
				{
					MainActivity.mActivity.onBackPressed();
				}
			}
		}
	};

	/**
	 * Returns true when the web view has no history; otherwise it steps back one page and returns
	 * false so the page stays open. If that step reaches the first page, a reload is scheduled one
	 * second later, so the first page is fetched again.
	 */
	final boolean canClosePage()
	{
		boolean ret = true;
		if(m_webView != null && m_webView.canGoBack())
		{
			m_webView.goBack();
			if(!m_webView.canGoBack())
			{
				m_webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						m_webView.reload();
					}
				},1000);
			}
			ret = false;
		}
		return ret;
	}

	/**
	 * Scans every network reported by ConnectivityManager and returns true at the first connected
	 * one whose type name is "WIFI"; it returns false when the service or the list is null.
	 */
	public static boolean isWifiActive(Context icontext) {
			Context context = icontext.getApplicationContext();
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {

				NetworkInfo[] info = connectivity.getAllNetworkInfo();

			if(info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
							return true;
						}
					}
				}
			}
			return false;
		}

	/*  cloud album listener */
	public CloudListener m_cloudLst = new CloudListener()
	{
		// Successful uploads accumulated across OnComplete calls; the list is cleared once it has
		// been copied for UpdateCloud.
		private ArrayList<UploadInfo> uploadSuccessInfos = new ArrayList<UploadInfo>();
		@Override
		public void OnUpdate(int func_id, int ac_id, String userId, String[] paths, String[] cloudUrls)
		{
			int type = func_id;
			// Events from any task other than the latest push are ignored.
			if(m_acId == ac_id)
			{
				// Func id 16384 reloads the album page; 32768 records the given paths and URLs as
				// failed cloud updates and offers a retry once m_task reports finished.
				if(type == 16384)
				{
					RefreshWeb();
				}
				else if(type == 32768)
				{
					// Each path is paired with the URL at the same index, so cloudUrls must be at
					// least as long as paths.
					for(int i = 0; i < paths.length; i++)
					{
						UploadInfo uploadInfo = new UploadInfo();
						uploadInfo.m_path = paths[i];
						uploadInfo.m_url = cloudUrls[i];
						m_uploadFailedInfos.add(uploadInfo);
					}
					if(m_task.IsFinish())
					{
						ReUploadImgs(m_uploadFailedInfos, userId);
					}
				}
			}
		}

		@Override
		public void OnFail(int func_id, int ac_id, String userId, String path, String errorMsg, int index)
		{
			int type = func_id;
			if(m_acId == ac_id)
			{
				// A single failed upload is recorded with its index. The no-argument AddData is
				// followed by the same IsFinish check as OnComplete, so the retry dialog appears
				// when the last item of the batch has reported.
				if(type == 2048)
				{
					UploadInfo info = new UploadInfo();
					info.m_id = index;
					info.m_path = path;
					m_uploadFailedInfos.add(info);
					if(m_task != null)
					{
						m_task.AddData();
						if(m_task.IsFinish()) {
							ReUploadImgs(m_uploadFailedInfos, userId);
						}
					}
				}
			}
		}

		@Override
		public void OnProgress(int func_id, int ac_id, int isCurrent, int finishedItems)
		{
			int type = func_id;
			if(m_acId == ac_id)
			{
				// Both progress branches are empty; the dialog's progress comes from m_task in
				// OnComplete instead.
				if(type == 512)
				{

				}
				else if(type == 131072)
				{

				}
			}
		}

		@Override
		public void OnComplete(int func_id, int acId, String userId, String path, String url, int index)
		{
			int type = func_id;
			if(m_acId == acId)
			{
				// Per-item upload completion. When the last item finishes, the integral is
				// updated, the dialog is closed, and the successes are copied into parallel urls
				// and paths arrays for UpdateCloud, which pushes a new task and replaces m_acId.
				// This only happens while the progress dialog exists.
				if(type == 1024)
				{
					if(m_task != null)
					{
						m_task.AddData(path, url);
						UploadInfo uploadInfo = new UploadInfo();
						uploadInfo.m_path = path;
						uploadInfo.m_url = url;
						uploadSuccessInfos.add(uploadInfo);
						if(mUploadProgressAlertDialog != null)
						{
							mUploadProgressAlertDialog.setProgress(m_task.GetProgress());
							if(m_task.IsFinish())
							{
								UserIntegralManager integralManager = UserIntegralManager.getInstance(getContext());
								integralManager.updateIntegral(UserIntegralManager.ActionId.IncludeCloudAblum);
								if (mAddUserIntegralCallBack != null) {
									UserIntegralManager.getInstance(getContext()).setAddUserIntegralCallBack(mAddUserIntegralCallBack);
								}
								MainActivity.mActivity.closePopupPage(mUploadProgressAlertDialog);
								if(uploadSuccessInfos != null && uploadSuccessInfos.size() > 0)
								{
									String urls[] = new String[uploadSuccessInfos.size()];
									String paths[] = new String[uploadSuccessInfos.size()];
									for(int i = 0; i < uploadSuccessInfos.size(); i++)
									{
										UploadInfo temp = uploadSuccessInfos.get(i);
										if(temp != null)
										{
											urls[i] = temp.m_url;
											paths[i] = temp.m_path;
										}
									}
									uploadSuccessInfos.clear();
									UpdateCloud(urls, paths, userId);
								}

							}
						}
					}
				}
				else if(type == 262144)
				{
					if(path != null && path.length() > 0)
					{
						Utils.fileScan(getContext(), path);
					}
					if(m_task != null)
					{
						m_task.AddData(path, url);
						if(mUploadProgressAlertDialog != null)
						{
							mUploadProgressAlertDialog.setProgress(m_task.GetProgress());
							if(m_task.IsFinish())
							{
								MainActivity.mActivity.closePopupPage(mUploadProgressAlertDialog);
								ToastUtils.showToast(getContext(), "下载成功");
								cancelSelected();
							}
						}
					}
				}
			}
		}

		@Override
		public void OnError(int func_id, int acId, String userId)
		{
			int type = func_id;
			if(m_acId == acId)
			{
				// Whole-upload failure: every path of the current batch is added as failed and the
				// retry dialog is shown; nothing happens if no upload has been started.
				if(type == 4096)
				{
					if(m_uploadPaths != null)
					{
						for(int i = 0; i < m_uploadPaths.length; i++)
						{
							UploadInfo info = new UploadInfo();
							info.m_path = m_uploadPaths[i];
							m_uploadFailedInfos.add(info);
						}
						ReUploadImgs(m_uploadFailedInfos, userId);
					}
				}
			}
		}
	};

	/**
	 * With no network, only the prompt text is shown and nothing loads; a null userId also loads
	 * nothing.
	 */
	public void OpenAlbum(String userId, String accessToken)
	{
		if(!NetWorkUtils.isNetworkConnected(getContext()))
		{
			m_promptText.setVisibility(View.VISIBLE);
		}
		else
		{
			if(userId != null)
			{
				if(m_webView != null)
				{
					String url = CLOUD_ALBUM_URL + "&user_id=" + userId + "&access_token=" + accessToken;
					m_webView.loadUrl(url);
				}
			}
		}
	}

	/**
	 * Handed to UserIntegralManager when an upload batch finishes; if it is null, that
	 * registration is skipped.
	 */
	UserIntegralManager.AddUserIntegralCallBack mAddUserIntegralCallBack;

	public void setAddUserIntegralCallBack(UserIntegralManager.AddUserIntegralCallBack mAddUserIntegralCallBack) {
		this.mAddUserIntegralCallBack = mAddUserIntegralCallBack;
	}

	public void RefreshWeb()
	{
		if(m_webView != null)
		{
			m_webView.reload();
		}
	}

	/**
	 * Runs the page's app_cancel_all script to clear the selection in the web album; it is called
	 * after a download batch completes.
	 */
	public void cancelSelected()
	{
		if(m_webView != null)
		{
			m_webView.loadUrl("javascript:app_cancel_all()");		//取消选择
		}
	}

	/**
	 * Builds a new failure dialog over the screenshot, closes any open progress dialog and shows
	 * it; a null or empty list shows nothing. Choosing upload restarts UploadImgs with only the
	 * chosen paths forwarded, while onUpdate pushes the given URLs to the cloud again.
	 */
	protected void ReUploadImgs(ArrayList<UploadInfo> infos, final String userId)
	{
		if(infos != null && infos.size() > 0)
		{
			if(screenBmp == null || screenBmp.isRecycled())
			{
				screenBmp = Utils.takeScreenShot((Activity) getContext());
			}
			mUploadFailAlertDialog = new UploadFailAlertDialog(getContext(), screenBmp);
			mUploadFailAlertDialog.SetInfos(infos);
			mUploadFailAlertDialog.setOnDlgClickCallback(new UploadFailAlertDialog.OnDlgClickCallback2() {
				@Override
				public void onCancel()
				{
					if(mUploadFailAlertDialog != null)
					{
						MainActivity.mActivity.closePopupPage(mUploadFailAlertDialog);
					}
				}
				@Override
				public void onUpload(int[] ids, String[] paths)
				{
					if(mUploadFailAlertDialog != null)
					{
						MainActivity.mActivity.closePopupPage(mUploadFailAlertDialog);
					}
					UploadImgs(paths, userId);
				}

				@Override
				public void onUpdate(int[] ids, String[] urls, String[] paths)
				{
					if(mUploadFailAlertDialog != null)
					{
						MainActivity.mActivity.closePopupPage(mUploadFailAlertDialog);
					}
					UpdateCloud(urls, paths, userId);
				}
			});
			if(mUploadProgressAlertDialog != null)
			{
				MainActivity.mActivity.closePopupPage(mUploadProgressAlertDialog);
			}
			MainActivity.mActivity.popupPage(mUploadFailAlertDialog);
		}
	}

	/**
	 * Replaces m_acId, so the listener now follows only this update task; m_task is not reset
	 * here.
	 */
	protected void UpdateCloud(String[] urls, String[] filePaths, final String userId)
	{
		m_acId = StorageService.PushUpdateCloudTask(getContext(), filePaths, urls, userId);
	}

	/**
	 * Ids start at 10 and rise by one, so three paths get 10, 11 and 12. The failure list, the
	 * path list and m_task are replaced before the push, so counting starts fresh for this batch.
	 * The dialog maximum equals the path count; null or empty input does nothing.
	 */
	protected void UploadImgs(String[] filePaths, final String userId)
	{
		if(filePaths != null && filePaths.length >= 1)
		{
			m_uploadFailedInfos =  new ArrayList<UploadInfo>();
			int[] ids = new int[filePaths.length];
			for(int i = 0; i < filePaths.length; i++)
			{
				ids[i] = 10 + i;
			}
			m_uploadPaths = filePaths;
			m_task = new CloudTask(filePaths.length);
			m_acId = StorageService.PushUploadTask(getContext(), filePaths, ids, userId, true);
			if(screenBmp == null || screenBmp.isRecycled())
			{
				screenBmp = Utils.takeScreenShot((Activity) getContext());
			}
			mUploadProgressAlertDialog = new ProgressAlertDialog(getContext(), screenBmp, null, "取消上传");
			mUploadProgressAlertDialog.setProgress(0);
			mUploadProgressAlertDialog.setMax(ids.length);
			mUploadProgressAlertDialog.setText("正在上传");
			mUploadProgressAlertDialog.setListener(new ProgressAlertDialog.Listener() {
				@Override
				public void ok()
				{

				}

				@Override
				public void cancel()
				{

				}
			});
			MainActivity.mActivity.popupPage(mUploadProgressAlertDialog);
		}
	}

	/**
	 * Uses the same id scheme as UploadImgs and leaves the failure list untouched. Its dialog's ok
	 * button closes the dialog, while cancel does nothing.
	 */
	protected void DownloadImgs(String[] pathUrls)
	{
		Log.i("bbb", "------DownloadImgs-----");
		if(pathUrls != null)
		{
			TongJi.add_using_count("首页/个人信息/云相册/保存到本地");
			m_task = new CloudTask(pathUrls.length);
			int[] ids = new int[pathUrls.length];
			for(int i = 0; i < pathUrls.length; i++)
			{
				ids[i] = 10 + i;
			}
			m_acId = StorageService.PushDownloadTask(getContext(), pathUrls, ids);
			if(screenBmp == null || screenBmp.isRecycled())
			{
				screenBmp = Utils.takeScreenShot((Activity) getContext());
			}
			mUploadProgressAlertDialog = new ProgressAlertDialog(getContext(), screenBmp, null, "取消");
			mUploadProgressAlertDialog.setProgress(0);
			mUploadProgressAlertDialog.setMax(ids.length);
			mUploadProgressAlertDialog.setText("正在下载");
			mUploadProgressAlertDialog.setListener(new ProgressAlertDialog.Listener() {
				@Override
				public void ok()
				{
					if(mUploadProgressAlertDialog != null)
					{
						MainActivity.mActivity.closePopupPage(mUploadProgressAlertDialog);
					}
				}

				@Override
				public void cancel()
				{

				}
			});
			MainActivity.mActivity.popupPage(mUploadProgressAlertDialog);
		}
	}

	/**
	 * Builds a caption bar 100 units high (converted by PxToDpi_xhdpi) and places the web view
	 * below it with the same top margin. The storage listener is registered last.
	 */
	protected void Init()
	{
		setBackgroundColor(0xff99a79a);
		captionBar = new FrameLayout(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(100));
		lp.gravity = Gravity.TOP;
		addView(captionBar, lp);


		BitmapDrawable bgBmp = (BitmapDrawable)getResources().getDrawable(R.drawable.no_avatar_bar);
		// The bar bitmap repeats horizontally to fill the full width.
		bgBmp.setTileModeX(Shader.TileMode.REPEAT);
		captionBar.setBackgroundDrawable(bgBmp);

		m_backBtn = new ImageButton(getContext());
		m_backBtn.setButtonImage(R.drawable.framework_back_off, R.drawable.framework_back_on);
		LayoutParams flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		m_backBtn.setLayoutParams(flp);
		captionBar.addView(m_backBtn);
		m_backBtn.setOnClickListener(m_btnLst);

		TextView title = new TextView(getContext());
		LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.gravity = Gravity.CENTER;
		title.setText("云相册");
		title.setTextSize(17);
		title.setTextColor(0xffffffff);
		captionBar.addView(title, tlp);

		m_webView = new AlbumWebView(getContext(), CLOUD_APP_KEY);
		flp = new LayoutParams(-1, -1);
		flp.gravity = Gravity.LEFT | Gravity.TOP;
		flp.topMargin = ShareData.PxToDpi_xhdpi(100);
		addView(m_webView, flp);

		m_webView.SetDownloadCallback(new AlbumWebView.Callback()
		{
			@Override
			public void DownloadFile(final String[] pathUrls)
			{
				// More than ten URLs need confirmation first: eleven shows the dialog, ten
				// downloads at once.
				if(pathUrls.length > 10)
				{
					if(screenBmp == null || screenBmp.isRecycled())
					{
						screenBmp = Utils.takeScreenShot((Activity) getContext());
					}
					final CustomDialog dlg = new CustomDialog(getContext(), screenBmp, "下载图片数量较多，\n需保持软件耗时较久，\n是否继续", "取消", "确定");
					dlg.setListener(new CustomDialog.Listener() {
						@Override
						public void ok()
						{
							DownloadImgs(pathUrls);
							MainActivity.mActivity.closePopupPage(dlg);
						}

						@Override
						public void cancel()
						{
							MainActivity.mActivity.closePopupPage(dlg);
						}
					});
					MainActivity.mActivity.popupPage(dlg);
				}
				else
				{
					DownloadImgs(pathUrls);
				}
			}

			@Override
			public void UploadFile(final String userId)
			{
				// Opens a picker limited to 20 images. After a choice the picker closes; when no
				// Wi-Fi is connected, a confirmation dialog must be accepted before UploadImgs
				// runs.
				final PhotoPickerPage page = new PhotoPickerPage(getContext());
				//listener
				page.setOnChooseCloudAlbumListener(new PhotoPickerPage.OnChooseImageListener() {
					@Override
					public void onChoose(String blurPath, final String[] source, StyleBean styleBean)
					{
						MainActivity.mActivity.closePopupPage(page);
						if(!isWifiActive(getContext()))
						{
							if(screenBmp == null || screenBmp.isRecycled())
							{
								screenBmp = Utils.takeScreenShot((Activity) getContext());
							}
							final CustomDialog dlg = new CustomDialog(getContext(), screenBmp, "非wifi环境，\n继续上传图片将会消耗流量，\n是否继续？", "取消", "继续");
							dlg.setListener(new CustomDialog.Listener() {
								@Override
								public void ok()
								{
									UploadImgs(source, userId);
									MainActivity.mActivity.closePopupPage(dlg);
								}

								@Override
								public void cancel()
								{
									MainActivity.mActivity.closePopupPage(dlg);
								}
							});
							MainActivity.mActivity.popupPage(dlg);
						}
						else
						{
							UploadImgs(source, userId);
						}
					}
				});

				page.setFunction(0);
				page.setChooseMaxNumber(20);
				page.loadImage();
				page.setFunction(0);
				// The picker's background uses a fresh screenshot rather than screenBmp.
				page.setBackgroudBg(Utils.takeScreenShot((Activity)getContext()));
				MainActivity.mActivity.popupPage(page);
			}
		});

		flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		m_promptText = new TextView(getContext());
		m_promptText.setTextColor(0xff666666);
		m_promptText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		m_promptText.setText("当前网络不可用\n请检查网络连接");
		// Hidden until OpenAlbum finds no network connection.
		m_promptText.setVisibility(View.GONE);

		addView(m_promptText, flp);

		// Paired with the removal in onBack; until then, every storage event reaches m_cloudLst.
		StorageReceiver.AddCloudListener(m_cloudLst);
	}

	@Override
	public void onClose()
	{

	}

	/**
	 * Returns true (handled, page stays) while web history remains. When the page may close, the
	 * listener is unregistered and nulled, so no further storage events reach this page.
	 */
	@Override
	public boolean onBack()
	{
		boolean ret = !canClosePage();
		if(!ret)
		{
			if(m_cloudLst != null)
			{
				StorageReceiver.RemoveCloudListener(m_cloudLst);
				m_cloudLst = null;
			}
		}
		return ret;
	}

	/**
	 * This and the remaining IPage hooks do nothing and return false, leaving those events to the
	 * host.
	 */
	@Override
	public boolean onStart()
	{
		return false;
	}

	@Override
	public boolean onStop()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public boolean onResume()
	{
		return false;
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
