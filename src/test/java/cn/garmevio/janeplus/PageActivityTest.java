/*
 * Drives MainActivity's pop-page stack and its back handling on home. The first test stacks
 * PopPage instances that log each call from the host, then checks which page gets lifecycle calls,
 * back, keys and activity results. The second test deletes the saved config and presses back twice
 * on home. A temporary SecurityManager turns System.exit into an exception, so the test survives
 * and can check the config file.
 */
package cn.garmevio.janeplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageActivityTest
{
	/** A pop page that notes what the host tells it. */
	static class PopPage extends FrameLayout implements IPage
	{
		/**
		 * A space-separated log of host calls; the assertions compare it exactly or by its ending.
		 */
		String calls = "";

		PopPage(Context context)
		{
			super(context);
		}

		/**
		 * Returns true for back, and after back reaches the top page the test expects the activity
		 * not to be finishing.
		 */
		public boolean onBack() { calls += "back "; return true; }
		public void onClose() { calls += "close "; }
		public boolean onStart() { calls += "start "; return false; }
		public boolean onResume() { calls += "resume "; return false; }
		public boolean onPause() { calls += "pause "; return false; }
		public boolean onStop() { calls += "stop "; return false; }
		public void onRestore() { calls += "restore "; }
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) { calls += "result" + requestCode + " "; return true; }
		public boolean onPageKeyDown(int keyCode, KeyEvent event) { calls += "key "; return true; }
	}

	/** A tagged pop page gets back, keys and results while on top, and closes by its tag. */
	@Test
	public void popPageTakesBackKeysAndResultsUntilClosed()
	{
		MainActivity activity = AppStart.start();
		PopPage lower = new PopPage(activity);
		PopPage upper = new PopPage(activity);
		activity.showTaggedPopPage(lower, "lower");
		activity.showTaggedPopPage(upper, "upper");
		// A second page under an existing tag: the next check shows the tag still maps to the
		// first page shown with it.
		activity.showTaggedPopPage(new PopPage(activity), "upper");
		assertSame(upper, activity.getPopPageByTag("upper"));
		// Exactly one pause and stop, although two showings came after the lower page, so the
		// rejected duplicate did not pause it again.
		assertEquals("pause stop ", lower.calls);

		activity.onBackPressed();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.onActivityResult(7, 0, null);
		// Back, the menu key and the result all reach the top page, in that order.
		assertEquals("back key result7 ", upper.calls);
		assertFalse(activity.isFinishing());

		activity.closePopPageByTag("upper");
		assertNull(activity.getPopPageByTag("upper"));
		// endsWith because earlier calls are already logged: the closed page is paused, stopped,
		// then closed, and the page below it is started and resumed.
		assertTrue(upper.calls.endsWith("pause stop close "));
		assertTrue(lower.calls.endsWith("start resume "));
	}

	/** On the home page a first back only warns; a second one saves the config and exits. */
	@Test
	public void backTwiceOnHomeSavesTheConfigAndExits()
	{
		StartJobsTest.home();
		MainActivity activity = MainActivity.activity;
		File config = new File(activity.getDir("config", 0), "config.xml");
		// The delete succeeding proves the start saved the config, and the exists check at the end
		// proves the exiting back wrote it again.
		assertTrue(config.delete());
		activity.onBackPressed();
		assertEquals("再按一次返回键退出简客", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		SecurityManager system = System.getSecurityManager();
		// checkPermission is left empty so every other check passes; only checkExit throws, so
		// System.exit becomes a SecurityException that is caught below.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			activity.onBackPressed();
			// Reached only if the second back returns without calling System.exit.
			fail();
		}
		catch(SecurityException exit)
		{
		}
		finally
		{
			// Restored in finally so that later tests run under the previous manager even if the
			// assertion fails.
			System.setSecurityManager(system);
		}
		assertTrue(activity.isFinishing());
		assertTrue(config.exists());
	}
}
