package cn.garmevio.updateVersion;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateServiceTest
{
	/**
	 * V1: the update service reads the offered version from the old XML reply; a newer one is
	 * downloaded on "download" and kept only at its full Content-Length; the same version offers nothing.
	 */
	@Test
	public void newerVersionIsDownloadedWholeAndSameVersionIsNotOffered() throws Exception
	{
		final byte[] apk = new byte[12345];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/andupdate", ex -> {
			byte[] reply = ("<ver>2.1.0</ver>\n<url>" + base + "/jane.apk</url>\n<info>new pages</info>").getBytes("GBK");
			ex.sendResponseHeaders(200, reply.length);
			try(OutputStream out = ex.getResponseBody()) { out.write(reply); }
		});
		server.createContext("/jane.apk", ex -> {
			ex.sendResponseHeaders(200, apk.length);
			try(OutputStream out = ex.getResponseBody()) { out.write(apk); }
		});
		server.start();
		try
		{
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Intent start = new Intent().putExtra("app_ver", "2.0.0").putExtra("app_update_ver", "201601291650");
			ApkUpdateService service = Robolectric.buildService(ApkUpdateService.class, start).create().startCommand(0, 1).get();

			String[] offer = service.checkUpdate2(base + "/andupdate", "201601291650");
			assertEquals("yes", offer[0]);
			assertEquals("new pages", offer[1]);

			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.garmevio.updateVersion.ApkUpdateService").putExtra("cmd", "download"));
			ShadowLooper.idleMainLooper();
			File apkFile = new File(Environment.getExternalStorageDirectory(), "PocoJanePlus/appdata/update/2.1.0/jane.apk");
			for(int i = 0; i < 200 && !apkFile.exists(); i++) Thread.sleep(50);
			assertEquals(apk.length, apkFile.length());

			service.onStartCommand(new Intent().putExtra("app_ver", "2.1.0"), 0, 2);
			assertEquals("no", service.checkUpdate2(base + "/andupdate", "201601291650")[0]);
		}
		finally
		{
			server.stop(0);
		}
	}
}
