/*
 * Drives the template list under Robolectric through a rating unlock. A market activity is
 * registered first. The list is then opened on the stored template, its cell is tapped, and the
 * unlock page's download and share buttons are pressed. The started market intent is checked and a
 * cancelled result is fed back. The test then waits for the download and reads the lock state back
 * from the database.
 */
package cn.garmevio.pageModelList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import cn.garmevio.dblib.DblibUtils;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.pageH5.H5AddPageTest;
import cn.garmevio.pageShare.UnlockSharePage2;

@RunWith(RobolectricTestRunner.class)
public class ThumbItemTest
{
	/** A served template locked for a rating opens the market page; it stays locked until the market page returns, then it is unlocked and downloads. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ratingTheAppUnlocksTheTemplateWhenTheMarketReturns()
	{
		MainActivity activity = AppStart.start();
		ResolveInfo market = new ResolveInfo(); // the phone has a market app
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "market.app";
		market.activityInfo.name = "market.app.Details";
		// Registers the fake market so this exact view intent resolves; the test later expects the
		// same URI in the started intent.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.garmevio.janeplus")), market);
		// Waits up to 20000 ms of looper time for the preview with tracking id 2009 to be stored
		// before the list is opened.
		assertTrue(AppStart.idleUntil(() -> TemplatePreviewUtils.findNonFontPreviewByTrackingId("2009") != null, 20000));
		activity.openModelListPage(null, 7, null, 0, null, false);
		assertTrue(AppStart.idleUntil(() -> H5AddPageTest.cell(activity.getWindow().getDecorView(), "2009") != null, 5000));
		ThumbItem item = H5AddPageTest.cell(activity.getWindow().getDecorView(), "2009");
		item.contentLayout.performClick();
		UnlockSharePage2 page = AppStart.find(activity.getWindow().getDecorView(), UnlockSharePage2.class);
		page.findViewById(R.id.unlock_share_page_2_rl_download_or_unlock).performClick();
		// Half a second of main-looper time lets the unlock page react before the next button is
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		page.findViewById(R.id.unlock_share_page_2_rl_unlock_share).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		ShadowActivity.IntentForResult rating = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("market://details?id=cn.garmevio.janeplus", rating.intent.getDataString());
		assertEquals(10, rating.requestCode);
		// Until a result comes back, the template has no style download under way.
		assertNull(item.getTemplatePreview().mStyleResDownLoad);
		// Even a cancelled result is enough: returning from the market unlocks the template.
		shadowOf(activity).receiveResult(rating.intent, Activity.RESULT_CANCELED, null);
		assertTrue(AppStart.idleUntil(() -> !item.getTemplatePreview().getNeedDown(), 20000));
		// Clears the DAO session's cached entities so the lookup below reads the stored lock
		// value, not a cached object.
		DblibUtils.getDaoSession().clear();
		assertEquals("none", TemplatePreviewUtils.findNonFontPreviewByTrackingId("2009").getRes_arr().get(0).getPreviewDic().getPreviewLock());
	}
}
