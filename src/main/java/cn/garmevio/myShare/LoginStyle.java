/*
 * Signs the user in, either by phone number and password or through WeChat, Weibo, QQ or Facebook
 * authorization, and stores the resulting session in Configure. Each flow shows a LoadingDialogV1
 * held in the single loadingDialog field and starts an asynchronous request whose result comes
 * back through the main-thread handler; the result either saves the tokens and closes the login
 * pages or shows an error. QQ and Facebook authorization lead into checkThirdPartyBinding, which
 * asks the server whether the account is bound and opens a registration or login page. WeChat and
 * Weibo go straight to loginWithThirdParty, which exchanges the platform tokens for a session.
 * WeChat takes two calls: loginWeixin sends the authorization request, and bindWeixin must later
 * be given the returned code on the same LoginStyle instance.
 */
package cn.garmevio.myShare;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.checkTPAndRelatePhone.CheckTPInfo;
import cn.garmevio.httpService.checkTPAndRelatePhone.TPLoginRequest;
import cn.garmevio.janeplus.IPage;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.TPLoginBiz;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.login2.entity.TPLoginInfo;
import cn.garmevio.statistics.TongJi;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.ui.LoadingDialogV1;
import cn.garmevio.ui.UIAlertViewDialog;
import cn.garmevio.userCenterPage.UserInfoLoader;
import cn.garmevio.userCenterPage.UserIntegralManager;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.utils.ToastUtils;

/**
 * 登陆工具类：手机号登陆，以及微信、微博、QQ、Facebook第三方登陆。
 * 第三方授权成功后访问POCO，检查是否需要再绑定手机号。
 */
public class LoginStyle
{
	private final String tag="LoginStyle";

	/**
	 * Platform helpers are created on the first login of their kind and reused afterwards, so the
	 * getters at the end return null until then.
	 */
	private SinaBlog sinaBlog;
	private CustomFacebookBlog facebookBlog;
	private QzoneBlog2 qzoneBlog;
	private WeiXinBlog weixinBlog;
	/**
	 * Holds the loading dialog of whichever flow ran last. dismissLoadingDialog closes it and
	 * nulls the field, so repeated dismiss calls do nothing.
	 */
	protected LoadingDialogV1 loadingDialog=null;
	/**
	 * Main-looper handler, passed to the request helpers and used by bindWeixin's worker thread to
	 * get back onto the UI thread before touching dialogs, toasts or pages.
	 */
	private Handler handler=new Handler(Looper.getMainLooper());

	/**
	 * Notified on a successful login here, and also handed to the RegisterLoginPage and
	 * HomeLoginPage opened by checkThirdPartyBinding so those pages can report later logins.
	 */
	private OnShareLoginListener loginListener;
	private BindCallback bindCallback;

	/**
	 * context is used for dialogs, toasts and helper construction; page is the pop page closed
	 * after a successful login.
	 */
	Context context;
	IPage page;

	public LoginStyle(Context context, IPage page)
	{
		this.context = context;
		this.page = page;
	}

	public void setOnShareLoginListener(OnShareLoginListener listener)
	{
		loginListener = listener;
	}

	/**
	 * Only the phone-number success path invokes this callback.
	 */
	public void setBindCallback(BindCallback callback)
	{
		bindCallback = callback;
	}

