package cn.garmevio.jsonParse;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.jsonBean.EffectInfo;
import cn.garmevio.jsonBean.EffectItem;

@RunWith(RobolectricTestRunner.class)
public class EffectParseTest
{
	/** D2: the shipped effect lists are read from the assets; an opacity like "80%" becomes 80. */
	@Test
	public void effectsAreReadFromTheAssets()
	{
		Context context = RuntimeEnvironment.getApplication();
		List<EffectItem> items = EffectParse.loadEffectItems(context);
		assertEquals("ORIGINAL", items.get(0).colorName);
		assertEquals("胶片", items.get(1).colorType);

		Map<String, List<EffectInfo>> infos = EffectParse.loadEffectInfoMap(context);
		assertEquals("胶片", infos.get("F1").get(0).effect);
		assertEquals(80, infos.get("F2").get(0).opacity);
	}
}
