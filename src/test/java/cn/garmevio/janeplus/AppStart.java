package cn.garmevio.janeplus;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.garmevio.IntroPage.FirstPage;
import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.login2.LoginBiz;
import cn.garmevio.login2.VerifyCodeHelper;
import cn.garmevio.login2.entity.LoginInfo;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.myShare.HomeLoginPage;
import cn.garmevio.myShare.ShareManager;
import cn.garmevio.stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as a device would (mounted storage, the backend replacement on this
 * machine set as the server), from the manifest's launcher intent, and runs its main looper.
 */
public final class AppStart
{
	private AppStart()
	{
	}

	/** Starts the backend replacement and points the app at it. */
	public static String server()
	{
		APIConfig.serverBaseUrl = StubServer.start();
		APIConfig.reset();
		return APIConfig.serverBaseUrl;
	}

	/** Starts MainActivity through the launcher intent and runs it until the home page shows. */
	public static MainActivity start()
	{
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1L << 30; // free memory, as a phone reports it (the picker sizes its photos by it)
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		final MainActivity activity = (MainActivity)Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idleUntil(new BooleanSupplier()
		{
			@Override
			public boolean getAsBoolean()
			{
				return activity.getCurrentPageId() == 0 || activity.getCurrentPageId() == 18;
			}
		}, 20000);
		return activity;
	}

	/**
	 * From the start to home (see home), registers a user on the backend replacement (SMS code, then nickname and
	 * password "password1") and logs in as it on the login page that home's head button opens. Returns the account as registered.
	 */
	public static LoginInfo logIn(MainActivity activity)
	{
		View root = home(activity).getWindow().getDecorView();
		ShareManager.clearLoginInfo(activity); // the account an earlier test of this JVM left
		APIConfig c = APIConfig.getInstance();
		String phone = "138" + String.format("%08d", System.nanoTime() % 100000000);
		VerifyCodeHelper.getVerifyCode(c.getSendSmsVerifyCodeUrl(), c.getVersion(), c.getPlatform(), "86", phone, "register");
		LoginInfo user = LoginBiz.loginByPhoneCodeWithConfig("86", phone, StubServer.smsCode("86", phone));
		LoginBiz.registerThirdPartyUser(c.getRegisterUserInfoUrl(), c.getVersion(), c.getPlatform(), user.userId, user.accessToken, "", "Jane", "password1");
		click(find(root, Main3DPage.class), "headButton");
		long tapped = System.currentTimeMillis();
		Object login = activity.getPopPageByTag(HomeLoginPage.class.getSimpleName());
		((TextView)ReflectionHelpers.getField(login, "phoneEdit")).setText(phone);
		((TextView)ReflectionHelpers.getField(login, "passwordEdit")).setText("password1");
		click(login, "loginButton");
		assertTrue("logged in", idleUntil(ShareManager::ensureQqLogin, 5000));
		idleUntil(() -> System.currentTimeMillis() > tapped + 1000, 2000); // home takes the next tap a second later
		return user;
	}

	/** From the start: taps through the first run's intro and leaves the welcome gate by back, to home. */
	public static MainActivity home(MainActivity activity)
	{
		for(int i = 0; i < 4 && activity.getCurrentPageId() == 18; i++)
		{
			find(activity.getWindow().getDecorView(), FirstPage.class).getChildAt(0).performClick();
		}
		if(activity.getPopPageByTag("WelcomeLoginPage") != null)
		{
			activity.onBackPressed();
		}
		return activity;
	}

	/** Taps the view the page holds in this field and runs the main looper. */
	public static void click(Object page, String field)
	{
		((View)ReflectionHelpers.getField(page, field)).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper (and lets worker threads run) until the condition holds or time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long maxMillis)
	{
		long end = System.currentTimeMillis() + maxMillis;
		while(System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if(condition.getAsBoolean())
			{
				return true;
			}
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException e)
			{
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** The first text view under root showing exactly this text, or null. */
	public static TextView findText(View root, String text)
	{
		if(root instanceof TextView && text.equals(((TextView)root).getText().toString()))
		{
			return (TextView)root;
		}
		if(root instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
			{
				TextView found = findText(((ViewGroup)root).getChildAt(i), text);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the given type under root, or null. */
	public static <T> T find(View root, Class<T> type)
	{
		if(type.isInstance(root))
		{
			return type.cast(root);
		}
		if(root instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++)
			{
				T found = find(((ViewGroup)root).getChildAt(i), type);
				if(found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
