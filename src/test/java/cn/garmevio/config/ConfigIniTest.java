/*
 * Checks that loading the config resource through the Robolectric application's resources fills
 * the static ConfigIni fields.
 */
package cn.garmevio.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigIniTest
{
	@Test
	public void readsTheAppConfigGroupFromRawConfig()
	{
		// Each flag starts opposite to what the config should give, so the asserts show that
		// loadConfig wrote it.
		ConfigIni.showWelcome = false;
		ConfigIni.shareToForeign = true;
		ConfigIni.loadConfig(RuntimeEnvironment.getApplication().getResources());
		assertEquals("1.0", ConfigIni.miniVersion);
		assertTrue(ConfigIni.showWelcome);
		assertFalse(ConfigIni.shareToForeign);
	}
}
