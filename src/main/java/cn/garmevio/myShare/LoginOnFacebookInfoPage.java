/*
 * Builds a full-screen page where a user who has just signed in through a third-party login sets a
 * head icon and a nickname before finishing. Tapping the head opens a photo picker, then a
 * head-icon editor, whose result is uploaded on a worker thread. That thread records iconUrl,
 * iconFilePath and iconUpload and posts UI updates through mHandler on the main looper. The Done
 * button accepts the form only once a nickname is typed and an icon has been uploaded. It then
 * sends user_id, access_token, nickname and user_icon on another worker thread and, on success,
 * saves the nickname, closes the page and calls the first-login listener.
 */
package cn.garmevio.myShare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.config.Configure;
import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.httpService.HttpExecutor;
import cn.garmevio.httpService.LoginInfo;
import cn.garmevio.httpService.ResultMessage;
import cn.garmevio.httpService.ResultOssUploadToken;
import cn.garmevio.httpService.ResultUpIconMessage;
import cn.garmevio.httpService.ResultUpImageMessage;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage;
import cn.garmevio.pagePhotoPicker.PhotoPickerPage.OnChooseImageListener;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.SlibTransAnimation;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.EditTextWithDel;
import cn.garmevio.ui.NoDoubleClickListener;
import cn.garmevio.userCenterPage.EditHeadIconImgPage;
import cn.garmevio.userCenterPage.UserInfoManagerPage.OnBackClickListener;
import cn.garmevio.utils.BitmapFactoryUtils;
import cn.garmevio.utils.FileUtils;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;
import cn.garmevio.utils.Utils;
import cn.garmevio.utils.UtilsIni;
import cn.garmevio.widget.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOnFacebookInfoPage extends RelativeLayout implements IPage{
	ImageView m_cancelBtn;
	private RelativeLayout m_topTabFr;
	private OnShareLoginListener mOnLoginListener;
	/**
	 * Height of the top bar that holds the close button, in pixels scaled by
	 * UtilsIni.getRealPixel.
	 */
	private int topBarHeight = UtilsIni.getRealPixel(74);

	private LinearLayout centerLoginCon;
	TextView centerOkLogin;
	private RelativeLayout centerNickCon;
	private ImageView centerNickIcon;
	EditTextWithDel centerNickInput;
	/**
	 * Side of the square frame that stacks the round head image and the upload spinner overlay.
	 */
	private int userHeadIconWidth = Utils.dpToPx(80f);
	private FrameLayout userHeadFrame;
	RoundedImageView userHeadImageView;
	private ImageView userHeadLoadImageView;
	private LinearLayout userHeadCon;
	private TextView userHeadTv;

	public String pwd;
	public String repwd;
	public String verityCode;
	public String nickName;
	/**
	 * Tinted background bitmap owned by this page. release and onClose recycle it and null it out,
	 * and mChooseListener copies it for the editor page, so it must still be live when a photo is
	 * chosen.
	 */
	Bitmap bgBmp;
	Drawable centerOkNormal;
	Drawable centerOkPress;
	/**
	 * At most one progress dialog is kept; updateFacebookInfo dismisses any earlier one before
	 * showing a new one.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Stays -1 until the head image is tapped, which sets it to EditHeadIconImgPage.modeHead
	 * before the picker opens; mChooseListener passes it on to the editor.
	 */
	int mModel = -1;
	/**
	 * Shared by the close button, the head image and the Done button, and routes by comparing the
	 * view with each field.
	 */
	private NoDoubleClickListener mOnClickListener = new NoDoubleClickListener()
	{
		@Override
		public void onValidClick(View v)
		{
			// Head tap starts the chain replaceImage, then mChooseListener, then
			// myOnBackClickListener, then upLoadUserIconV2.
			if(v == userHeadImageView)
			{
				// isLoadingIcon is set before the upload thread starts and cleared in
				// stopLoadingUpload, so a second pick cannot start while one upload is running.
				if(isLoadingIcon)
				{
					Toast.makeText(getContext(), "用户头像,正在上传用户头像，请稍等", Toast.LENGTH_SHORT).show();
					return;
				}
				Utils.hideKeyboard(getContext(), LoginOnFacebookInfoPage.this.getApplicationWindowToken());
                mModel = EditHeadIconImgPage.modeHead;
				replaceImage();
			}
			else if(v == centerOkLogin)
			{
				// Trims the nickname and then removes every ASCII space, so " a b " becomes "ab"
				// (length 2), and input made only of spaces becomes empty and is rejected.
				nickName = centerNickInput.getText().toString();
				nickName = nickName.trim();
				nickName = nickName.replace(" ", "");
				if(nickName.length() == 0)
				{
					Toast toast = Toast.makeText(getContext(), "请输入昵称", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CLIP_VERTICAL, 0, 0);
					toast.show();
					return;
				}else
				{
					// The icon must have uploaded (iconUpload is set only on a successful upload)
					// and all four login token fields must be present; otherwise a dialog drawn
					// over a screenshot of the activity reports the missing head icon.
					if(!iconUpload
							|| TextUtils.isEmpty(loginInfo.userId)
							|| TextUtils.isEmpty(loginInfo.accessToken)
							|| TextUtils.isEmpty(loginInfo.refreshToken)
							|| TextUtils.isEmpty(loginInfo.tokenExp))
					{
						// The screenshot taken here is passed to CustomDialog, which draws it
						// behind the dialog.
						Bitmap bmp = Utils.captureActivityBitmap((Activity) getContext());
						CustomDialog dialog = new CustomDialog(getContext(), bmp, "头像不能为空！", null, "确定", null);
						MainActivity.activity.showPopPage(dialog);
						return;
					}else
					{
						if(NetWorkUtils.isNetworkAvailable(getContext())){
							updateFacebookInfo();
						}else{
							ToastUtils.showToast(getContext(),"无网络连接");
						}
					}
				}
			}
			else if(v == m_cancelBtn)
	        {
	        	// The background bitmap is recycled before the page is closed; no code below reads
	        	// it after that.
	        	release();
				Utils.hideKeyboard(getContext(), LoginOnFacebookInfoPage.this.getApplicationWindowToken());
	        	MainActivity.activity.closePopPage(LoginOnFacebookInfoPage.this);
	        }
		}
	};
	/**
	 * Dims the close button or head image to half alpha while pressed and restores it on release.
	 * It returns false, so the click listener still receives the tap.
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if(v == m_cancelBtn)
				{
					m_cancelBtn.setAlpha(0.5f);
				}else if(v == userHeadImageView){
					userHeadImageView.setAlpha(0.5f);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(v == m_cancelBtn)
				{
					m_cancelBtn.setAlpha(1f);
				}else if(v == userHeadImageView){
					userHeadImageView.setAlpha(1f);
				}
			}
			return false;
		}
	};
	protected ImageLoader imageLoader;
	/**
	 * With the two layout-inflation constructors, loginInfo stays null and no first-login listener
	 * is set, so the nickname starts empty and Done starts disabled.
	 */
	public LoginOnFacebookInfoPage(Context context,AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initilize();
	}

	public LoginOnFacebookInfoPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initilize();
	}

	LoginInfo loginInfo;
	int loginType;
	OnFirstLoginOnFacebookListener mOnFirstLoginOnFacebookListener;
	/**
	 * The fields are assigned before initilize because initilize reads loginInfo.nickname to
	 * prefill the input and pick Done's first state.
	 */
	public LoginOnFacebookInfoPage(Context context, LoginInfo loginInfo, int loginType, OnFirstLoginOnFacebookListener listener)
	{
		super(context);
		this.loginInfo = loginInfo;
		this.loginType = loginType;
		mOnFirstLoginOnFacebookListener = listener;
		initilize();
	}
	/**
	 * Recycles bgBmp once and nulls it, so a repeat call or a later onClose skips it.
	 */
	final void release()
	{
		if(bgBmp != null && !bgBmp.isRecycled()){
			bgBmp.recycle();
			bgBmp = null;
		}
	}
	/**
	 * Older upload path that posts the file straight to postUserIcon. Its steps around the upload
	 * (spinner, border, thread, handler posts) match upLoadUserIconV2.
	 */
	private void upLoadUserIcon(final String img_file_path)
	{
		isLoadingIcon = true;
		userHeadImageView.setBorderWidth(0f);
		SlibTransAnimation.rotateContinuously(userHeadLoadImageView, 400, null);
		myUploadIconThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null loginInfo gives the network-error toast. A non-null one with a nonzero
				// code or an empty userId posts nothing at all.
				if(loginInfo != null)
				{
					if(loginInfo.code == 0)
					{
						if(loginInfo.userId != null && loginInfo.userId.length() > 0)
						{
							JSONObject json = new JSONObject();
							try{
								json.put("user_id", loginInfo.userId);
								// The token service answers only a signed-in user.
								json.put("access_token", loginInfo.accessToken);
							}catch(JSONException e){
								e.printStackTrace();
							}

							// The content type comes from the file suffix: "x.png" gives
							// "image/png". Any suffix other than the four listed leaves it null.
							String contentType = null;
							if(img_file_path.endsWith(".jpg"))
							{
								contentType = "image/jpg";
							}
							else if(img_file_path.endsWith(".jpeg"))
							{
								contentType = "image/jpeg";
							}
							else if(img_file_path.endsWith(".gif"))
							{
								contentType = "image/gif";
							}
							else if(img_file_path.endsWith(".png"))
							{
								contentType = "image/png";
							}

							ResultUpIconMessage message = ServiceUtils.postUserIcon(json, "user_icon", img_file_path, contentType, new HttpExecutor.HttpProgressListener()
							{
								@Override
								public void onProgress(int total, int cur)
								{

								}
								public void onReadProgress(int total, int cur)
								{

								}
							});
							if(message != null)
							{
								// Success needs code 0 and a non-empty userIconUrl. The URL from
								// the response becomes iconUrl, and the local file is moved to the
								// image loader's cache path for that URL so the next display can
								// be served from disk.
								if(message.code == 0 && message.userIconUrl != null && message.userIconUrl.length() > 0)
								{
									iconFilePath = img_file_path;
									// The previous URL is captured before iconUrl is overwritten
									// so updateHeadIcon can drop its stale disc-cache entry.
									final String oldUrl = iconUrl;
									iconUrl = message.userIconUrl;
									String loadCacheName = ImageLoaderConfig.getCachePath(iconUrl);
									FileUtils.moveFile(img_file_path, loadCacheName);
									iconUpload = true;
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											updateHeadIcon(oldUrl, iconUrl);
											stopLoadingUpload();
										}
									});
								}
								else
								{
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											stopLoadingUpload();
											// On failure the picked file is deleted so the user
											// can pick again from scratch.
											FileUtils.deleteFileByPath(img_file_path);
											Bitmap b = Utils.captureActivityBitmap((Activity) getContext());
											CustomDialog dialog = new CustomDialog(getContext(), b, "上传头像失败!\r\n请重新上传。", null, "确定", null);
											MainActivity.activity.showPopPage(dialog);
										}
									});
								}
							}else
							{
								mHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										stopLoadingUpload();
										FileUtils.deleteFileByPath(img_file_path);
										Bitmap b = Utils.captureActivityBitmap((Activity) getContext());
										CustomDialog dialog = new CustomDialog(getContext(), b, "上传头像失败!\r\n请重新上传。", null, "确定", null);
										MainActivity.activity.showPopPage(dialog);
									}
								});
							}
						}
					}
				}else
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							stopLoadingUpload();
							ToastUtils.showToastWithGravity(getContext(), "上传头像失败，网络异常");
						}
					});
				}
			}
		});
		myUploadIconThread.start();
	}
	/**
	 * Two-step upload run on a worker thread. It first requests an upload token for the signed-in
	 * user, then posts the image with that token's credentials. On success iconUrl becomes the
	 * token's iconFileUrl, not a URL from the upload response.
	 */
	final void upLoadUserIconV2(final String img_file_path)
	{
		isLoadingIcon = true;
		// The ring border is hidden while the spinner turns over the head; stopLoadingUpload puts
		// the 3f border back.
		userHeadImageView.setBorderWidth(0f);
		SlibTransAnimation.rotateContinuously(userHeadLoadImageView, 400, null);
		myUploadIconThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The outer check already requires code 0 and a non-empty userId; if it fails,
				// only the network-error toast is shown and the picked file is kept.
				if(loginInfo != null && loginInfo.code == 0 && !TextUtils.isEmpty(loginInfo.userId))
				{
					if(loginInfo.code == 0)
					{
						if(loginInfo.userId != null && loginInfo.userId.length() > 0)
						{
							JSONObject json = new JSONObject();
							try{
								json.put("user_id", loginInfo.userId);
								// The token service answers only a signed-in user.
								json.put("access_token", loginInfo.accessToken);
							}catch(JSONException e){
								e.printStackTrace();
							}
							ResultOssUploadToken ossUploadToken = ServiceUtils.getOssUploadToken(json);
							if(ossUploadToken != null)
							{
								// The token is used only when the HTTP result is 200, code is 0
								// and all six string fields are non-empty; any gap takes the
								// failure branch below, which deletes the file.
								if(ossUploadToken.resultCode == 200 && ossUploadToken.code == 0
										&& !TextUtils.isEmpty(ossUploadToken.accessKey)
										&& !TextUtils.isEmpty(ossUploadToken.accessToken)
										&& !TextUtils.isEmpty(ossUploadToken.expireIn)
										&& !TextUtils.isEmpty(ossUploadToken.identify)
										&& !TextUtils.isEmpty(ossUploadToken.iconFileKey)
										&& !TextUtils.isEmpty(ossUploadToken.iconFileUrl))
								{
									JSONObject headJson = new JSONObject();
									try{
										// The upload body carries only the object key; the
										// identify, expireIn, accessKey and accessToken values go
										// as separate arguments.
										headJson.put("key", ossUploadToken.iconFileKey);
									}catch(JSONException e){
										e.printStackTrace();
									}
									ResultUpImageMessage imageMessage = ServiceUtils.postUserHeadAndCoverV2(headJson, getContext(),
											ossUploadToken.identify, ossUploadToken.expireIn,
											ossUploadToken.accessKey, ossUploadToken.accessToken,
											img_file_path, new HttpExecutor.HttpProgressListener(){
												@Override
												public void onProgress(int total, int cur)
												{

												}
												public void onReadProgress(int total, int cur)
												{

												}
											});
									// A null response and a nonzero code are both treated as
									// failure.
									if(imageMessage != null && imageMessage.code == 0)
									{
										iconFilePath = img_file_path;
										final String oldUrl = iconUrl;
										iconUrl = ossUploadToken.iconFileUrl;
										// Moving the file into the cache path derived from the new
										// URL lets displayImage in updateHeadIcon load the new
										// head without downloading it again.
										String loadCacheName = ImageLoaderConfig.getCachePath(iconUrl);
										FileUtils.moveFile(img_file_path, loadCacheName);
										// iconUrl and iconUpload are written on this worker thread
										// before the post, so the runnable and any later Done
										// click read the updated values.
										iconUpload = true;
										mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												updateHeadIcon(oldUrl, iconUrl);
												stopLoadingUpload();
											}
										});
									}else
									{
										mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												stopLoadingUpload();
												FileUtils.deleteFileByPath(img_file_path);
												Bitmap b = Utils.captureActivityBitmap((Activity) getContext());
												CustomDialog dialog = new CustomDialog(getContext(), b, "上传头像失败!\r\n请重新上传。", null, "确定", null);
												MainActivity.activity.showPopPage(dialog);
											}
										});
									}
								}else
								{
									mHandler.post(new Runnable()
									{
										@Override
										public void run()
										{
											stopLoadingUpload();
											FileUtils.deleteFileByPath(img_file_path);
											Bitmap b = Utils.captureActivityBitmap((Activity) getContext());
											CustomDialog dialog = new CustomDialog(getContext(), b, "上传头像失败!\r\n请重新上传。", null, "确定", null);
											MainActivity.activity.showPopPage(dialog);
										}
									});
								}
							}else
							{
								mHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										stopLoadingUpload();
										FileUtils.deleteFileByPath(img_file_path);
										Bitmap b = Utils.captureActivityBitmap((Activity) getContext());
										CustomDialog dialog = new CustomDialog(getContext(), b, "上传头像失败!\r\n请重新上传。", null, "确定", null);
										MainActivity.activity.showPopPage(dialog);
									}
								});
							}
						}
					}
				}else
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							stopLoadingUpload();
							ToastUtils.showToastWithGravity(getContext(), "上传头像失败，网络异常");
						}
					});
				}
			}
		});
		myUploadIconThread.start();
	}
	/**
	 * Called only after the click handler has checked the nickname, the uploaded icon, the login
	 * tokens and the network. It sends the profile update on a worker thread and handles the reply
	 * on the main thread.
	 */
	final void updateFacebookInfo()
	{
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(getContext(), "", "请稍后...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject json = new JSONObject();
				try{
					json.put("user_id", loginInfo.userId);
					json.put("access_token", loginInfo.accessToken);
					json.put("nickname", nickName);
					// iconUrl is the URL recorded by the last successful upload.
					json.put("user_icon", iconUrl);
				}catch(JSONException e){

				}
				final ResultMessage message = ServiceUtils.updatePocoUserInfo(json);
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The dialog is dismissed for every outcome before the result is examined.
						if(mProgressDialog != null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if(message != null)
						{
							if(message.code == 0)
							{
								// The previously stored head-icon URL is compared
								// case-insensitively with the new one, and its disc-cache entry is
								// removed only when they differ, so an unchanged URL keeps its
								// cached image.
								final String oldUrl = Configure.getPocoHeadIcon();
								String newUrl = iconUrl;
								if(oldUrl != null && !TextUtils.isEmpty(oldUrl) && !oldUrl.equalsIgnoreCase(newUrl)){
									imageLoader.getDiscCache().remove(oldUrl);
								}
								Configure.setPocoNick(nickName);
								Configure.saveConfig(getContext());
                                // The page is closed before success() is called. The listener must
                                // be non-null, which only the three-argument constructor
                                // guarantees.
                                MainActivity.activity.closePopPage(LoginOnFacebookInfoPage.this);
                                mOnFirstLoginOnFacebookListener.success();
							}else if(message.code == -4)
							{
								// Codes -4 and -5 both give a login-failure toast. loginType 0 and
								// 1 choose between two texts, and any other loginType shows
								// nothing. Other nonzero codes show no message.
								if(loginType == 0)
								{
									ToastUtils.showToastWithGravity(getContext(), "Facebook登录失败");
								}else if(loginType == 1)
								{
									ToastUtils.showToastWithGravity(getContext(), "QQ登录失败");
								}
							}else if(message.code == -5)
							{
								if(loginType == 0)
								{
									ToastUtils.showToastWithGravity(getContext(), "Facebook登录失败");
								}else if(loginType == 1)
								{
									ToastUtils.showToastWithGravity(getContext(), "QQ登录失败");
								}
							}
						}else
						{
							if(loginType == 0)
							{
								ToastUtils.showToastWithGravity(getContext(), "Facebook登录失败，网络异常");
							}else if(loginType == 1)
							{
								ToastUtils.showToastWithGravity(getContext(), "QQ登录失败，网络异常");
							}
						}
					}
				});
			}
		});
		thread.start();
	}

	public void initilize()
	{
		// The image loader singleton is fetched once and kept for updateHeadIcon and the cache
		// cleanup after a successful update.
		if(imageLoader == null)
		{
			imageLoader = ImageLoader.getInstance();
		}
		// The background is decoded at an eighth of the screen in each direction (1080x1920
		// targets 135x240) and then tinted; if either step yields nothing, the page keeps no
		// background.
		Bitmap bg = BitmapFactoryUtils.decodeFitBitmap(getContext(), R.drawable.zz_callfye, ShareData.screenWidth / 8, ShareData.screenHeight / 8);
		if(bg != null && !bg.isRecycled())
		{
			bgBmp = Utils.tintBitmap(bg, 0xFF7F9382, 0x807F9382);
			if(bgBmp != null)
			{
				this.setBackgroundDrawable(new BitmapDrawable(bgBmp));
			}
		}

		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT,topBarHeight);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		m_topTabFr = new RelativeLayout(getContext());
		// RelativeLayout rules refer to sibling ids, so the head container gets id 2 for the BELOW
		// rule on the login container, and the nickname icon gets id 1000 for RIGHT_OF.
		m_topTabFr.setId(1);
		addView(m_topTabFr,layoutParams1);

		m_cancelBtn = new ImageView(getContext());
		m_cancelBtn.setImageResource(R.drawable.jane_close_btn);
		RelativeLayout.LayoutParams layoutParams_cancelBtn = new RelativeLayout.LayoutParams(LayoutParams
				.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams_cancelBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams_cancelBtn.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams_cancelBtn.leftMargin= UtilsIni.getRealPixel(10);
		m_cancelBtn.setLayoutParams(layoutParams_cancelBtn);
		m_cancelBtn.setOnClickListener(mOnClickListener);
		m_cancelBtn.setOnTouchListener(mOnTouchListener);
		m_topTabFr.addView(m_cancelBtn);

		LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams2.topMargin = UtilsIni.getRealPixel(171);
		userHeadCon = new LinearLayout(getContext());
		userHeadCon.setId(2);
		userHeadCon.setOrientation(LinearLayout.VERTICAL);
		userHeadCon.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(userHeadCon,layoutParams2);

		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(userHeadIconWidth,userHeadIconWidth);
		userHeadFrame = new FrameLayout(getContext());
		userHeadCon.addView(userHeadFrame,layoutParams4);

		FrameLayout.LayoutParams layoutParams4_1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		userHeadImageView = new RoundedImageView(getContext());
		userHeadImageView.setScaleType(ScaleType.FIT_CENTER);
		userHeadImageView.setCornerRadius(50f);
		userHeadImageView.setBorderWidth(3f);
		userHeadImageView.setBorderColor(Color.argb(153, 255, 255, 255));
		userHeadImageView.setImageResource(R.drawable.mypocobtndefaulticon);
		userHeadImageView.setOval(true);
		userHeadImageView.setOnClickListener(mOnClickListener);
		userHeadImageView.setOnTouchListener(mOnTouchListener);
		// The spinner overlay is added after the head image in the same FrameLayout, so it draws
		// on top when shown.
		userHeadFrame.addView(userHeadImageView, layoutParams4_1);

		FrameLayout.LayoutParams layoutParams6_1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		userHeadLoadImageView = new ImageView(getContext());
		userHeadLoadImageView.setVisibility(View.GONE);
		userHeadLoadImageView.setImageResource(R.drawable.upload_upicon);
		userHeadFrame.addView(userHeadLoadImageView,layoutParams6_1);

		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams5.topMargin = UtilsIni.getRealPixel(20);
		userHeadTv = new TextView(getContext());
		userHeadTv.setGravity(Gravity.CENTER);
		userHeadTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
		userHeadTv.setTextColor(0x7fFFFFFF);
		userHeadTv.setText("设置头像");
		userHeadCon.addView(userHeadTv,layoutParams5);

		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams3.leftMargin = UtilsIni.getRealPixel(71);
		layoutParams3.rightMargin = UtilsIni.getRealPixel(71);
		layoutParams3.addRule(RelativeLayout.BELOW,userHeadCon.getId());
		layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams3.topMargin = UtilsIni.getRealPixel(77);
		centerLoginCon = new LinearLayout(getContext());
		centerLoginCon.setGravity(Gravity.CENTER_HORIZONTAL);
		centerLoginCon.setOrientation(LinearLayout.VERTICAL);
		addView(centerLoginCon,layoutParams3);

		LinearLayout.LayoutParams layoutParams3_1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,UtilsIni.getRealPixel(100));
		centerNickCon = new RelativeLayout(getContext());
		centerLoginCon.addView(centerNickCon,layoutParams3_1);

		RelativeLayout.LayoutParams layoutParams3_2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		centerNickIcon = new ImageView(getContext());
		centerNickIcon.setScaleType(ScaleType.CENTER_INSIDE);
		centerNickIcon.setImageResource(R.drawable.myposition_user_icon);
		centerNickCon.addView(centerNickIcon,layoutParams3_2);
		centerNickIcon.setId(1000);
		RelativeLayout.LayoutParams layoutParams3_3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams
				.MATCH_PARENT);
		//设置相对于centerNickIcon的位置
		layoutParams3_3.addRule(RelativeLayout.RIGHT_OF,centerNickIcon.getId());
		layoutParams3_3.leftMargin = UtilsIni.getRealPixel(60);
		centerNickInput = new EditTextWithDel(getContext(), Color.WHITE, R.drawable.c9_login_edittextdel_btn);
		centerNickInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		centerNickInput.setBackgroundColor(Color.TRANSPARENT);
		centerNickInput.setPadding(0, 0, UtilsIni.getRealPixel(5), 0);
		centerNickInput.setTextSize(TypedValue.COMPLEX_UNIT_SP,21);
		centerNickInput.setTextColor(getContext().getResources().getColor(android.R.color.white));
		centerNickInput.setHintTextColor(0x7fFFFFFF);
		centerNickInput.setCursorDrawable(R.drawable.c9_login_edittext_cursor);
		centerNickInput.setHint("昵称");
		// Prefills the nickname from the login result; with no loginInfo the field starts empty.
		centerNickInput.setText(loginInfo != null ? loginInfo.nickname : null);
		centerNickInput.setSingleLine();
		centerNickInput.setInputType(InputType.TYPE_CLASS_TEXT);
		centerNickCon.addView(centerNickInput,layoutParams3_3);
		centerNickInput.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// The delete icon is hidden when the field loses focus and restored through
				// updateDrawable when it gains focus.
				if(!hasFocus) {
					if (v instanceof EditTextWithDel) {
						((EditTextWithDel) v).setCompoundDrawablesWithIntrinsicBounds((Drawable) null, null, null, null);
					}
				} else {
					if (v instanceof EditTextWithDel) {
						((EditTextWithDel) v).updateDrawable();
					}
				}
			}
		});
		centerNickInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				Log.d("LoginPage", "centerNickInput.afterTextChanged");
				// centerOkLogin is created after this watcher is attached, so the null check
				// guards early callbacks. Done is enabled on any raw text, even " ", which the
				// click handler then rejects after removing spaces.
				if(centerOkLogin != null){
					if(s.toString().length() > 0){
						centerOkLogin.setEnabled(true);
						centerOkLogin.setBackgroundDrawable(UtilsIni.newSelector(getContext(),centerOkNormal, centerOkPress));
					}
					else{
						centerOkLogin.setEnabled(false);
						// When disabled, Done uses the pressed drawable for both selector states,
						// so it looks the same whether touched or not.
						centerOkLogin.setBackgroundDrawable(UtilsIni.newSelector(getContext(), centerOkPress, centerOkPress));
					}
				}
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(centerOkLogin != null){
					if(s.toString().length() > 0){
						centerOkLogin.setEnabled(true);
						centerOkLogin.setBackgroundDrawable(UtilsIni.newSelector(getContext(),centerOkNormal, centerOkPress));
					}
					else{
						centerOkLogin.setEnabled(false);
						centerOkLogin.setBackgroundDrawable(UtilsIni.newSelector(getContext(), centerOkPress, centerOkPress));
					}
				}
			}
		});

		// A one-pixel divider pinned to the bottom of the nickname row.
		RelativeLayout.LayoutParams lp34 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
		lp34.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView line2 = new ImageView(getContext());
		line2.setScaleType(ScaleType.FIT_XY);
		line2.setImageResource(R.drawable.c2_register_center_line);
		centerNickCon.addView(line2, lp34);


		LinearLayout.LayoutParams layoutParams3_4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams3_4.topMargin = UtilsIni.getRealPixel(181);
		centerOkLogin = new TextView(getContext());
		centerOkLogin.setGravity(Gravity.CENTER);
		centerOkLogin.setText("完成");
		centerOkLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
		centerOkLogin.setTextColor(0xFF8EB89A);


		centerOkNormal = getContext().getResources().getDrawable(R.drawable.c9_login_btn_n);
		centerOkPress = getContext().getResources().getDrawable(R.drawable.c9_login_btn_p);
		//昵称为空时不可点击
		if(loginInfo == null || loginInfo.nickname.isEmpty()){
			centerOkLogin.setBackgroundDrawable(UtilsIni.newSelector(getContext(),centerOkPress, centerOkPress));
			centerOkLogin.setEnabled(false);
		}else{
			centerOkLogin.setBackgroundDrawable(UtilsIni.newSelector(getContext(), centerOkNormal, centerOkPress));
			centerOkLogin.setEnabled(true);
		}
		centerOkLogin.setOnClickListener(mOnClickListener);
		centerLoginCon.addView(centerOkLogin,layoutParams3_4);



	}

	public void setOnLoginListener(OnShareLoginListener l)
	{
		this.mOnLoginListener = l;
	}

	@Override
	public boolean onPageKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onPageKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	@Override
	public boolean onBack()
	{
		return false;
	}

	@Override
	public void onClose()
	{
		// The upload thread is interrupted only if it is not already flagged, and the reference is
		// dropped. Any file path recorded by a successful upload is deleted, and the background
		// bitmap is recycled.
		if(myUploadIconThread != null && !myUploadIconThread.isInterrupted())
		{
			myUploadIconThread.interrupt();
			myUploadIconThread = null;
		}
		if(iconFilePath != null){
			FileUtils.deleteFileByPath(iconFilePath);
		}
		if(bgBmp != null && !bgBmp.isRecycled()){
			bgBmp.recycle();
			bgBmp = null;
		}
	}

	@Override
	public boolean onDestroy()
	{
		return false;
	}

	@Override
	public boolean onPause()
	{
		return false;
	}

	@Override
	public void onRestore()
	{

	}

	@Override
	public boolean onResume()
	{
		return false;
	}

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

	/**
	 * Opens the photo picker as a tagged pop page; the choice comes back through mChooseListener.
	 */
	public void replaceImage()
	{
		PhotoPickerPage page = new PhotoPickerPage(getContext());
		page.setOnChooseListener(mChooseListener);
		page.setMode(0);
		page.refreshPage();
		MainActivity.activity.showTaggedPopPage(page, PhotoPickerPage.class.getSimpleName());
	}
	private OnChooseImageListener mChooseListener = new OnChooseImageListener()
	{
		@Override
		public void onChoose(String dst_folder, String[] img_paths, StyleBean style_bean)
		{
			// Only the first chosen path is used; with an empty or null array the editor receives
			// a null image.
			String img = null;
			if(img_paths != null && img_paths.length > 0)
			{
				img = img_paths[0];
			}
			// The picker is closed first so the editor replaces it on top of this page.
			MainActivity.activity.closeCurrentPopPage();
			// The editor gets a mutable ARGB_8888 copy of the background, so recycling bgBmp later
			// does not affect it.
			EditHeadIconImgPage editHeadIconImgPage = new EditHeadIconImgPage(getContext(), img, bgBmp.copy(Bitmap.Config.ARGB_8888, true), mModel, myOnBackClickListener);
			MainActivity.activity.showTaggedPopPage(editHeadIconImgPage, EditHeadIconImgPage.class.getSimpleName());
		}
	};
	/**
	 * These four fields are shared between the upload thread and the main thread. iconUrl and
	 * iconUpload feed the Done check and the profile update, and isLoadingIcon blocks a second
	 * pick.
	 */
	String iconFilePath = null;
	String iconUrl = null;
	boolean iconUpload = false;
	boolean isLoadingIcon = false;
	OnBackClickListener myOnBackClickListener = new OnBackClickListener()
	{
		@Override
		public void onPathChanged(boolean isVideo, String img)
		{
			// The editor's result path starts the token-based upload, but only when a network is
			// available; otherwise only a toast is shown.
			if(NetWorkUtils.isNetworkAvailable(getContext())){
				upLoadUserIconV2(img);
			}else{
				ToastUtils.showToast(getContext(),"无网络连接");
			}
		}
		@Override
		public void onValueChanged(boolean isVideo, String img, String position)
		{

		}
		@Override
		public void onUpdated()
		{

		}
	};
	/**
	 * 停止头像上传的loading动画
	 */
	public void stopLoadingUpload()
	{
		// Clears the busy flag, restores the ring border removed at upload start, cancels any
		// animation on the overlay and hides it.
		isLoadingIcon = false;
		userHeadImageView.setBorderWidth(3f);
		Animation animation = userHeadLoadImageView.getAnimation();
		if(animation != null)
		{
			animation.cancel();
			userHeadLoadImageView.setAnimation(null);
		}
		userHeadLoadImageView.setVisibility(GONE);
	}
	/**
	 * Displays newUrl in the head view with in-memory and disc caching, honoring EXIF orientation
	 * and using RGB_565. The default icon is shown on failure or an empty URI.
	 */
	public void updateHeadIcon(final String oldUrl, String newUrl)
	{
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(getContext().getResources().getDrawable(R.drawable.mypocobtndefaulticon))
				.showImageForEmptyUri(getContext().getResources().getDrawable(R.drawable.mypocobtndefaulticon))
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		if(imageLoader != null)
		{
			// Resumes the loader in case it was paused elsewhere, then drops the old URL's
			// disc-cache entry when it differs case-insensitively from the new one.
			imageLoader.resume();
			if(oldUrl != null && !TextUtils.isEmpty(oldUrl) && !oldUrl.equalsIgnoreCase(newUrl)){
				imageLoader.getDiscCache().remove(oldUrl);
			}
			// Each loading callback only delegates to the base listener.
			imageLoader.displayImage(newUrl, userHeadImageView, displayImageOptions, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					super.onLoadingCancelled(imageUri, view);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					super.onLoadingFailed(imageUri, view, failReason);
				}
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
					super.onLoadingStarted(imageUri, view);
				}
			});
		}
	}

	/**
	 * Bound to the main looper so the worker threads can post view updates and dialogs safely.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the latest icon-upload thread so onClose can interrupt it; each new upload replaces
	 * the reference.
	 */
	private Thread myUploadIconThread = null;
	/**
	 * Called once after the profile update returns code 0 and the page has closed.
	 */
	public interface OnFirstLoginOnFacebookListener{
		void success();
	}
}