	//手机号登陆
	public void login(String account, String nid, String area, String areaName, final Bitmap bit)
	{
		// Closes any dialog left from an earlier attempt before a new one is tracked.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		loadingDialog = new LoadingDialogV1(context);
		loadingDialog.show();

		// A null loginInfo in the callback is treated as a network failure; otherwise mCode picks
		// the outcome.
		LoginBiz.loginByPhonePasswordAsync(area, account, nid, handler, new RequestCallback<LoginInfo>()
		{
			@Override
			public void onResult(LoginInfo loginInfo)
			{
				dismissLoadingDialog();

				if (loginInfo != null)
				{

					// Code 0 is success; 10003, 10004 and 10005 each get a fixed dialog; any other
					// code toasts the server's mNotice text.
					switch (loginInfo.mCode)
					{
						case 0: //登陆成功
						{
							// Code 0 only counts if all three token fields are non-empty;
							// otherwise nothing is saved and no message appears.
							if (!TextUtils.isEmpty(loginInfo.accessToken) && !TextUtils.isEmpty(loginInfo.refreshToken) && !TextUtils.isEmpty(loginInfo.expireTime))
							{
								Configure.setPocoUid(loginInfo.userId);
								Configure.setPocoAccessToken(loginInfo.accessToken);
								Configure.setPocoRefreshToken(loginInfo.refreshToken);
								Configure.setPocoExpireTime(loginInfo.expireTime);
								Configure.setPocoArea(area);
								Configure.setPocoAreaName(areaName);
								Configure.setPocoPhone(account);
								// Marks the session as phone-based; loginWithThirdParty writes the
								// platform types instead.
								Configure.setPocoBuildType(Configure.PocoType.PHONE.getValue());

								// Persists the values set above in one save.
								Configure.saveConfig(context);

								// getInstance may return null, in which case the reset is skipped.
								if (UserInfoLoader.getInstance() != null)
								{
									UserInfoLoader.getInstance().setLastUpdateTime(0L);
								}

								if (loginListener != null)
								{
									loginListener.onLoginSuccess();
								}

								//绑定激活
								if (bindCallback != null) bindCallback.onSuccess();

								// Closes this helper's page and, by tag, the welcome login page.
								MainActivity.activity.closePopPage(page);
								MainActivity.activity.closePopPageByTag(WelcomeLoginPage.class.getSimpleName());
							}
						}
						break;
						case 10003:
						{
							// Each dialog gets its own mutable ARGB_8888 copy of bit rather than
							// the caller's bitmap; a null bit gives a dialog with no image.
							CustomDialog dlg = new CustomDialog(context, bit != null ? bit.copy(Bitmap.Config.ARGB_8888, true) : null, "账号不存在！请重新输入", null, "确定", null);
							MainActivity.activity.showPopPage(dlg);
						}
						break;
						case 10004: //禁用
						{
							CustomDialog dlg = new CustomDialog(context, bit != null ? bit.copy(Bitmap.Config.ARGB_8888, true) : null, "您的账号已被限制，无法登陆", null, "确定", null);
							MainActivity.activity.showPopPage(dlg);
						}
						break;
						case 10005: //密码错误
						{
							CustomDialog dlg = new CustomDialog(context, bit != null ? bit.copy(Bitmap.Config.ARGB_8888, true) : null, "您输入的密码不正确\r\n请重新输入", null, "确定", null);
							MainActivity.activity.showPopPage(dlg);
						}
						break;
						default:
							ToastUtils.showToast(context, loginInfo.mNotice);
							break;
					}

				}
				else
				{
					ToastUtils.showToast(context, "登录失败，网络异常");
				}
			}
		});
	}

