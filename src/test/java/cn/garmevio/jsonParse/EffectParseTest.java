/*
 * Starts the app and waits for the start to fill MakeMixAndEffect's static effect tables from the
 * assets, then checks entries in the item list and in the map keyed by colour.
 */
package cn.garmevio.jsonParse;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.ImageEffect.MakeMixAndEffect;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.jsonBean.EffectInfo;
import cn.garmevio.jsonBean.EffectItem;

@RunWith(RobolectricTestRunner.class)
public class EffectParseTest
{
	/** The start reads the shipped effect lists from the assets; an opacity like "80%" becomes 80. */
	@Test
	public void effectsAreReadFromTheAssets()
	{
		// Cleared first so that the wait below ends only once this start has filled the table.
		MakeMixAndEffect.effectInfosByColor = null;
		AppStart.start();
		// The result is not asserted: on a timeout the table stays null and the reads below fail.
		AppStart.idleUntil(() -> MakeMixAndEffect.effectInfosByColor != null, 10000);
		List<EffectItem> items = MakeMixAndEffect.effectItems;
		assertEquals("ORIGINAL", items.get(0).colorName);
		assertEquals("风光", items.get(1).colorType);

		Map<String, List<EffectInfo>> infos = MakeMixAndEffect.effectInfosByColor;
		assertEquals("胶片", infos.get("F1").get(0).effect);
		assertEquals(80, infos.get("F2").get(0).opacity);
	}
}
