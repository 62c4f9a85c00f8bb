package cn.garmevio.myShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.garmevio.janeplus.AppStart.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ManageResponseCodeCallback;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.VerifyCodeHelper;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.pageAbout.AboutPage2;
import cn.garmevio.pageAbout.SettingPage2;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.ui.CustomDialog;
import cn.garmevio.userCenterPage.ModifyPasswordPage;
import cn.garmevio.userCenterPage.PortfolioPage;

/** The accounts jobs from MainActivity, against the backend replacement and the platform stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest
{
	private MainActivity activity;

	private MainActivity start()
	{
		activity = AppStart.home(AppStart.start());
		ShareManager.clearLoginInfo(activity);
		return activity;
	}

	private Object tagged(Class<?> page)
	{
		return activity.getPopPageByTag(page.getSimpleName());
	}

	/** Logged out, home's head button opens the login page. */
	private Object loginPage()
	{
		click(AppStart.find(activity.getWindow().getDecorView(), Main3DPage.class), "headButton");
		return tagged(HomeLoginPage.class);
	}

	/** On the register page (new account or bind): a new phone, the code sent to it, then 确定. */
	private String enterCode(Object page)
	{
		String phone = newPhone();
		type(page, "phoneInput", phone);
		click(page, "sendCodeBtn");
		await(() -> StubServer.smsCode("86", phone) != null);
		type(page, "codeInput", StubServer.smsCode("86", phone));
		click(page, "confirmBtn");
		return phone;
	}

	private static void await(BooleanSupplier done)
	{
		AppStart.idleUntil(done, 5000);
	}

	private static void type(Object page, String field, String text)
	{
		((TextView)ReflectionHelpers.getField(page, field)).setText(text);
	}

	private static String newPhone()
	{
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** Registering through the app's own requests: code login (OAuth/Register), then nickname and password. */
	private static LoginInfo register(String phone, String password)
	{
		APIConfig c = APIConfig.getInstance();
		VerifyCodeHelper.getVerifyCode(c.getSendSmsVerifyCodeUrl(), c.getVersion(), c.getPlatform(), "86", phone, "register");
		LoginInfo info = LoginBiz.loginByPhoneCodeWithConfig("86", phone, StubServer.smsCode("86", phone));
		LoginBiz.registerThirdPartyUser(c.getRegisterUserInfoUrl(), c.getVersion(), c.getPlatform(), info.userId, info.accessToken, "", "nick", password);
		return info;
	}

	private static void installPackage(MainActivity activity, String name)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = 498;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** The welcome gate's login button opens the phone login page. */
	@Test
	public void welcomeGateOpensLoginPage()
	{
		start();
		WelcomeLoginPage gate = new WelcomeLoginPage(activity);
		activity.showTaggedPopPage(gate, WelcomeLoginPage.class.getSimpleName());
		click(gate, "loginButton");
		assertNotNull(activity.getPopPageByTag(HomeLoginPage.class.getSimpleName()));
	}

	/** A wrong password keeps the user logged out; the right one logs in. */
	@Test
	public void phoneLoginWrongThenRightPassword()
	{
		start();
		String phone = newPhone();
		final LoginInfo account = register(phone, "password1");
		Object page = loginPage();
		type(page, "phoneEdit", phone);
		type(page, "passwordEdit", "password2");
		click(page, "loginButton");
		await(() -> AppStart.find(activity.getWindow().getDecorView(), CustomDialog.class) != null);
		CustomDialog dialog = AppStart.find(activity.getWindow().getDecorView(), CustomDialog.class);
		assertNotNull(dialog);
		assertFalse(ShareManager.ensureQqLogin());

		AppStart.findText(dialog, "确定").performClick();
		type(page, "passwordEdit", "password1");
		AppStart.idleUntil(() -> false, 1100); // the page takes a second tap on one button after a second
		click(page, "loginButton");
		await(() -> ShareManager.ensureQqLogin());
		assertEquals(account.userId, Configure.getPocoUid());
	}

	/** The register page checks the SMS code and moves on to the profile page. */
	@Test
	public void registerChecksCodeThenAsksForProfile()
	{
		start();
		click(loginPage(), "createAccountText");
		enterCode(tagged(RegisterLoginPage.class));
		await(() -> tagged(RegisterLoginInfoPage.class) != null);
		assertNotNull(tagged(RegisterLoginInfoPage.class));
	}

	/** A nickname pasted with an inner space loses just the space on the profile page. */
	@Test
	public void pastedNicknameLosesOnlyItsSpace()
	{
		start();
		click(loginPage(), "createAccountText");
		enterCode(tagged(RegisterLoginPage.class));
		await(() -> tagged(RegisterLoginInfoPage.class) != null);
		TextView nick = ReflectionHelpers.getField(tagged(RegisterLoginInfoPage.class), "nickInput");
		((android.content.ClipboardManager)activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, "Jane Doe"));
		nick.onTextContextMenuItem(android.R.id.paste);
		assertEquals("JaneDoe", nick.getText().toString());
	}

	/** A phone typed with inner spaces gets its code and passes the check as the plain number. */
	@Test
	public void registerWithSpacedPhoneNumber()
	{
		start();
		click(loginPage(), "createAccountText");
		Object page = tagged(RegisterLoginPage.class);
		String phone = newPhone();
		type(page, "phoneInput", phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7));
		click(page, "sendCodeBtn");
		await(() -> StubServer.smsCode("86", phone) != null);
		type(page, "codeInput", StubServer.smsCode("86", phone));
		click(page, "confirmBtn");
		await(() -> tagged(RegisterLoginInfoPage.class) != null);
		assertNotNull(tagged(RegisterLoginInfoPage.class));
	}

	/**
	 * A user signed in by Weibo (no phone) taps the portfolio's cloud album, which opens the bind page; the code
	 * and a password there bind a phone (credit 1011), then the phone logs in.
	 */
	@Test
	public void bindPhoneThenLogInWithIt()
	{
		start();
		installPackage(activity, "com.sina.weibo");
		signIn("weiboIcon", null);
		String uid = Configure.getPocoUid();
		AppStart.idleUntil(() -> false, 1100); // home takes the next tap a second later
		click(AppStart.find(activity.getWindow().getDecorView(), Main3DPage.class), "headButton");
		click(AppStart.find(activity.getWindow().getDecorView(), PortfolioPage.class), "cloudAlbumLayout");
		String phone = setPassword(AppStart.find(activity.getWindow().getDecorView(), RegisterLoginPage.class));
		await(() -> "30".equals(Configure.getPocoIntegral())); // 10 each: the sign-in (1001), the day's (1016), the bind (1011)
		assertEquals("30", LoginBiz.fetchUserInfoWithConfig(uid, Configure.getPocoAccessToken()).credit);
		APIConfig c = APIConfig.getInstance();
		assertEquals(uid, LoginBiz.loginByPhonePassword(c.getLoginUrl(), c.getVersion(), c.getPlatform(), "86", phone, "password1").userId);
	}

	/** On the bind page: a new phone and its code, then password1 on the password page; returns the phone once bound. */
	private String setPassword(Object bind)
	{
		String phone = enterCode(bind);
		await(() -> tagged(SetPswPage.class) != null);
		type(tagged(SetPswPage.class), "passwordEdit", "password1");
		click(tagged(SetPswPage.class), "submitButton");
		await(() -> phone.equals(Configure.getPocoPhone()));
		return phone;
	}

	/** A forgotten password is reset with an SMS code, and the new one logs in. */
	@Test
	public void resetForgottenPassword()
	{
		start();
		String phone = newPhone();
		register(phone, "password1");
		click(loginPage(), "forgotPswText");
		Object check = tagged(ResetLoginPswPage.class);
		type(check, "phoneInput", phone);
		click(check, "getCodeButton");
		await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(check, "codeInput", StubServer.smsCode("86", phone));
		click(check, "okButton");
		await(() -> tagged(ResetPswPage.class) != null);
		type(tagged(ResetPswPage.class), "passwordEdit", "password7");
		click(tagged(ResetPswPage.class), "submitButton");
		await(() -> "修改密码成功！".equals(ShadowToast.getTextOfLatestToast()));
		APIConfig c = APIConfig.getInstance();
		assertEquals(0, LoginBiz.loginByPhonePassword(c.getLoginUrl(), c.getVersion(), c.getPlatform(), "86", phone, "password7").mCode);
	}

	/**
	 * Weibo sign-in (stand-in) from the login page's icon, SinaBlog fetches the profile from the platform (its
	 * stand-in on the backend replacement), TPOAuth logs in: the account carries the Weibo nickname.
	 */
	@Test
	public void weiboLoginSignsInWithPlatformNickname()
	{
		start();
		installPackage(activity, "com.sina.weibo");
		LoginStyle style = ReflectionHelpers.getField(signIn("weiboIcon", null), "loginStyle");
		assertTrue(ShareManager.ensureQqLogin());
		assertEquals(ReflectionHelpers.getField(style.getSinaBlog(), "screenName"), LoginBiz.fetchUserInfoWithConfig(Configure.getPocoUid(), Configure.getPocoAccessToken()).nickName);
	}

	/** QQ, then Facebook: a new user's sign-in binds a phone to the account and stays logged in to it; the next sign-in logs in to it by phone. */
	@Test
	public void qqAndFacebookSignInBindPhoneThenLogIn()
	{
		start();
		installPackage(activity, "com.tencent.mobileqq");
		installPackage(activity, "com.facebook.katana");
		for(String icon : new String[]{"moreLoginIcon", "facebookIcon"})
		{
			RegisterLoginPage bind = (RegisterLoginPage)signIn(icon, RegisterLoginPage.class);
			String phone = setPassword(bind);
			assertEquals(bind.getTokenInfo().userId, Configure.getPocoUid());
			click(AppStart.find(activity.getWindow().getDecorView(), Main3DPage.class), "headButton");
			assertEquals(12, activity.getCurrentPageId()); // logged in: the avatar opens the portfolio
			activity.onBackPressed();
			AppStart.idleUntil(() -> activity.getCurrentPageId() == 0, 5000);
			AppStart.idleUntil(() -> false, 1100); // home takes the next tap a second later
			ShareManager.clearLoginInfo(activity);
			activity.closePopPages();
			Object login = signIn(icon, HomeLoginPage.class);
			type(login, "phoneEdit", phone);
			type(login, "passwordEdit", "password1");
			click(login, "loginButton");
			await(() -> ShareManager.ensureQqLogin());
			assertEquals(bind.getTokenInfo().userId, Configure.getPocoUid());
			ShareManager.clearLoginInfo(activity);
			activity.closePopPages();
		}
	}

	/** On the login page, the icon ("more" twice is QQ) and "打开" sign in; the next page by tag, or with none the login page once logged in. */
	private Object signIn(String icon, Class<?> next)
	{
		final Object page = loginPage();
		click(page, "moreLoginIcon");
		AppStart.idleUntil(() -> false, 1100); // the page takes a second tap on one icon after a second
		click(page, icon);
		AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "打开").performClick();
		await(() -> next == null ? ShareManager.ensureQqLogin() : tagged(next) != null && tagged(next) != page);
		return next == null ? page : tagged(next);
	}

	/** Home's logo -> About -> 分享给好友: sharing to Qzone and to Facebook goes through the stand-ins and reports success on the share page. */
	@Test
	public void shareToQzoneAndFacebookReportsSuccess()
	{
		start();
		installPackage(activity, "com.tencent.mobileqq");
		click(AppStart.find(activity.getWindow().getDecorView(), Main3DPage.class), "logoView");
		click(AppStart.find(activity.getWindow().getDecorView(), AboutPage2.class), "shareLabel");
		Object page = tagged(CenterSharePopPage.class);
		click(page, "qzoneIcon");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		installPackage(activity, "com.facebook.katana");
		ShadowToast.reset();
		click(page, "facebookIcon");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** 205 refreshes the token and retries; 216 shows the expiry dialog, whose button logs out. */
	@Test
	public void expiredTokenRefreshesAndDeadSessionLogsOut()
	{
		AppStart.logIn(start());
		String token = Configure.getPocoAccessToken();
		final boolean[] retried = {false};
		ServiceUtils.handleResponseCode(205, null, new ManageResponseCodeCallback()
		{
			@Override
			public void onRetry()
			{
				retried[0] = true;
			}
		});
		await(() -> retried[0]);
		assertTrue(retried[0]);
		assertNotEquals(token, Configure.getPocoAccessToken());

		ServiceUtils.handleResponseCode(216, null, null);
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		AppStart.findText(dialog.getWindow().getDecorView(), "确定").performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ShareManager.ensureQqLogin());
	}

	/** Logged in by phone, home's logo opens about (19) -> settings -> change password opens the password page. */
	@Test
	public void aboutSettingsOpensChangePassword()
	{
		AppStart.logIn(start());
		click(AppStart.find(activity.getWindow().getDecorView(), Main3DPage.class), "logoView");
		AboutPage2 about = AppStart.find(activity.getWindow().getDecorView(), AboutPage2.class);
		click(about, "settingButton");
		SettingPage2 settings = AppStart.find(activity.getWindow().getDecorView(), SettingPage2.class);
		click(settings, "passwordItem");
		assertNotNull(activity.getPopPageByTag(ModifyPasswordPage.class.getSimpleName()));
	}

	/** An API configuration made without an environment (a null env) is the open host's, prod, and is answered. */
	@Test
	public void configurationWithoutEnvironmentUsesProd()
	{
		AppStart.server();
		APIConfig.init(RuntimeEnvironment.getApplication(), "1.0", null);
		APIConfig c = APIConfig.getInstance();
		assertEquals("prod", c.getEnv());
		assertEquals(0, VerifyCodeHelper.getVerifyCode(c.getSendSmsVerifyCodeUrl(), c.getVersion(), c.getPlatform(), "86", newPhone(), "register").mCode);
	}

}
