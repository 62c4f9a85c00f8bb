package cn.garmevio.janeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.garmevio.config.Configure;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.utils.Utils;

/**
 * The start (README: mvn -B test -Dtest=StartTest): MainActivity from the manifest's launcher
 * intent, with the backend replacement running, up to the home page; writes
 * target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	/** The start loads and saves the config, copies the H5 script and opens the home page. */
	@Test
	public void startOpensTheHomePage() throws Exception
	{
		MainActivity activity = AppStart.start();
		// first run: the intro comes first; finishing it opens the home page
		if(activity.getCurrentPageId() == 18)
		{
			activity.showMain3DPage(0);
		}
		assertEquals(0, activity.getCurrentPageId());
		View root = activity.getWindow().getDecorView();
		final Main3DPage home = AppStart.find(root, Main3DPage.class);
		assertNotNull(home);
		// the first home of a run lies under the welcome login; "casual browse" (back) uncovers it
		if(activity.getPopPageByTag("WelcomeLoginPage") != null)
		{
			activity.onBackPressed();
		}
		assertTrue(AppStart.idleUntil(() -> home.isShown() && home.getWidth() > 0, 5000));
		assertTrue(new File(Utils.getStoragePath() + "/PocoJanePlus/appdata/js/janeplushx1.js").exists());
		assertTrue(new File(activity.getDir("config", 0), "config.xml").exists());
		assertEquals(Utils.getAppVersion(activity), readBackVersion(activity));
		screenshot(root, new File("target/screens/home.png"));
	}

	private static String readBackVersion(MainActivity activity) throws Exception
	{
		Configure.appVer = null;
		Configure.loadConfig(activity);
		return Configure.appVer;
	}

	static void screenshot(View root, File file) throws Exception
	{
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
