package cn.garmevio.pageModelList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.dao.TemplatePreview;
import cn.garmevio.dao.res_arr;
import cn.garmevio.janeplus.AppStart;
import cn.garmevio.janeplus.MainActivity;

import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownCallbackActionTest
{
	/** T2: a tap on a template to download starts it; when it fails, the cell shows the download icon again. */
	@Test
	public void failedDownloadRestoresTheDownloadIcon()
	{
		MainActivity activity = AppStart.start();
		res_arr res = new res_arr();
		res.setInfo(APIConfig.serverBaseUrl + "/no-such-template.zip");
		final TemplatePreview template = new TemplatePreview();
		template.setNeedDown(true);
		template.setHeight(100);
		template.setTheme(0);
		template.setType(0);
		template.setTracking_code(1);
		template.setFile_tracking_id("t1");
		template.setRes_arr(Collections.singletonList(res));
		ThumbInfo info = new ThumbInfo();
		info.data = template;
		info.uniqueId = 100;
		GridView grid = new GridView(activity);
		final ThumbItem item = new ThumbItem(activity, 1, grid);
		grid.setAdapter(new BaseAdapter()
		{
			public int getCount() { return 1; }
			public Object getItem(int i) { return item; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View v, ViewGroup parent) { return item; }
		});
		grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 400, 400);
		item.bindData(0, info);
		ShadowToast.reset();

		item.contentLayout.performClick();
		AppStart.idleUntil(new BooleanSupplier()
		{
			public boolean getAsBoolean() { return ShadowToast.getTextOfLatestToast() != null; }
		}, 10000);
		assertEquals("下载失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(template.getNeedDown());
		assertEquals(View.VISIBLE, item.downloadIcon.getVisibility());
		assertNull(item.downloadIcon.getAnimation());
	}
}
