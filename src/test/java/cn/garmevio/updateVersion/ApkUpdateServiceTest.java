package cn.garmevio.updateVersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.view.View;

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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.mainPage.Main3DPage;
import cn.garmevio.pageAbout.AboutPage2;
import cn.garmevio.pageAbout.SettingPage2;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.ui.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateServiceTest
{
	/**
	 * The start's quiet check starts the update service, which reads the published release from the old XML
	 * service; a newer one is offered and, on "确定", downloaded whole (its Content-Length); "取消" on the install
	 * offer stops the service, and the app lives on.
	 */
	@Test
	public void newerVersionIsDownloadedWholeAndCancellingItsInstallLeavesTheAppRunning() throws Exception
	{
		AppStart.server();
		StubServer.publishRelease("2.1.0", "new pages");
		MainActivity activity = AppStart.start();
		ServiceController<ApkUpdateService> service = runUpdateService();
		assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		AlertDialog offer = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(offer.messageView.getText().toString().contains("new pages"));
		AppStart.findText(offer.getWindow().getDecorView(), "确定").performClick();

		File apk = new File(Environment.getExternalStorageDirectory(), "PocoJanePlus/appdata/update/2.1.0/jane.apk");
		assertTrue(AppStart.idleUntil(apk::exists, 10000));
		try(InputStream in = new URL(StubServer.baseUrl() + "/app/janeplus_2.1.0.apk").openStream())
		{
			assertEquals(in.readAllBytes().length, apk.length());
		}
		assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != offer, 10000));
		AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
		assertEquals(ApkUpdateService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
		endInItsProcess(service);
	}

	/** A release published with a two-part version ("2.1") is offered as well. */
	@Test
	public void twoPartVersionIsOffered()
	{
		AppStart.server();
		StubServer.publishRelease("2.1", "new pages");
		AppStart.start();
		runUpdateService();
		assertTrue(AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertTrue(((AlertDialog)ShadowDialog.getLatestDialog()).messageView.getText().toString().contains("new pages"));
	}

	/**
	 * With no newer release the start's check stops the service and the app lives on; About -> 设置 -> 检查更新
	 * then ends in "latest version", and in the offer once a newer release is published.
	 */
	@Test
	public void manualCheckEndsInItsResultAndTheAppOutlivesTheService() throws Exception
	{
		MainActivity activity = AppStart.start();
		ServiceController<ApkUpdateService> service = runUpdateService();
		assertTrue(AppStart.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));
		endInItsProcess(service);
		assertNull(ShadowDialog.getLatestDialog());

		activity.showMain3DPage(0);
		View root = activity.getWindow().getDecorView();
		ReflectionHelpers.<View>getField(AppStart.find(root, Main3DPage.class), "logoView").performClick();
		ReflectionHelpers.<View>getField(AppStart.find(root, AboutPage2.class), "settingButton").performClick();
		View checkUpdate = ReflectionHelpers.getField(AppStart.find(root, SettingPage2.class), "updateItem");
		checkUpdate.performClick();
		runUpdateService();
		assertEquals("太好了，已经是最新版本。", resultMessage());
		StubServer.publishRelease("2.1.0", "new pages");
		Thread.sleep(1000); // the settings page takes a second tap within a second for a double tap
		checkUpdate.performClick();
		runUpdateService();
		assertTrue(resultMessage().startsWith("发现新版本"));
	}

	/** The message of the dialog that ends a manual check (it replaces "正在检查更新..."). */
	private static String resultMessage()
	{
		AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return ((AlertDialog)ShadowDialog.getLatestDialog()).messageView.getText().toString();
	}

	/**
	 * Ends the service as the system does, in the process the manifest runs it in (a pid of its own when it names
	 * another process than the app's); the app's own process is not killed.
	 */
	private static void endInItsProcess(ServiceController<ApkUpdateService> service) throws Exception
	{
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String serviceProcess = pm.getServiceInfo(new ComponentName(service.get(), ApkUpdateService.class), 0).processName;
		int appPid = Process.myPid();
		if(!serviceProcess.equals(pm.getActivityInfo(new ComponentName(service.get(), MainActivity.class), 0).processName))
		{
			ShadowProcess.setPid(appPid + 1);
		}
		service.destroy();
		ShadowProcess.setPid(appPid);
		assertFalse(ShadowProcess.wasKilled(appPid));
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
