package cn.garmevio.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.stubserver.StubServer;
import cn.garmevio.utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class MainNetResourceManagerTest
{
	/** D3: the theme, suit and music lists are fetched from the server, parsed and stored. */
	@Test
	public void resourceListsAreFetchedAndStored() throws Exception
	{
		APIConfig.serverBaseUrl = StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		MainNetResourceManager manager = MainNetResourceManager.getInstance(context);
		manager.updatePkgAndTheme(true);
		for(int i = 0; i < 200 && manager.pkgThemeThread != null; i++) Thread.sleep(50);

		assertTrue(manager.isSuitsUpdated());
		assertFalse(manager.getThemeList().isEmpty());
		assertFalse(manager.getPackageList().isEmpty());
		assertTrue(FileUtils.getDirOnSdOrInternal(context, "/PocoJanePlus/appdata/music/music.json", "music/music.json").exists());
	}
}
