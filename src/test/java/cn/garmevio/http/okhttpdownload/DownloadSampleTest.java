/*
 * Checks the download path end to end under Robolectric. A DownloadSample for a zip on the server
 * from AppStart.server() is queued with DownloadManager, and its listener records each outcome as
 * a string. The test polls the main looper until an outcome arrives, then compares the saved file
 * with the bytes the server serves.
 */
package cn.garmevio.http.okhttpdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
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
import cn.garmevio.janeplus.AppStart;

@RunWith(RobolectricTestRunner.class)
public class DownloadSampleTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A file added to the download queue is fetched from the server into its folder and reported once, on success. */
	@Test
	public void fileIsDownloadedThroughTheQueue() throws Exception
	{
		String url = AppStart.server() + "/o/beauty_material/app/suits/4001.zip";
		// The save folder is the temporary folder's root, and the file is expected there under the
		// URL's last segment, 4001.zip.
		DownloadSample sample = new DownloadSample(DownloaderFactory.getDownloader(), url, dir.getRoot().getPath(), false, null, null, "suit");
		// One string per callback, so the final toString check catches a failure, a missing report
		// or a second report.
		final List<String> events = new ArrayList<>();
		sample.addLoadingListener(new DownloaderLoadingListener()
		{
			@Override
			public void onSuccess(DownloadingInfo info) { events.add("success " + info.getFilePath()); }

			@Override
			public void onFail(DownloadingInfo info, int reason) { events.add("fail"); }
		});
		assertTrue(DownloadManager.getInstance().addTask(sample));
		// At most 200 rounds of 50 ms, about ten seconds. Each round idles the main looper so that
		// work queued on it runs, and the loop stops as soon as any event is recorded.
		for(int i = 0; i < 200 && events.isEmpty(); i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		File file = new File(dir.getRoot(), "4001.zip");
		// Only a single success naming the absolute path passes: an empty list after timing out,
		// "fail" or a repeated success all differ.
		assertEquals("[success " + file.getAbsolutePath() + "]", events.toString());
		try(InputStream in = new URL(url).openStream())
		{
			// Fetches the same URL again and compares byte for byte, so a partial or truncated
			// file fails.
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}
}
