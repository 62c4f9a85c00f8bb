package cn.garmevio.http.okhttpdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.garmevio.http.okhttpdownload.core.DownloadManager;
import cn.garmevio.http.okhttpdownload.core.DownloadingInfo;
import cn.garmevio.http.okhttpdownload.core.listener.DownloaderLoadingListener;
import cn.garmevio.http.okhttpdownload.model.DownloadSample;
import cn.garmevio.httpService.DownloaderFactory;

@RunWith(RobolectricTestRunner.class)
public class DownloadSampleTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** D4: a file added to the download queue is fetched into its folder and reported once, on success. */
	@Test
	public void fileIsDownloadedThroughTheQueue() throws Exception
	{
		final byte[] body = new byte[20000];
		for(int i = 0; i < body.length; i++) body[i] = (byte)i;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/res/font.zip", ex -> {
			ex.sendResponseHeaders(200, body.length);
			try(OutputStream out = ex.getResponseBody()) { out.write(body); }
		});
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/res/font.zip";
			DownloadSample sample = new DownloadSample(DownloaderFactory.getDownloader(), url, dir.getRoot().getPath(), false, null, null, "font");
			final List<String> events = new ArrayList<>();
			sample.addLoadingListener(new DownloaderLoadingListener()
			{
				@Override
				public void onSuccess(DownloadingInfo info) { events.add("success " + info.getFilePath()); }

				@Override
				public void onFail(DownloadingInfo info, int reason) { events.add("fail"); }
			});
			assertTrue(DownloadManager.getInstance().addTask(sample));
			for(int i = 0; i < 200 && events.isEmpty(); i++)
			{
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			File file = new File(dir.getRoot(), "font.zip");
			assertEquals("[success " + file.getAbsolutePath() + "]", events.toString());
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		}
		finally
		{
			server.stop(0);
		}
	}
}
