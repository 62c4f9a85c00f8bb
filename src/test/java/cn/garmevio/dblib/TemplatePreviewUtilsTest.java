package cn.garmevio.dblib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.dao.TemplatePreview;

@RunWith(RobolectricTestRunner.class)
public class TemplatePreviewUtilsTest
{
	/** D1: a bundled template is prepared, written with its res_arr and previewDic, and read back from the database. */
	@Test
	public void bundledTemplateIsStoredAndReadBack()
	{
		Context context = RuntimeEnvironment.getApplication();
		DblibUtils.init(context);
		String json = "[{\"name\":\"Love\",\"restype\":\"情感\",\"file_tracking_id\":\"1a\",\"type\":0,\"order\":5,"
				+ "\"thumb_80\":\"t.img\",\"res_arr\":[{\"info\":\"style.json\",\"previewDic\":{\"previewLock\":\"share\"}}]}]";
		List<TemplatePreview> list = new Gson().fromJson(json, new TypeToken<List<TemplatePreview>>(){}.getType());
		TemplatePreviewUtils.savePreviews(TemplatePreviewUtils.prepareTemplatePreviews(list, true, false, context));
		DblibUtils.getDaoSession().clear();

		List<TemplatePreview> stored = TemplatePreviewUtils.loadAssertPreviews();
		assertEquals(1, stored.size());
		TemplatePreview back = stored.get(0);
		assertEquals(Long.valueOf(0x1a), back.getId());
		assertEquals(Integer.valueOf(0), back.getTheme());
		assertEquals("Resource/Emotion/1a/", back.getStyleJsonPath());
		assertEquals("style.json", back.getRes_arr().get(0).getInfo());
		assertEquals("share", back.getRes_arr().get(0).getPreviewDic().getPreviewLock());
	}
}
