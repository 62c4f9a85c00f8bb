package cn.garmevio.myShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.config.Configure;
import cn.garmevio.httpService.ServiceUtils;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.pageAbout.AboutPage2;
import cn.garmevio.pageAbout.SettingPage2;
import cn.garmevio.userCenterPage.ModifyPasswordPage;

@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest
{
	private static MainActivity start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void click(Object page, String field)
	{
		((View)ReflectionHelpers.getField(page, field)).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A1: the welcome gate's login button opens the phone login page. */
	@Test
	public void welcomeGateOpensLoginPage()
	{
		MainActivity activity = start();
		ShareManager.clearLoginInfo(activity);
		WelcomeLoginPage gate = new WelcomeLoginPage(activity);
		activity.showTaggedPopPage(gate, WelcomeLoginPage.class.getSimpleName());
		click(gate, "loginButton");
		assertNotNull(activity.getPopPageByTag(HomeLoginPage.class.getSimpleName()));
	}

	/** A7: sharing to Qzone goes through the QQ stand-in and reports success on the share page. */
	@Test
	public void shareToQzoneReportsSuccess()
	{
		MainActivity activity = start();
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		qq.applicationInfo = new ApplicationInfo();
		qq.applicationInfo.packageName = qq.packageName;
		shadowOf(activity.getPackageManager()).installPackage(qq);
		CenterSharePopPage page = new CenterSharePopPage(activity);
		page.setShareData(null, "简客", "", "http://share.example/w/1", false, 0, null);
		activity.showPopPage(page);
		click(page, "qzoneIcon");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** A8: ret_code 216 shows the expiry dialog, and confirming it logs the user out. */
	@Test
	public void deadSessionDialogLogsOut()
	{
		MainActivity activity = start();
		Configure.setPocoUid("7");
		Configure.setPocoAccessToken("token");
		ServiceUtils.handleResponseCode(216, null, null);
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		findText(dialog.getWindow().getDecorView(), "确定").performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ShareManager.ensureQqLogin());
	}

	/** A9: about (19) -> settings -> change password opens the password page. */
	@Test
	public void aboutSettingsOpensChangePassword()
	{
		MainActivity activity = start();
		AboutPage2 about = (AboutPage2)activity.showPage(19, true);
		ShadowLooper.idleMainLooper();
		click(about, "settingButton");
		SettingPage2 settings = find(activity.getWindow().getDecorView(), SettingPage2.class);
		click(settings, "passwordItem");
		assertNotNull(activity.getPopPageByTag(ModifyPasswordPage.class.getSimpleName()));
	}

	private static <T> T find(View view, Class<T> type)
	{
		if(type.isInstance(view))
		{
			return type.cast(view);
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				T found = find(((ViewGroup)view).getChildAt(i), type);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private static View findText(View view, String text)
	{
		if(view instanceof TextView && text.equals(((TextView)view).getText().toString()))
		{
			return view;
		}
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				View found = findText(((ViewGroup)view).getChildAt(i), text);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