	/**
	 * Asks for confirmation before leaving for WeChat and checks the network only after the user
	 * taps open. Of the four confirmation dialogs, only this one records a failure statistic when
	 * offline.
	 */
	public void showWeixinLoginDialog()
	{
		new UIAlertViewDialog(context).setMessage("“简客”要打开“微信”，是否允许？")
				.setPositiveButton("打开", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (NetWorkUtils.isNetworkAvailable(context))
						{
							loginWeixin();
						}
						else
						{
							TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微信登录_登录失败, context);
							ToastUtils.showToast(context, "无网络连接");
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Same confirm-then-check-network pattern as showWeixinLoginDialog, leading to loginSina.
	 */
	public void showSinaLoginDialog()
	{
		new UIAlertViewDialog(context).setMessage("“简客”要打开“新浪”，是否允许？")
				.setPositiveButton("打开", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (NetWorkUtils.isNetworkAvailable(context))
						{
							loginSina();
						}
						else
						{
							ToastUtils.showToast(context, "无网络连接");
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Same pattern, leading to loginQq.
	 */
	public void showQqLoginDialog()
	{
		new UIAlertViewDialog(context).setMessage("“简客”要打开“QQ”，是否允许？")
				.setPositiveButton("打开", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (NetWorkUtils.isNetworkAvailable(context))
						{
							loginQq();
						}
						else
						{
							ToastUtils.showToast(context, "无网络连接");
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Same pattern, leading to loginFacebook.
	 */
	public void showFacebookLoginDialog()
	{
		new UIAlertViewDialog(context).setMessage("“简客”要打开“Facebook”，是否允许？")
				.setPositiveButton("打开", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (NetWorkUtils.isNetworkAvailable(context))
						{
							loginFacebook();
						}
						else
						{
							ToastUtils.showToast(context, "无网络连接");
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	// 微信登陆
	public void loginWeixin()
	{
		// bindWeixin later relies on this instance; if loginWeixin never ran, bindWeixin ignores
		// the code.
		if (weixinBlog == null)
		{
			weixinBlog = new WeiXinBlog(context);
		}
		if (weixinBlog.isAppAvailable())
		{
			weixinBlog.sendAuthRequest();
		}
		else
		{
			// When WeChat is not usable, the helper's errorCode is passed on for ShareManager to
			// report.
			ShareManager.showShareError(context, weixinBlog.errorCode, true);
		}
	}

	//微信登陆回调
	public void bindWeixin(final String code)
	{
		// Handles the authorization code from WeChat. It does nothing unless loginWeixin created
		// weixinBlog first.
		if (weixinBlog != null)
		{
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			loadingDialog = new LoadingDialogV1(context);
			loadingDialog.showWithMessage("绑定微信中...");

			// Both fetch steps run off the main thread. Every outcome is posted back through
			// handler before the dialog, statistics or toasts are touched.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					weixinBlog.setCode(code);
					if (weixinBlog.fetchAccessToken())
					{
						if (weixinBlog.fetchUserInfo())
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Forwards open id, access token, refresh token, expiry and
									// union id. loginWithThirdParty dismisses the current dialog
									// itself.
									loginWithThirdParty("weixin_open", weixinBlog.getOpenId(), weixinBlog.getAccessToken(), weixinBlog.getRefreshToken(), weixinBlog.getExpiresIn(), weixinBlog.getUnionId());
								}
							});
						}
						else
						{
							// A failed user-info fetch is handled exactly like the failed token
							// fetch below: close the dialog, recreate the API, record the failure
							// and toast.
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									dismissLoadingDialog();
									weixinBlog.recreateApi();
									TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微信登录_登录失败, context);
									ToastUtils.showToast(context, "微信绑定失败");
								}
							});
						}
					}
					else
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								dismissLoadingDialog();
								weixinBlog.recreateApi();
								TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微信登录_登录失败, context);
								ToastUtils.showToast(context, "微信绑定失败");
							}
						});
					}
				}
			}).start();
		}
	}

	// facebook登陆
	public void loginFacebook()
	{
		if (facebookBlog == null)
		{
			facebookBlog = new CustomFacebookBlog(context);
		}

		// The dialog is created but not shown here; it is handed to facebookBlog.login together
		// with the callback.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new LoadingDialogV1(context);

		facebookBlog.login(new CustomFacebookBlog.BindFacebookCallbackV2()
		{
			@Override
			public void onSuccess2(String token, String openId, long expiresTime, String nickName)
			{
				TongJi.SensorsData.trackClick(R.string.登录_第三方登录_Faceboook登录_登录成功, context);
				// Only the open id and nickname are used; token and expiry are dropped and the
				// server check decides what happens next.
				checkThirdPartyBinding("facebook", openId, nickName);
			}

			@Override
			public void onFailure()
			{
				// State 16386 gives a toast, 20496 a not-installed dialog with no statistic, and
				// 20497 a cancelled-authorization dialog. Any other state shows nothing.
				if (facebookBlog.state == 16386)
				{
					TongJi.SensorsData.trackClick(R.string.登录_第三方登录_Faceboook登录_登录失败, context);
					ToastUtils.showToast(context, "绑定Facebook错误");
				}
				else if (facebookBlog.state == 20496)
				{
					new UIAlertViewDialog(context)
							.setMessage("您未安装Facebook客户端或版本太低")
							.setNegativeButton("确定", null).create().show();
				}
				else if (facebookBlog.state == 20497)
				{
					TongJi.SensorsData.trackClick(R.string.登录_第三方登录_Faceboook登录_登录失败, context);
					new UIAlertViewDialog(context)
							.setMessage("绑定失败您取消了客户端授权")
							.setNegativeButton("确定", null).create().show();
				}
			}
		}, loadingDialog);
	}

	//新浪登陆
	public void loginSina()
	{
		if (sinaBlog == null)
		{
			sinaBlog = new SinaBlog(context);
		}
		// Clears the helper's own progress flag while this class shows its own loading dialog.
		sinaBlog.showProgress = false;

		loadingDialog = new LoadingDialogV1(context);
		loadingDialog.showWithMessage("绑定微博中...");

		sinaBlog.authorize(new SinaBlog.BindSinaCallback()
		{
			@Override
			public void onBindSuccess(String token, String expiresIn, String uid, String userName, String nickName)
			{
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				// The Weibo token is passed as both access and refresh token. unionId is null, so
				// no unionid pair is sent.
				loginWithThirdParty("sina", uid, token, token, expiresIn, null);

				TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微博登录_登录成功, context);
			}

			@Override
			public void onBindFailed()
			{
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// Only states 16386 and 20496 produce feedback; any other failure just closes the
				// dialog.
				if (sinaBlog.state == 16386)
				{
					TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微博登录_登录失败, context);
					ToastUtils.showToast(context, "绑定微博错误");
				}
				else if (sinaBlog.state == 20496)
				{
					TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微博登录_登录失败, context);
					new UIAlertViewDialog(context)
							.setMessage("您未安装微博客户端或版本太低")
							.setNegativeButton("确定", null).create().show();
				}
			}
		});
	}

	//QQ登陆
	public void loginQq()
	{
		if (qzoneBlog == null)
		{
			qzoneBlog = new QzoneBlog2(context);
		}

		loadingDialog = new LoadingDialogV1(context);
		// Same arrangement as loginSina: the helper's progress flag is off and this class shows
		// the dialog.
		qzoneBlog.showProgress = false;
		loadingDialog.showWithMessage("绑定QQ中...");
		qzoneBlog.bindQzone(new QzoneBlog2.BindQzoneCallback()
		{
			@Override
			public void onSuccess(String token, String expiresIn, String openId, String unionId)
			{
				// nick stays null when the helper has no user info, and is then forwarded as a
				// null nickname.
				String nick = null;
				String icon = null;

				TongJi.SensorsData.trackClick(R.string.登录_第三方登录_QQ登录_登录成功, context);

				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				if (qzoneBlog.getUserInfo() != null)
				{
					nick = qzoneBlog.getUserInfo().name;
					icon = qzoneBlog.getUserInfo().avatarUrl;
				}
				checkThirdPartyBinding("qq", openId, nick);
			}

			@Override
			public void onFailure()
			{
				if (loadingDialog != null)
				{
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// State 20496 gets the not-installed dialog; every other state gets a generic
				// toast. Both record the failure.
				switch (qzoneBlog.state)
				{
					case 20496:
						TongJi.SensorsData.trackClick(R.string.登录_第三方登录_QQ登录_登录失败, context);
						new UIAlertViewDialog(context)
								.setMessage("您未安装QQ客户端或版本太低")
								.setNegativeButton("确定", null).create().show();
						break;

					default:
						TongJi.SensorsData.trackClick(R.string.登录_第三方登录_QQ登录_登录失败, context);

						ToastUtils.showToast(context, "绑定QQ失败");
						break;
				}
			}
		});
	}

	//检查三方绑定
	private void checkThirdPartyBinding(final String partner, String open_id, final String nickName)
	{
		// Closes the authorization dialog. A message dialog is opened only for sina, qzone and qq,
		// so a facebook check runs without one.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		if (partner.equalsIgnoreCase("sina"))
		{
			loadingDialog = new LoadingDialogV1(context);
			loadingDialog.showWithMessage("绑定微博中...");
		}
		else if (partner.equalsIgnoreCase("qzone"))
		{
			loadingDialog = new LoadingDialogV1(context);
			loadingDialog.showWithMessage("绑定QQ空间中...");
		}
		else if (partner.equalsIgnoreCase("qq"))
		{
			loadingDialog = new LoadingDialogV1(context);
			loadingDialog.showWithMessage("绑定QQ中...");
		}
		TPLoginRequest.checkTPInfoAsync(open_id, partner, true, handler, new RequestCallback<CheckTPInfo>()
		{
			@Override
			public void onResult(CheckTPInfo info)
			{
				dismissLoadingDialog();

				if (info != null)
				{
					// With code 0, partnerStatus 0 means the platform account is not yet linked,
					// so the user is sent to registration. Otherwise mobileStatus decides between
					// phone binding and login.
					if (info.mCode == 0)
					{
						if (info.partnerStatus == 0) //第三方账号未绑定
						{
							RegisterLoginPage page = new RegisterLoginPage(context);
							page.setTipTv(R.string.bind_open_tip1);
							page.setOnLoginListener(loginListener);
							// The registration page is shown before HomeLoginPage is closed by
							// tag.
							MainActivity.activity.showTaggedPopPage(page, RegisterLoginPage.class.getSimpleName());
							MainActivity.activity.closePopPageByTag(HomeLoginPage.class.getSimpleName());
						}
						else
						{
							if (info.mobileStatus == 0) //未绑定手机号
							{
								// A complete token set lets the registration page carry the
								// account's tokens and header; the platform nickname is copied
								// into tokenInfo first.
								if (info.tokenInfo != null
										&& !TextUtils.isEmpty(info.userId)
										&& !TextUtils.isEmpty(info.tokenInfo.accessToken)
										&& !TextUtils.isEmpty(info.tokenInfo.refreshToken)
										&& !TextUtils.isEmpty(info.tokenInfo.expiresAt)
										)
								{

									info.tokenInfo.nickName = nickName;

									RegisterLoginPage page = new RegisterLoginPage(context);
									page.setTipTv(R.string.bind_open_tip1);
									page.setWithHead(true);
									page.setTokenInfo(info.tokenInfo);
									page.setOnLoginListener(loginListener);
									MainActivity.activity.showTaggedPopPage(page, RegisterLoginPage.class.getSimpleName());
									MainActivity.activity.closePopPageByTag(HomeLoginPage.class.getSimpleName());
								}
								else if (info.tokenInfo != null && !TextUtils.isEmpty(info.tokenInfo.limitInfo))
								{
									ToastUtils.showToast(context, "您的账户已受限，无法登录");
								}
								else
								{
									// Failure toasts exist only for facebook, qzone and qq; any
									// other partner gets no message here.
									if (partner.equalsIgnoreCase("facebook"))
									{
										ToastUtils.showToast(context, "绑定Facebook登录失败");
									}
									else if (partner.equalsIgnoreCase("qzone"))
									{
										ToastUtils.showToast(context, "绑定QQ空间登录失败");
									}
									else if (partner.equalsIgnoreCase("qq"))
									{
										ToastUtils.showToast(context, "绑定QQ登录失败");
									}
								}
							}
							else //已绑定手机号，去登录
							{
								// Any existing HomeLoginPage is closed before the new one is shown
								// under the same tag, so only one tagged instance stays open.
								TongJi.trackEvent("简客/登录");
								HomeLoginPage page = new HomeLoginPage(context);
								page.setOnLoginListener(loginListener);
								MainActivity.activity.closePopPageByTag(HomeLoginPage.class.getSimpleName());
								MainActivity.activity.showTaggedPopPage(page, HomeLoginPage.class.getSimpleName());
							}
						}
					}
					else if (partner.equals("facebook"))
					{
						TongJi.SensorsData.trackClick(R.string.登录_第三方登录_Faceboook登录_登录失败, context);
						ToastUtils.showToast(context, "绑定Facebook登录失败");
					}
				}
				else
				{
					// A null info is treated as a network failure, with a toast for facebook,
					// qzone or qq only.
					if (partner.equalsIgnoreCase("facebook"))
					{
						TongJi.SensorsData.trackClick(R.string.登录_第三方登录_Faceboook登录_登录失败, context);
						ToastUtils.showToast(context, "绑定Facebook登录失败");
					}
					else if (partner.equalsIgnoreCase("qzone"))
					{
						ToastUtils.showToast(context, "绑定QQ空间登录失败");
					}
					else if (partner.equalsIgnoreCase("qq"))
					{
						ToastUtils.showToast(context, "绑定QQ登录失败");
					}
				}
			}
		});
	}

	//第三方登陆
	private void loginWithThirdParty(final String partner, String openId, String accessToken, String refreshToken, String expiresTime, String unionId)
	{
		// Replaces any earlier dialog with a partner-specific one. A partner other than sina,
		// weixin_open or qq gets an empty message.
		dismissLoadingDialog(); //检测第三方绑定的dialog关闭

		String message = "";
		if (partner.equalsIgnoreCase("sina"))
		{
			message = "绑定微博中...";
		}
		else if (partner.equalsIgnoreCase("weixin_open"))
		{
			message = "绑定微信中...";
		}
		else if (partner.equalsIgnoreCase("qq"))
		{
			message = "绑定QQ中...";
		}
		loadingDialog = new LoadingDialogV1(context);
		loadingDialog.showWithMessage(message);

		// The trailing argument is a unionid Pair only when unionId is non-empty, and null
		// otherwise. For example, Weibo passes null and so sends no pair.
		TPLoginBiz.bindTpLoginAsync(openId, accessToken, refreshToken, expiresTime, partner, handler, new RequestCallback<TPLoginInfo>()
		{
			@Override
			public void onResult(TPLoginInfo info)
			{
				dismissLoadingDialog();

				if (info != null)
				{
					// Success needs code 0 plus non-empty user id, access token, refresh token and
					// expiry; any empty field takes the failure branch.
					if (info.mCode == 0 && !TextUtils.isEmpty(info.userId)
							&& !TextUtils.isEmpty(info.accessToken)
							&& !TextUtils.isEmpty(info.refreshToken)
							&& !TextUtils.isEmpty(info.expireTime)
							)
					{
						Configure.setPocoUid(info.userId);
						Configure.setPocoAccessToken(info.accessToken);
						Configure.setPocoRefreshToken(info.refreshToken);
						Configure.setPocoExpireTime(info.expireTime);

						Configure.setPocoPhone(info.mobile);
						Configure.setPocoArea(info.zoneNum);

						// Build type is set per partner. A partner not listed here keeps whatever
						// build type was saved before.
						if (partner.equalsIgnoreCase("sina"))
						{
							Configure.setPocoBuildType(Configure.PocoType.SINA.getValue());
						}
						else if (partner.equalsIgnoreCase("qzone"))
						{
							Configure.setPocoBuildType(Configure.PocoType.QQZONE.getValue());
						}
						else if (partner.equalsIgnoreCase("qq"))
						{
							Configure.setPocoBuildType(Configure.PocoType.QQ.getValue());
						}
						else if (partner.equalsIgnoreCase("weixin_open"))
						{
							Configure.setPocoBuildType(Configure.PocoType.WEIXIN.getValue());
						}

						// Persists all the session fields in one save.
						Configure.saveConfig(context);

						if (UserInfoLoader.getInstance() != null)
						{
							UserInfoLoader.getInstance().setLastUpdateTime(0L);
						}

						if (partner.equalsIgnoreCase("sina"))
						{
							TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微博登录_登录成功, context);
							ToastUtils.showToast(context, "绑定微博登录成功");
						}
						else if (partner.equalsIgnoreCase("weixin_open"))
						{
							TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微信登录_登录成功, context);
							ToastUtils.showToast(context, "微信绑定成功");
						}
						else if (partner.equalsIgnoreCase("qq"))
						{
							ToastUtils.showToast(context, "绑定QQ登录成功");
						}
						// Credits points for a third-party login before listeners are notified and
						// pages close.
						UserIntegralManager.getInstance(context).incomeIntegral(UserIntegralManager.ActionId.ThirdPartLogin);
						if (loginListener != null)
						{
							loginListener.onLoginSuccess();
						}

						// Closes this helper's page and, by tag, the welcome login page, as the
						// phone login does.
						MainActivity.activity.closePopPage(page);
						MainActivity.activity.closePopPageByTag(WelcomeLoginPage.class.getSimpleName());
					}
					else
					{
						// The failure message depends on the partner; an unlisted partner leaves
						// msg empty.
						String msg = "";
						if (partner.equalsIgnoreCase("sina"))
						{
							TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微博登录_登录失败, context);
							msg = "绑定微博登录失败";
						}
						else if (partner.equalsIgnoreCase("weixin_open"))
						{
							TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微信登录_登录失败, context);
							msg = "微信绑定失败";
						}
						else if (partner.equalsIgnoreCase("qq"))
						{
							msg = "绑定QQ登录失败";
						}
						ToastUtils.showToast(context, msg);
					}
				}
				else
				{
					// A null info means the request itself failed; the messages mark it as a
					// network error.
					String msg = "";
					if (partner.equalsIgnoreCase("sina"))
					{
						TongJi.SensorsData.trackClick(R.string.登录_第三方登录_微博登录_登录失败, context);
						msg = "绑定微博登录失败,网络异常";
					}
					else if (partner.equalsIgnoreCase("weixin_open"))
					{
						msg = "微信绑定失败,网络异常";
					}
					else if (partner.equalsIgnoreCase("qq"))
					{
						msg = "绑定QQ登录失败,网络异常";
					}
					ToastUtils.showToast(context, msg);
				}
			}
		}, (TextUtils.isEmpty(unionId) ? null : new Pair("unionid", unionId)));
	}

	/**
	 * Safe to call repeatedly. The request callbacks call it first so that their dialog is gone
	 * before any result UI appears.
	 */
	public void dismissLoadingDialog()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Returns null until loginSina has run at least once.
	 */
	public SinaBlog getSinaBlog()
	{
		return sinaBlog;
	}

	/**
	 * Returns null until loginFacebook has run at least once.
	 */
	public CustomFacebookBlog getFacebookBlog()
	{
		return facebookBlog;
	}

	/**
	 * Returns null until loginQq has run at least once.
	 */
	public QzoneBlog2 getQzoneBlog()
	{
		return qzoneBlog;
	}
}
