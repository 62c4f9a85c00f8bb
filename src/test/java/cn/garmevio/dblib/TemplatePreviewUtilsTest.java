package cn.garmevio.dblib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.garmevio.config.Configure;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.janeplus.AppStart;

@RunWith(RobolectricTestRunner.class)
public class TemplatePreviewUtilsTest
{
	/**
	 * The start opens the database and syncs the bundled templates; a bundled template is then prepared, written
	 * with its res_arr and previewDic, and read back from it.
	 */
	@Test
	public void bundledTemplateIsStoredAndReadBack()
	{
		Configure.setTemplateVersion(null);
		Context context = AppStart.start();
		AppStart.idleUntil(() -> "1".equals(Configure.getTemplateVersion()), 10000);
		String json = "[{\"name\":\"Love\",\"restype\":\"情感\",\"file_tracking_id\":\"1a\",\"type\":0,\"order\":5,"
				+ "\"thumb_80\":\"t.img\",\"res_arr\":[{\"info\":\"style.json\",\"previewDic\":{\"previewLock\":\"share\"}}]}]";
		List<TemplatePreview> list = new Gson().fromJson(json, new TypeToken<List<TemplatePreview>>(){}.getType());
		TemplatePreviewUtils.savePreviews(TemplatePreviewUtils.prepareTemplatePreviews(list, true, false, context));
		DblibUtils.getDaoSession().clear();

		List<TemplatePreview> stored = TemplatePreviewUtils.loadAssertPreviews();
		assertEquals(2, stored.size()); // the one the assets ship, and this one
		TemplatePreview back = TemplatePreviewUtils.findNonFontPreviewByTrackingId("1a");
		assertEquals(Long.valueOf(0x1a), back.getId());
		assertEquals(Integer.valueOf(0), back.getTheme());
		assertEquals("Resource/Emotion/1a/", back.getStyleJsonPath());
		assertEquals("style.json", back.getRes_arr().get(0).getInfo());
		assertEquals("share", back.getRes_arr().get(0).getPreviewDic().getPreviewLock());
	}
}
