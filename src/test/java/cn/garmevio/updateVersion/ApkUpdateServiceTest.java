package cn.garmevio.updateVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.ui.AlertDialog;
import cn.garmevio.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateServiceTest
{
	/**
	 * V1: the start's quiet check starts the update service, which reads the published release from the old XML
	 * service; a newer one is offered and, on "确定", downloaded whole (its Content-Length); the same version offers
	 * nothing.
	 */
	@Test
	public void newerVersionIsDownloadedWholeAndSameVersionIsNotOffered() throws Exception
	{
		AppStart.server();
		StubServer.publishRelease("2.1.0", "new pages");
		MainActivity activity = AppStart.start();
		ServiceController<ApkUpdateService> service = runUpdateService();
		assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		AlertDialog offer = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(offer.messageView.getText().toString().contains("new pages"));
		offer.buttonLayout.getChildAt(offer.buttonLayout.getChildCount() - 1).performClick();

		File apk = new File(Environment.getExternalStorageDirectory(), "PocoJanePlus/appdata/update/2.1.0/jane.apk");
		assertTrue(AppStart.idleUntil(apk::exists, 10000));
		try(InputStream in = new URL(StubServer.baseUrl() + "/app/janeplus_2.1.0.apk").openStream())
		{
			assertEquals(in.readAllBytes().length, apk.length());
		}

		service.destroy();
		ShadowDialog.reset();
		StubServer.publishRelease(Utils.getAppVersion(activity), "");
		UpdateAPK.checkUpdateQuietly(activity);
		ApkUpdateService again = runUpdateService().get();
		assertTrue(AppStart.idleUntil(() -> shadowOf(again).isStoppedBySelf(), 10000));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Later tests start with no newer release published. */
	@After
	public void withdrawRelease()
	{
		StubServer.stop();
	}

	/** Starts the service as the system does for the intent UpdateAPK started. */
	private static ServiceController<ApkUpdateService> runUpdateService()
	{
		Intent intent;
		do
		{
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		while(intent != null && !"cn.garmevio.updateVersion.ApkUpdateService".equals(intent.getAction()));
		return Robolectric.buildService(ApkUpdateService.class, intent).create().startCommand(0, 1);
	}
}
