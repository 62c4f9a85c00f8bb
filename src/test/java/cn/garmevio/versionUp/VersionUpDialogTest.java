package cn.garmevio.versionUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.api.req.appupdate.AppUpdateInfo;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.janeplus.R;
import cn.garmevio.stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpDialogTest
{
	/**
	 * The home page asks Init/UpdateApp; a newer published release pops up with its version and at most five
	 * notes, showing only the buttons the reply flags to show.
	 */
	@Test
	public void homePagePopsUpTheNewerVersion()
	{
		AppStart.server();
		StubServer.publishRelease("2.2.0", "a\nb\nc\nd\ne\nf\ng");
		VersionUpManager.status = 1;
		MainActivity activity = AppStart.start();
		if(activity.getCurrentPageId() == 18)
		{
			activity.showMain3DPage(0);
		}
		assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpDialog, 10000));
		Dialog dialog = ShadowDialog.getLatestDialog();

		assertEquals("V2.2.0", ((TextView)dialog.findViewById(R.id.version_up_version_code_tv)).getText().toString());
		ListView notes = (ListView)dialog.findViewById(R.id.version_up_new_funtion_display);
		assertEquals(6, notes.getAdapter().getCount());
		assertEquals("......", notes.getAdapter().getItem(5));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.version_up_update_now_btn).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.version_up_up_for_information_btn).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.version_up_skip_tv).getVisibility());
	}

	/** A reply that names no details button still pops up, with the download button only. */
	@Test
	public void replyWithoutDetailsButtonPopsUp()
	{
		MainActivity activity = AppStart.start();
		AppUpdateInfo info = new Gson().fromJson("{\"update_type\":1,\"version\":{\"val\":\"2.2.0\"},"
				+ "\"download_url_btn\":{\"val\":\"http://127.0.0.1/app.apk\",\"is_show\":1}}", AppUpdateInfo.class);
		VersionUpDialog dialog = new VersionUpDialog(activity, info);
		dialog.show();

		assertEquals(View.VISIBLE, dialog.findViewById(R.id.version_up_update_now_btn).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.version_up_up_for_information_btn).getVisibility());
	}

	/** Every share link the details page opens is shared, the second as the first (WeChat is not installed: it fails). */
	@Test
	public void introducePageSharesEachShareLink()
	{
		VersionUpIntroducePage page = new VersionUpIntroducePage(AppStart.start(), "about:blank");
		WebView web = ReflectionHelpers.getField(page, "webView");
		for(int i = 0; i < 2; i++)
		{
			ShadowToast.reset();
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jack://action_share/?shareplatform=weixin&sharetxt=t"));
			assertTrue("share " + i, AppStart.idleUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		}
	}

	/** Later tests start with no newer release published. */
	@After
	public void withdrawRelease()
	{
		StubServer.stop();
	}
}
